package co.galtalin.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.network.session.SpeedTestSession;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;
import testsupport.Device;
import testsupport.StartedServices;

@RunWith(RobolectricTestRunner.class)
public class EvaluationPersistServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** One download on the stand-in's first provider (1), its network (2) and access point (3). */
    private static SpeedTestSession session() {
        // Provider 1, network 2 and access point 3 make the store key 1/2/3 read at the end.
        SpeedTestSession session = new SpeedTestSession("RibeiraAzul_Guest", "a4:2b:8c:10:01:01", 1L, 2L, 3L);
        session.startSession();
        session.addDownloadResult(20.0, -55);
        session.stopSession();
        return session;
    }

    @Test
    public void postThatKeepsFailingIsRetriedThenKeptLocallyAndSentWithTheNextSession() throws Exception {
        StartedServices services = new StartedServices();
        File kept = new File(app.getFilesDir(), "sessions");
        long start = System.currentTimeMillis();
        // nothing listens on the API port yet: every post fails
        BackgroundEvaluationService.saveSession(app, session());
        // Exactly one file shows the failed session was written once, not once per try.
        services.waitFor("the session kept locally", 10000, () -> kept.list() != null && kept.list().length == 1);
        // three tries, 500 ms and 1125 ms apart
        assertTrue(System.currentTimeMillis() - start >= 1600);

        try (StandInServer server = Device.server()) {
            BackgroundEvaluationService.saveSession(app, session());
            // Two posts under 1/2/3: the stored session and the new one.
            services.waitFor("both sessions posted", 10000,
                    () -> server.store().evaluations.getOrDefault("1/2/3", Collections.emptyList()).size() == 2);
        }
        // Read after the server closes; the stored file is removed once its post succeeds.
        assertEquals(0, kept.list().length);
    }
}
