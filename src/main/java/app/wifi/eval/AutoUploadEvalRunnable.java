/*
 * The upload half of the auto cycle, run on autoExecutor after the download half. It waits on
 * runSpeedTest for an upload speed, stores it in autoSession with the average wifi strength, and
 * schedules the download half again. Unlike the download runnable, its status and limit checks do
 * not hold WifiEvaluator.lock; only the session write does. An exception is logged and ends the
 * cycle, because the next step is never scheduled.
 */
package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.lock;
import static app.wifi.eval.WifiEvaluator.log;

import app.wifi.eval.WifiEvaluator.EvaluatorListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Runs one auto upload test, then schedules autoDownloadRunnable after autoSpeedTestFrequencySecs
 * seconds while auto evaluation remains active. Reaching the autoMaxUploads limit skips only the
 * upload.
 */
class AutoUploadEvalRunnable implements Runnable {

    final WifiEvaluator manager;

    AutoUploadEvalRunnable(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            log.debug("starting autoUploadEvalRunnable");

            // continueAutoEvaluating governs scheduling of the next download, and only a stopped
            // auto evaluation clears it. The limit or a weak signal therefore skips the upload
            // alone.
            boolean continueAutoEvaluating = true;
            boolean shouldEvalUpload = true;

            if (!manager.isAutoEvaluating()) {
                log.debug("autoUploadEvalRunnable, don't continue evaluating");
                shouldEvalUpload = false;
                continueAutoEvaluating = false;

                for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
                    if (ref.get() != null) {
                    }
                }
            }

            // An autoMaxUploads of 0 or below means no limit. With a limit of 2, uploads stop after
            // 2 stored results, but the cycle continues.
            if (manager.autoMaxUploads > 0
                    && manager.autoSession.getSession().getUploadSpeedEvalsCount() >= manager.autoMaxUploads) {
                log.debug("autoUploadEvalRunnable, we've hit the max number of upload tests this session");
                shouldEvalUpload = false;
            }

            if (shouldEvalUpload) {
                log.debug("autoUploadEvalRunnable, we shouldEvalUpload");

                // Chosen again for each upload, overwriting the assistant the download used.
                manager.assistant = manager.pickAssistant();
                final int port = manager.pickSpeedTestPort(manager.assistant);

                // Sampled before and after the test to give the stored average.
                final int starting = manager.wifiStrength;
                // If the signal is below autoMinWifiStrength at the start, the test is skipped and
                // nothing is recorded.
                if (starting >= manager.autoMinWifiStrength) {

                    for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
                        if (ref.get() != null) {
                            ref.get().onSpeedTestStarted(false, true);
                        }
                    }

                    // Rechecked after notifying listeners, since auto evaluation may have stopped
                    // since the check at the top.
                    if(manager.isAutoEvaluating()) {
                        // false, true marks an auto upload, matching the onSpeedTestStarted call
                        // above.
                        final double uploadSpeedMbps = manager.speedTester.runSpeedTest(manager.assistant.getUri(), port, false, true);

                        // If the signal was lost during the test, the speed is discarded, though
                        // the cycle still continues.
                        if (manager.wifiStrength >= manager.autoMinWifiStrength) {
                            final int ending = manager.wifiStrength;
                            // Starting 2 and ending 5 give 3.5, kept by the division by 2.0.
                            final double averageStrength = (ending + starting) / 2.0;
                            log.debug("autoUpload test wifi strength: starting=" + starting + ", ending=" + manager.wifiStrength + ", avg=" + averageStrength);

                            // A result of 0 is stored; only -1 or less is dropped.
                            if (uploadSpeedMbps > -1) {
                                // Taken because the download runnable reads and writes the same
                                // session under this lock.
                                synchronized (lock) {
                                    manager.autoSession.addUploadResult(uploadSpeedMbps, averageStrength);
                                }

                                // Listeners receive the live autoSession object itself.
                                for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
                                    if (ref.get() != null) {
                                        ref.get().onSpeedTestComplete(manager.autoSession, false, true);
                                    }
                                }
                            } else {
                                log.debug("autoUploadEvalRunnable, uploadSpeedMbps <= 0");

                                for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
                                    if (ref.get() != null) {
                                    }
                                }
                            }
                        } else {
                            log.debug("Immediately after auto upload test, we no longer have a strong enough signal, ignore results");
                        }
                    }
                    else {
                        log.debug("autoUploadEvalRunnable, status changed right before performing upload test");
                    }
                } else {
                    log.debug("autoUploadEvalRunnable, signal too weak, skipping upload test");
                }
            }

            if (continueAutoEvaluating) {
                log.debug("autoUploadEvalRunnable, we shouldEvalDownload");
                // Rechecked so that a stop during the upload test schedules nothing.
                if (manager.isAutoEvaluating()) {
                    // This delay sets the gap between one upload and the next run of
                    // autoDownloadRunnable.
                    manager.autoExecutor.schedule(manager.autoDownloadRunnable, manager.autoSpeedTestFrequencySecs, TimeUnit.SECONDS);
                } else {
                    log.debug("autoUploadEvalRunnable, BUT shouldn't continueAutoEvaluating, so stop all");
                }
            } else {
                log.debug("autoUploadEvalRunnable, we shouldn't evalDownload");
            }
        } catch (Throwable e) {
            log.error("AUTO_UPLOAD_EVAL_RUNNABLE", e);
        }
    }
}
