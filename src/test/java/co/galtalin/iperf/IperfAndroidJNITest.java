/*
 * Runs the iperf native bridge end to end against a LocalIperfServer that is started once for the
 * class. The tests cover speeds and progress callbacks for download and upload, cancelling a run
 * from another thread, refusing a concurrent run, and the failure value for a closed port. All
 * tests share one server, one temp file path and the singleton IperfAndroidJNI, which is
 * initialized once before any test runs.
 */
package co.galtalin.iperf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.LocalIperfServer;

/**
 * Runs the native bridge as SpeedTester does, against a local iperf3 server. Under Robolectric, as
 * the evaluator's tests are, since the JVM lets only one class loader load the native library.
 */
@RunWith(RobolectricTestRunner.class)
public class IperfAndroidJNITest {

    /**
     * These are static so the class-level setup and teardown can create and close them; every test
     * reuses them.
     */
    private static LocalIperfServer server;
    private static int port;
    private static String tempFile;
    /**
     * A CopyOnWriteArrayList lets callbacks add entries while the test thread reads the size and
     * last element without ConcurrentModificationException.
     */
    private final List<Double> progress = new CopyOnWriteArrayList<>();
    /**
     * Every callback, whatever its direction or mode, records into the one list.
     */
    private final IperfAndroidJNI.ProgressListener listener = new IperfAndroidJNI.ProgressListener() {
        public void onAutoDownloadProgress(double value) { progress.add(value); }
        public void onAutoUploadProgress(double value) { progress.add(value); }
        public void onManualDownloadProgress(double value) { progress.add(value); }
        public void onManualUploadProgress(double value) { progress.add(value); }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalIperfServer();
        port = server.port;
        // Only the path of the created file is kept, and each runTest call receives it as its
        // first argument.
        tempFile = File.createTempFile("iperf3", "XXXXXX").getAbsolutePath();
        // initialize is called once here, before any test calls runTest.
        IperfAndroidJNI.getInstance().initialize();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void downloadAndUploadReturnMbpsAndReportProgress() throws Exception {
        IperfAndroidJNI iperf = IperfAndroidJNI.getInstance();
        iperf.addProgressListener(listener);
        for (boolean upload : new boolean[]{false, true}) {
            // The list is cleared on each pass so that each direction's assertions see only its
            // own reports.
            progress.clear();
            // The last argument comes from the loop, so the first pass runs with false and the
            // second with true.
            double mbps = iperf.runTest(tempFile, "127.0.0.1", port, 1, true, upload);
            assertTrue("speed " + mbps, mbps > 0);
            assertTrue("progress reports " + progress, progress.size() >= 2);
            // The final report must be positive, not merely present.
            assertTrue(progress.get(progress.size() - 1) > 0);
        }
        iperf.removeProgressListener(listener);
    }

    @Test
    public void cancelFromAnotherThreadEndsTheTest() throws Exception {
        final IperfAndroidJNI iperf = IperfAndroidJNI.getInstance();
        Thread canceller = new Thread(() -> {
            try {
                // The loop polls every 50 ms until a test is active and cancelManualTest reports
                // success, so a cancel attempted before the run starts is simply retried.
                while (!iperf.manualTestActive() || !iperf.cancelManualTest()) {
                    Thread.sleep(50);
                }
            } catch (InterruptedException ignored) {
            }
        });
        canceller.start();
        long start = System.currentTimeMillis();
        double mbps = iperf.runTest(tempFile, "127.0.0.1", port, 5, true, false);
        canceller.join();
        // A cancelled run returns -1, and the 4000 ms bound shows it ended early rather than
        // running to completion.
        assertEquals(-1, mbps, 0);
        assertTrue(System.currentTimeMillis() - start < 4000);
        double next = -1;
        // The loop makes up to ten tries 300 ms apart and stops at the first positive result.
        for (int i = 0; i < 10 && next < 0; i++) {
            Thread.sleep(300); // the server is busy until it has seen the cancelled client go
            next = iperf.runTest(tempFile, "127.0.0.1", port, 1, false, true);
        }
        assertTrue(next > 0);
    }

    @Test
    public void secondRunWhileOneRunsIsRefusedAndTheFirstKeepsItsStatus() throws Exception {
        final IperfAndroidJNI iperf = IperfAndroidJNI.getInstance();
        Thread first = new Thread(() -> {
            try {
                iperf.runTest(tempFile, "127.0.0.1", port, 2, true, false);
            } catch (Exception ignored) {
            }
        });
        first.start();
        // The loop spins in 10 ms steps until the first run is active, so the second call is
        // certain to overlap it.
        while (!iperf.manualTestActive()) {
            Thread.sleep(10);
        }
        try {
            // The overlapping call must throw IllegalStateException; returning normally fails the
            // test.
            iperf.runTest(tempFile, "127.0.0.1", port, 1, false, true);
            fail("a second test ran alongside the first");
        } catch (IllegalStateException expected) {
        }
        // This is read before join, while the first run still goes, to show that the refused call
        // left the first run's active status intact.
        boolean firstStillActive = iperf.manualTestActive();
        first.join();
        assertTrue(firstStillActive);
        assertFalse(iperf.manualTestActive());
    }

    @Test
    public void closedPortGivesMinusOne() throws Exception {
        // Using a port from freePort, which the test name takes to be closed, the run must fail
        // and return -1.
        assertEquals(-1, IperfAndroidJNI.getInstance().runTest(tempFile, "127.0.0.1", LocalIperfServer.freePort(), 1, false, false), 0);
    }
}
