/*
 * Last step of a manual evaluation. It confirms the evaluation is still running and the connection
 * is at status 2, then runs an upload test and stores the result in manualSession. It closes the
 * session, sets manualEvalStatus to -1 and resumes an auto evaluation paused at status 4. Every
 * failure, including a thrown error, ends in handleManualFailure.
 */
package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.lock;
import static app.wifi.eval.WifiEvaluator.log;

import app.wifi.eval.WifiEvaluator.EvaluatorListener;

import java.lang.ref.WeakReference;

class ManualUploadEvalRunnable implements Runnable {

    final WifiEvaluator manager;

    ManualUploadEvalRunnable(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            log.debug("starting manualUploadEvalRunnable");

            if (!manager.isManualEvalRunning()) {
                log.debug("manualDownloadEvalRunnable, downloadSpeedMbps <= 0");
                manager.handleManualFailure(null, null);
                return;
            }

            // Connectivity is read fresh here rather than relying on the stored status.
            int newConnectionStatus = manager.connectivityChecker.getConnectionStatus();

            synchronized (lock) {
                manager.connectionStatus = newConnectionStatus;
            }

            if (newConnectionStatus != 2) {
                log.debug("manualUploadEvalRunnable cancelled before test begun, no valid Wifi Connection");

                synchronized (lock) {
                    // Status 4 is set before handleManualFailure runs, as the broadcast path does
                    // for a running manual evaluation.
                    manager.manualEvalStatus = 4;
                }

                manager.handleManualFailure(null, null);
                return;
            }

            // Kept in manualAssistant, a field the auto runnables do not write, so their picks
            // leave this test's URI alone.
            manager.manualAssistant = manager.pickAssistant();
            final int port = manager.pickSpeedTestPort(manager.manualAssistant);

            final int starting = manager.wifiStrength;
            for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
                if (ref.get() != null) {
                    ref.get().onSpeedTestStarted(true, true);
                }
            }
            // No wifi threshold applies here, unlike the auto tests, so the result is kept
            // whatever the signal.
            final double uploadSpeedMbps = manager.speedTester.runSpeedTest(manager.manualAssistant.getUri(), port, true, true);
            final int ending = manager.wifiStrength;
            // Starting 1 and ending 2 give 1.5.
            final double averageStrength = (ending + starting) / 2.0;
            log.debug("manualUpload test wifi strength: starting=" + starting + ", ending=" + manager.wifiStrength + ", avg=" + averageStrength);

            if (uploadSpeedMbps > -1) {
                synchronized (lock) {
                    manager.manualSession.addUploadResult(uploadSpeedMbps, averageStrength);
                    // The result, the session stop and status -1 change together under one lock.
                    manager.manualSession.stopSession();
                    manager.manualEvalStatus = -1;
                }

                for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
                    final EvaluatorListener listener = ref.get();
                    if (listener != null) {
                        listener.onSpeedTestComplete(manager.manualSession, true, true);
                        listener.onSessionChanged(manager.manualSession);
                    }
                }

                manager.analytics.logEvent("manual_eval_success", null);

                synchronized (lock) {
                    // An auto evaluation held at 4 resumes only after a successful manual test;
                    // the failure paths do not resume it here.
                    if (manager.autoEvalStatus == 4) {
                        manager.resumeAutoEvaluation();
                    }
                }
            } else {
                log.debug("manualUploadEvalRunnable, uploadSpeedMbps <= 0");
                // Unlike the other failure calls, this one passes the assistant URI and port that
                // were used.
                manager.handleManualFailure(manager.manualAssistant.getUri().toString(), port);
            }
        } catch (Throwable e) {
            log.error("MANUAL_UPLOAD_EVAL_RUNNABLE", e);
            manager.handleManualFailure(null, null);
        }
    }
}
