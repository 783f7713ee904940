package app.wifi.eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.network.connectivity.ConnectivityChecker;
import app.network.factory.ApiClientFactory;
import app.network.session.SpeedTestSession;

import co.galtalin.api.client.model.place.network.eval.EvaluationAssistant;
import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;
import co.galtalin.iperf.IperfAndroidJNI;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import retrofit2.Retrofit;

import stub.server.StandInServer;

import testsupport.LocalIperfServer;

/**
 * Drives the evaluator as BackgroundEvaluationService does (construct, listen, initialize with the
 * wifi's info, give the location, begin manual or auto runs) against the stand-in REST server and
 * a local iperf3 server.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiEvaluatorTest {

    private LocalIperfServer iperf;
    private StandInServer server;
    private Context context;
    private ConnectivityManager connectivityManager;
    private Retrofit client;
    private ConnectivityChecker checker;
    private WifiEvaluator evaluator;
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty recorder.
     */
    private final Recorder listener = new Recorder();

    @Before
    public void setUp() throws Exception {
        iperf = new LocalIperfServer();
        server = StandInServer.start(0, iperf.port);
        context = RuntimeEnvironment.getApplication();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi reads as connected from the start, so the checker sees a usable network.
        setWifiConnected(true);
        client = ApiClientFactory.createClient(server.baseUri(), "test-key", null, null, false);
        checker = new ConnectivityChecker(connectivityManager, ApiClientFactory.baseUrl(server.baseUri()));
        evaluator = new WifiEvaluator(context, client, checker);
        evaluator.addListener(listener);
        // Shadowed connection info with an unquoted SSID of cafe, a BSSID and an RSSI of -50,
        // which initialize receives below.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("cafe");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-50);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(info);
        // initialize has to come before any begin call; beginBeforeInitializeIsRefused shows that
        // an evaluator without it throws.
        evaluator.initialize(context, wifiManager.getConnectionInfo());
    }

    @After
    public void tearDown() throws Exception {
        // Release and finish come first, then a wait of up to 5 s for both native iperf tests to
        // go idle, so that no test is still running when the iperf server closes. The executors
        // are then shut down directly through their package-visible fields.
        evaluator.release(context);
        evaluator.finishAutoEvaluation();
        await(() -> !IperfAndroidJNI.getInstance().autoTestActive() && !IperfAndroidJNI.getInstance().manualTestActive(), 5000);
        evaluator.autoExecutor.shutdownNow();
        evaluator.manualExecutor.shutdownNow();
        evaluator.statusExecutor.shutdownNow();
        server.close();
        iperf.close();
    }

    @Test
    public void assistantsFetchedForLocationAndAgainAfterLongMove() throws Exception {
        // The assistants arrive from a background call after the location is set, so the test
        // polls until the field is filled.
        evaluator.setLocation(location(41.15, -8.61));
        await(() -> evaluator.assistants != null, 5000);
        List<EvaluationAssistant> first = evaluator.assistants;
        assertEquals("127.0.0.1", first.get(0).getUri());
        assertEquals(Integer.valueOf(iperf.port), first.get(0).getSpeedTestPorts().get(0));

        // The second point is about 270 km away, and a move this long is expected to fetch the
        // assistants again. The wait compares references, so it passes only when a new list object
        // replaces the first.
        evaluator.setLocation(location(38.72, -9.14));
        await(() -> evaluator.assistants != first, 5000);
    }

    @Test
    public void manualEvaluationReportsPingDownloadAndUpload() throws Exception {
        evaluator.beginManualEvaluation();
        // A manual run ends with session changed, and up to 15 s is allowed for all three
        // measurements.
        await(() -> listener.events.contains("session changed"), 15000);

        // The exact order is ping, download and upload, each as a started and then a completed
        // event, then session changed. Progress callbacks add no events, so they cannot disturb
        // the order.
        assertEquals(Arrays.asList("ping started", "ping", "manual download started", "manual download",
                "manual upload started", "manual upload", "session changed"), listener.events);
        SpeedTestSession result = evaluator.getManualResult();
        // The listener received the very object that getManualResult returns.
        assertSame(result, listener.sessions.get(listener.sessions.size() - 1));
        assertTrue(result.getPingTimeMs() >= 0);
        assertTrue(result.getDownloadSpeedMbps() > 0);
        assertTrue(result.getUploadSpeedMbps() > 0);
        NetworkEvaluationSession session = result.getSession();
        assertEquals(1, session.getPingTimeEvalsCount());
        assertEquals(1, session.getDownloadSpeedEvalsCount());
        assertEquals(1, session.getUploadSpeedEvalsCount());
        assertTrue(result.hasStopped());
        // manualProgress counts every progress callback; only the manual run reports here, so it
        // must be positive.
        assertTrue(listener.manualProgress > 0);
        assertFalse(evaluator.isManualEvalRunning());
    }

    @Test
    public void autoEvaluationRepeatsTestsAndRenewsExpiredSession() throws Exception {
        // (frequency 0 s, session 3 s, no caps, minimum RSSI -100), as the service passes its config
        evaluator.beginAutoEvaluation(0, 3, 0, 0, -100);
        // Frequency 0 runs tests back to back, and the 3 s session expires inside the 12 s wait,
        // which yields at least one stopped session.
        await(() -> listener.count("auto download") >= 2 && listener.count("auto upload") >= 1
                && !listener.stopped.isEmpty(), 12000);

        // The first expired session is stopped and still holds its download results.
        SpeedTestSession expired = listener.stopped.get(0);
        assertTrue(expired.hasStopped());
        assertTrue(expired.getSession().getDownloadSpeedEvalsCount() >= 1);
        SpeedTestSession latest = listener.sessions.get(listener.sessions.size() - 1);
        // The renewed session carries a new NetworkEvaluationSession, is started and not stopped,
        // and auto evaluation keeps running.
        assertNotSame(expired.getSession(), latest.getSession());
        assertTrue(latest.hasStarted());
        assertFalse(latest.hasStopped());
        assertTrue(evaluator.isAutoEvalRunning());
    }

    @Test
    public void lostConnectionFailsManualAndPausesAutoUntilItReturns() throws Exception {
        // A 60 s session, so no renewal happens during the test.
        evaluator.beginAutoEvaluation(0, 60, 0, 0, -100);
        await(() -> listener.count("auto download") >= 1, 5000);

        // The active network is dropped and a supplicant change is broadcast for
        // NetworkChangeReceiver; idling the main looper delivers the broadcast.
        setWifiConnected(false);
        context.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Auto status 2 is the report expected once the loss has been seen.
        await(() -> listener.events.contains("auto status 2"), 3000);

        // a manual run waits for auto to pause, then fails on the connection
        evaluator.beginManualEvaluation();
        // The manual run ends with manual status 4 and is no longer running.
        await(() -> listener.events.contains("manual status 4"), 5000);
        assertFalse(evaluator.isManualEvalRunning());

        // Connectivity comes back without a broadcast, only through the checker's answer. Auto
        // counts as resumed once one more auto download completes.
        int downloads = listener.count("auto download");
        setWifiConnected(true);
        await(() -> listener.count("auto download") > downloads, 15000);
    }

    @Test
    public void beginBeforeInitializeIsRefused() throws Exception {
        // A new evaluator that is never initialized.
        WifiEvaluator fresh = new WifiEvaluator(context, client, checker);
        try {
            fresh.beginManualEvaluation();
            fail("manual evaluation began without initialize()");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void releaseAfterAFinishedAutoEvaluationUnregistersTheReceiver() throws Exception {
        // Starting auto, finishing it at once and then releasing must leave no
        // NetworkChangeReceiver among the application's registered receivers.
        evaluator.beginAutoEvaluation(0, 60, 0, 0, -100);
        evaluator.finishAutoEvaluation();
        evaluator.release(context);
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof NetworkChangeReceiver);
        }
    }

    private void setWifiConnected(boolean connected) {
        // A null active network is how the shadow reports no connection; otherwise it reports a
        // connected wifi network.
        shadowOf(connectivityManager).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private static Location location(double latitude, double longitude) {
        // Only latitude and longitude are set; the provider name is an arbitrary label.
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * The condition is checked first, so one that is already true returns at once. Otherwise the
     * loop sleeps 20 ms and idles the main looper on each pass, and the test fails once the
     * timeout has passed.
     */
    private static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records what the evaluator reports, in order. */
    static class Recorder implements WifiEvaluator.EvaluatorListener {
        /**
         * Copy-on-write lists, because callbacks arrive from the evaluator's executors while the
         * test thread reads them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Every session handed to the ping, speed-test and session-changed callbacks, in arrival
         * order, so the last one is the newest.
         */
        final List<SpeedTestSession> sessions = new CopyOnWriteArrayList<>();
        final List<SpeedTestSession> stopped = new CopyOnWriteArrayList<>();
        /**
         * Counts progress callbacks from any run, manual or auto; it is volatile so the test
         * thread sees the updates.
         */
        volatile int manualProgress;

        /**
         * Counts exact matches only, so "auto download" does not count "auto download started".
         */
        int count(String event) {
            int n = 0;
            for (String e : events) {
                if (e.equals(event)) {
                    n++;
                }
            }
            return n;
        }

        public void onAutoEvalStarted() { events.add("auto started"); }
        public void onSessionStopped(SpeedTestSession session) { stopped.add(session); events.add("session stopped"); }
        public void onSessionChanged(SpeedTestSession session) { sessions.add(session); events.add("session changed"); }
        public void onPingStarted(boolean manual) { events.add("ping started"); }
        public void onPingComplete(SpeedTestSession session, boolean manual) { sessions.add(session); events.add("ping"); }
        public void onSpeedTestStarted(boolean manual, boolean upload) { events.add(kind(manual, upload) + " started"); }
        public void onSpeedTestProgress(double speed, boolean manual, boolean upload) { manualProgress++; }
        public void onSpeedTestComplete(SpeedTestSession session, boolean manual, boolean upload) {
            sessions.add(session);
            events.add(kind(manual, upload));
        }
        public void onAutoStatusChanged(int status) { events.add("auto status " + status); }
        public void onManualStatusChanged(int status) { events.add("manual status " + status); }

        /**
         * manual true and upload false give "manual download"; the started callback appends "
         * started" to it.
         */
        private static String kind(boolean manual, boolean upload) {
            return (manual ? "manual " : "auto ") + (upload ? "upload" : "download");
        }
    }
}
