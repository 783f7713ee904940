/*
 * Plain JUnit test of SpeedTestSession. Sessions are built and started through a helper, fed
 * results, and read back both through the wrapper and through the NetworkEvaluationSession it
 * holds. A session accepts results only between startSession and stopSession, and
 * createFreshSession is the way to begin again.
 */
package app.network.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

import org.junit.Test;

/** The statistics and the start/stop rules a session keeps for the evaluator. */
public class SpeedTestSessionTest {

    private static SpeedTestSession started() {
        // The SSID is given in quotes, the form WifiInfo reports.
        SpeedTestSession session = new SpeedTestSession("\"net\"", "00:11:22:33:44:55");
        session.startSession();
        return session;
    }

    @Test
    public void speedsKeepRunningMeanMinAndMax() {
        SpeedTestSession session = started();
        // Three downloads of 10, 16 and 4 Mbps: the mean is (10 + 16 + 4) / 3 = 10, the minimum is
        // 4 and the maximum is 16.
        session.addDownloadResult(10, -50);
        session.addDownloadResult(16, -50);
        session.addDownloadResult(4, -50);
        NetworkEvaluationSession s = session.getSession();
        assertEquals(3, s.getDownloadSpeedEvalsCount());
        assertEquals(10, s.getDownloadSpeedAvgMbps(), 1e-9);
        assertEquals(4, s.getDownloadSpeedMinMbps(), 1e-9);
        assertEquals(16, s.getDownloadSpeedMaxMbps(), 1e-9);
        // The wrapper's own download speed is the latest result, 4, not the mean.
        assertEquals(4, session.getDownloadSpeedMbps(), 1e-9);
    }

    @Test
    public void wifiStrengthMeanCountsEveryResultOnce() {
        SpeedTestSession auto = started();
        // A download at -50 and an upload at -60 average to -55.
        auto.addDownloadResult(10, -50);
        auto.addUploadResult(5, -60);
        assertEquals(-55, auto.getSession().getWifiStrengthAvg(), 1e-9);

        SpeedTestSession manual = started();
        // The ping's strength counts too: (-60 - 62 - 64) / 3 = -62, with -64 the weakest and -60
        // the strongest.
        manual.addPingResult(20, -60);
        manual.addDownloadResult(10, -62);
        manual.addUploadResult(5, -64);
        assertEquals(-62, manual.getSession().getWifiStrengthAvg(), 1e-9);
        assertEquals(-64, manual.getSession().getWifiStrengthMin(), 1e-9);
        assertEquals(-60, manual.getSession().getWifiStrengthMax(), 1e-9);
    }

    @Test
    public void stoppedSessionTakesNoResultsAndFreshOneStartsAnew() {
        SpeedTestSession session = started();
        // The third id is the one the fresh session later keeps as its access point id.
        session.setIds(1L, 2L, 3L);
        session.addPingResult(20, -50);
        session.stopSession();
        // After stopSession, adding a result throws IllegalStateException, and so does starting
        // the same session again.
        try {
            session.addDownloadResult(10, -50);
            fail("result added to a stopped session");
        } catch (IllegalStateException expected) {
        }
        try {
            session.startSession();
            fail("session started twice");
        } catch (IllegalStateException expected) {
        }

        // A fresh session has its own NetworkEvaluationSession, has not started, keeps the access
        // point id, and can be started.
        SpeedTestSession fresh = session.createFreshSession();
        assertNotSame(session.getSession(), fresh.getSession());
        assertFalse(fresh.hasStarted());
        assertEquals(Long.valueOf(3), fresh.getAccessPointId());
        fresh.startSession();
    }
}
