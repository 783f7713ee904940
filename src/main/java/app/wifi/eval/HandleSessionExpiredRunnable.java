/*
 * Scheduled at a fixed delay by MainEvalControlRunnable, so it fires every autoSessionLengthSecs
 * seconds and splits auto results into consecutive sessions.
 */
package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.lock;
import static app.wifi.eval.WifiEvaluator.log;

import app.wifi.eval.WifiEvaluator.EvaluatorListener;
import app.network.session.SpeedTestSession;

import java.lang.ref.WeakReference;

/**
 * Closes the expired auto session, starts a fresh one for the running auto evaluation, then hands
 * the closed one to listeners.
 */
class HandleSessionExpiredRunnable implements Runnable {

    final WifiEvaluator manager;

    HandleSessionExpiredRunnable(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            final SpeedTestSession finishedSession = manager.doFinishAutoEvaluation(false, false);
            synchronized (lock) {
                // Swapped under the lock that guards result writes, so the test runnables add
                // later results to the fresh session.
                manager.autoSession = finishedSession.createFreshSession();
                manager.autoSession.startSession();
            }

            // Listeners are called after the lock is released.
            for (WeakReference<EvaluatorListener> ref : manager.listeners) {
                if (ref.get() != null) {
                    ref.get().onSessionStopped(finishedSession);
                }
            }
        } catch (Throwable e) {
            log.error("HANDLE_SESSION_EXPIRED_RUNNABLE", e);
        }
    }
}
