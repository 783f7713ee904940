/*
 * Gives the process one shared entry point to a native iperf speed-test library, which is loaded
 * when the class initializes. A caller gets the instance, calls initialize, may register progress
 * listeners, and then calls runTest, which blocks for the whole native run; only one test may run
 * at a time. One static lock guards all mutable state: the status, the running average and its
 * report count, and the listener list. Progress reports, cancel requests and status queries from
 * other threads are therefore serialized against runTest's status changes.
 */
package co.galtalin.iperf;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IperfAndroidJNI {

    private static IperfAndroidJNI instance;
    /**
     * This is the monitor for every field below and for the listener list; getInstance takes it
     * too, so concurrent first calls share one instance.
     */
    private static final Object LOCK_INSTANCE_STATE = new IperfStateLock();
    private static final Logger LOGGER = LoggerFactory.getLogger(IperfAndroidJNI.class);
    /**
     * These status codes are kept in testStatus. NONE lets runTest start a test, and each of the
     * four test kinds selects the listener method that receives progress.
     */
    private static final int TEST_STATUS_AUTO_DOWNLOAD = 3;
    private static final int TEST_STATUS_AUTO_UPLOAD = 4;
    private static final int TEST_STATUS_MANUAL_DOWNLOAD = 1;
    private static final int TEST_STATUS_MANUAL_UPLOAD = 2;
    private static final int TEST_STATUS_NONE = 0;
    private static final int TEST_STATUS_PENDING_CANCEL = 5;

    static {
        // If the library cannot be loaded, the class fails to initialize and no instance can be
        // obtained.
        System.loadLibrary("iperf-android");
    }

    /**
     * These hold the running mean of the speeds reported in the current test and the number of
     * reports behind it; runTest resets both before each test.
     */
    private double averageSpeedMbps;
    private int testProgressCount;
    /**
     * Weak references keep registration from holding a listener alive. Cleared entries stay in the
     * list until removeProgressListener(null) drops them.
     */
    private List<WeakReference<ProgressListener>> progressListenerWeakReferences = new LinkedList<>();
    private boolean isInitialized = false;
    private int testStatus = TEST_STATUS_NONE;

    private long iperfTestPtr = 0;

    private IperfAndroidJNI() { }

    public static IperfAndroidJNI getInstance() {
        synchronized (LOCK_INSTANCE_STATE) {
            if (instance == null) {
                instance = new IperfAndroidJNI();
            }
            return instance;
        }
    }

    private long getIperfTestPtr() {
        return iperfTestPtr;
    }

    private void notifyListenersTestProgress(final double speedMbps) {
        synchronized (LOCK_INSTANCE_STATE) {

            // track average speed reported
            averageSpeedMbps = ((averageSpeedMbps * testProgressCount) + speedMbps) / ++testProgressCount;

            // dispatch to listeners
            for (WeakReference<ProgressListener> progressListenerWeakReference : progressListenerWeakReferences) {
                ProgressListener progressListener = progressListenerWeakReference.get();
                if (progressListener != null) {
                    // Under NONE or PENDING_CANCEL, no listener is called, though the average
                    // above still changes.
                    switch (testStatus) {
                        case TEST_STATUS_AUTO_UPLOAD:
                            progressListener.onAutoUploadProgress(averageSpeedMbps);
                            break;

                        case TEST_STATUS_AUTO_DOWNLOAD:
                            progressListener.onAutoDownloadProgress(averageSpeedMbps);
                            break;

                        case TEST_STATUS_MANUAL_UPLOAD:
                            progressListener.onManualUploadProgress(averageSpeedMbps);
                            break;

                        case TEST_STATUS_MANUAL_DOWNLOAD:
                            progressListener.onManualDownloadProgress(averageSpeedMbps);
                            break;
                    }
                }
            }
        }
    }

    private void setIperfTestPtr(long iperfTestPtr) {
        this.iperfTestPtr = iperfTestPtr;
    }

    /**
     * Adding the same listener twice creates two entries, so it gets two calls per report.
     */
    public void addProgressListener(ProgressListener progressListener) {
        synchronized (LOCK_INSTANCE_STATE) {
            progressListenerWeakReferences.add(new WeakReference<>(progressListener));
        }
    }

    public boolean autoTestActive() {
        synchronized (LOCK_INSTANCE_STATE) {
            return testStatus == TEST_STATUS_AUTO_DOWNLOAD || testStatus == TEST_STATUS_AUTO_UPLOAD;
        }
    }

    /**
     * Returns false without cancelling when an automatic test is active but has reported no
     * progress yet. Returns true when it cancelled, or when no automatic test was running; a
     * manual test is never touched.
     */
    public boolean cancelAutoTest() {
        synchronized (LOCK_INSTANCE_STATE) {

            if (autoTestActive()) {

                // handle request to cancel while waiting for test to start running
                if (testProgressCount == 0) {
                    return false;
                }

                // cancel test
                cancelCurrentTest();

            }

            return true;
        }
    }

    public boolean cancelManualTest() {
        synchronized (LOCK_INSTANCE_STATE) {

            if (manualTestActive()) {

                // handle request to cancel while waiting for test to start running
                if (testProgressCount == 0) {
                    return false;
                }

                // cancel test
                cancelCurrentTest();

                LOGGER.debug("after call to cancelCurrentTest()");
            }

            return true;
        }
    }

    private native void cancelCurrentTest();

    /**
     * If nativeInit throws, isInitialized stays false and runTest keeps refusing to start.
     */
    public void initialize() {
        synchronized (LOCK_INSTANCE_STATE) {
            nativeInit();
            isInitialized = true;
        }
    }

    public boolean manualTestActive() {
        synchronized (LOCK_INSTANCE_STATE) {
            return testStatus == TEST_STATUS_MANUAL_DOWNLOAD || testStatus == TEST_STATUS_MANUAL_UPLOAD;
        }
    }

    private native void nativeInit();

    /**
     * Runs one test against host:port for the given duration, in the direction chosen by upload;
     * runTest returns its double result unchanged.
     */
    private native double nativeRunTest(final String tempFileTemplate, String host, final int port,
                                        final int duration, boolean upload);

    /**
     * Matches by identity and removes every entry that refers to the listener; passing null
     * removes the entries whose listener has been collected.
     */
    public void removeProgressListener(ProgressListener progressListener) {
        synchronized (LOCK_INSTANCE_STATE) {

            final Iterator<WeakReference<ProgressListener>> iter = progressListenerWeakReferences.iterator();
            WeakReference<ProgressListener> progressListenerWeakReference;
            while (iter.hasNext()) {
                progressListenerWeakReference = iter.next();

                if (progressListenerWeakReference.get() == progressListener) {
                    iter.remove();
                }

            }

        }
    }

    /**
     * Blocks for the whole native run. The lock is held only to check and set the status, so
     * progress reports and cancel calls can take it during the run. Once this call has set the
     * status, the finally block resets it to NONE on every exit path; a refused call leaves it.
     */
    public double runTest(final String tempFileTemplate, final String host, final int port, final int duration,
                          boolean manual, boolean upload) throws IOException, IllegalStateException {
        // Records whether this call claimed the test slot, so a refused call never resets the
        // status of another caller's running test.
        boolean started = false;
        try {

            synchronized (LOCK_INSTANCE_STATE) {
                if (!isInitialized) {
                    throw new IllegalStateException("Must call initialize before attempting any tests");
                }

                if (testStatus != TEST_STATUS_NONE) {
                    throw new IllegalStateException("Attempting to call runTest() while a test is currently " +
                                                    "in progress");
                }

                // Resetting these per test starts the average fresh and lets the cancel methods
                // see that no progress has arrived yet.
                averageSpeedMbps = 0;
                testProgressCount = 0;

                // For example, manual=false with upload=true gives AUTO_UPLOAD, so progress goes
                // to onAutoUploadProgress and cancelAutoTest applies.
                if (manual) {
                    if (upload) {
                        testStatus = TEST_STATUS_MANUAL_UPLOAD;
                    } else {
                        testStatus = TEST_STATUS_MANUAL_DOWNLOAD;
                    }
                } else {
                    if (upload) {
                        testStatus = TEST_STATUS_AUTO_UPLOAD;
                    } else {
                        testStatus = TEST_STATUS_AUTO_DOWNLOAD;
                    }
                }
                started = true;
            }

            LOGGER.debug("before call to nativeRunTest");

            // begin test and record result
            double testResult = nativeRunTest(tempFileTemplate, host, port, duration, upload);

            LOGGER.debug("after call to nativeRunTest");

            return testResult;

        } catch (Exception ex) {
            LOGGER.error(ex.getLocalizedMessage());
            throw ex;
        } finally {
            synchronized (LOCK_INSTANCE_STATE) {
                if (started) {
                    testStatus = TEST_STATUS_NONE;
                }
            }
        }
    }

    /**
     * Receives the running average of the reported speeds in Mbps, called on the reporting thread
     * with the instance lock held.
     */
    public interface ProgressListener {

        void onAutoDownloadProgress(double averageSpeedMbps);
        void onAutoUploadProgress(double averageSpeedMbps);
        void onManualDownloadProgress(double averageSpeedMbps);
        void onManualUploadProgress(double averageSpeedMbps);

    }

}
