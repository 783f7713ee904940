package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.log;

import app.wifi.eval.WifiEvaluator.EvaluatorListener;
import app.network.session.SpeedTestSession;

import java.lang.ref.WeakReference;

/**
 * Closes the expired auto session, hands it to listeners, then starts a new auto evaluation with
 * the same settings.
 */
class HandleSessionExpiredRunnable implements Runnable {

    final WifiEvaluator manager;

    HandleSessionExpiredRunnable(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            final SpeedTestSession finishedSession = manager.doFinishAutoEvaluation2(false, false);

            for (WeakReference<EvaluatorListener> ref : manager.listeners) {
                if (ref.get() != null) {
                    ref.get().onSessionExpired(finishedSession);
                }
            }

            // Restarting happens after the listeners are notified, so they receive the finished
            // session before a new one begins.
            manager.beginAutoEvaluation2(manager.autoEvalStartDelay, manager.autoEvalDelay, manager.maxDownloadEvals, manager.autoEvalCount, manager.autoEvalThreshold);

        } catch (Throwable e) {
            log.error("HANDLE_SESSION_EXPIRED_RUNNABLE", e);
        }
    }
}
