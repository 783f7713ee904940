/*
 * Forms one half of the auto test cycle with AutoUploadEvalRunnable. Each run on autoExecutor
 * decides under WifiEvaluator.lock whether to test and whether to continue. It then waits on
 * runSpeedTest for a download speed, stores it in autoSession with the average wifi strength, and
 * schedules the upload half. A thrown error is logged and ends the cycle, because nothing is
 * scheduled after it.
 */
package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.lock;
import static app.wifi.eval.WifiEvaluator.log;

import app.wifi.eval.WifiEvaluator.EvaluatorListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Runs one auto download test, then schedules autoUploadRunnable after 2 seconds. Reaching
 * autoMaxDownloads skips only the download. Stopped auto evaluation skips both the test and the
 * scheduling.
 */
class AutoDownloadEvalRunnable implements Runnable {

    /**
     * Source of all state read and written here: statuses, limits, session, assistant, listeners
     * and executors.
     */
    final WifiEvaluator manager;

    AutoDownloadEvalRunnable(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            log.debug("starting autoDownloadEvalRunnable");

            // shouldEvalUpload decides only whether the upload runnable gets scheduled. The
            // download limit or a weak signal clears shouldEvalDownload but leaves the cycle
            // running.
            boolean shouldEvalUpload = true;
            boolean shouldEvalDownload = true;

            synchronized (lock) {
                // When auto evaluation is not active, both flags are cleared, so neither a test
                // nor the next step happens.
                if (!manager.isAutoEvaluating()) {
                    log.debug("autoDownloadEvalRunnable, already currently auto evaluating, don't continue evaluating");
                    shouldEvalUpload = false;
                    shouldEvalDownload = false;
                }

                // An autoMaxDownloads of 0 or below means no limit. With a limit of 3, the download
                // is skipped once 3 results are stored.
                if (manager.autoMaxDownloads > 0
                        && manager.autoSession.getSession().getDownloadSpeedEvalsCount() >= manager.autoMaxDownloads) {
                    log.debug("autoDownloadEvalRunnable, we've hit the max number of download tests this session");
                    shouldEvalDownload = false;
                }
            }

            if (shouldEvalDownload) {
                log.debug("autoDownloadEvalRunnable, we shouldEvalDownload");

                // The choice is kept in the assistant field, which each auto test overwrites, and
                // its URI and port feed the test below.
                manager.assistant = manager.pickAssistant();
                final int port = manager.pickSpeedTestPort(manager.assistant);
                log.debug("autoEvaluationAssistant = " + manager.assistant.getUri() + " port " + port);

                // Strength is sampled before and after the test, and the two samples give the
                // average stored with the result.
                final int starting = manager.wifiStrength;
                // If the signal is below autoMinWifiStrength at the start, the test is not run and
                // nothing is recorded.
                if (starting >= manager.autoMinWifiStrength) {
                    for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
                        if (ref.get() != null) {
                            ref.get().onSpeedTestStarted(false, false);
                        }
                    }

                    // Rechecked after the listener calls, because the status can change after the
                    // lock was released and before the test starts.
                    if(manager.isAutoEvaluating()) {
                        // The two false flags mark an auto download, and the same pair goes to
                        // onSpeedTestStarted and onSpeedTestComplete.
                        final double downloadSpeedMbps = manager.speedTester.runSpeedTest(manager.assistant.getUri(), port, false, false);

                        // If the signal fell below the threshold during the test, the measured
                        // speed is discarded.
                        if (manager.wifiStrength >= manager.autoMinWifiStrength) {
                            final int ending = manager.wifiStrength;
                            // Dividing by 2.0 keeps halves: starting 3 and ending 4 give 3.5, not
                            // 3.
                            final double averageStrength = (ending + starting) / 2.0;
                            log.debug("auto download test wifi strength: starting=" + starting + ", ending=" + manager.wifiStrength + ", avg=" + averageStrength);

                            // Only -1 or less counts as a failed test, so a speed of 0 is still
                            // stored.
                            if (downloadSpeedMbps > -1) {
                                // Held while adding because the limit check above reads the
                                // session's count under the same lock.
                                synchronized (lock) {
                                    manager.autoSession.addDownloadResult(downloadSpeedMbps, averageStrength);
                                }

                                for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
                                    if (ref.get() != null) {
                                        ref.get().onSpeedTestComplete(manager.autoSession, false, false);
                                    }
                                }
                            } else {
                                log.debug("autoDownloadEvalRunnable, downloadSpeedMbps <= 0");

                                for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
                                    if (ref.get() != null) {
                                    }
                                }
                            }
                        } else {
                            log.debug("Immediately after auto download test, we no longer have a strong enough signal, ignore results");
                        }
                    }
                    else {
                        log.debug("autoDownloadEvalRunnable, status changed right before performing download test");
                    }
                } else {
                    log.debug("autoDownloadEvalRunnable, signal too weak, skipping download test");
                }
            }

            if (shouldEvalUpload) {
                log.debug("autoDownloadEvalRunnable, we shouldEvalUpload");
                // Checked again so that a stop during the test schedules nothing further.
                if (manager.isAutoEvaluating()) {
                    manager.autoExecutor.schedule(manager.autoUploadRunnable, 2, TimeUnit.SECONDS);
                } else {
                    log.debug("autoDownloadEvalRunnable, BUT shouldn't continueAutoEvaluating, so stop all");
                }
            } else {
                log.debug("autoDownloadEvalRunnable, we shouldn't evalUpload");
            }
        } catch (Throwable e) {
            log.error("AUTO_DOWNLOAD_EVAL_RUNNABLE", e);
        }
    }
}
