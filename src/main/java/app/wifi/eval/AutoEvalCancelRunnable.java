/*
 * Runs on statusExecutor and reschedules this same instance for each retry. Attempts are counted
 * in the evaluator's autoStatusRetries, which this class never resets.
 */
package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.lock;
import static app.wifi.eval.WifiEvaluator.log;

import app.wifi.eval.WifiEvaluator.EvaluatorListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Retries cancelTest(false) with backoff until it returns true or evalRetryPolicy refuses more.
 * Either way, listeners receive autoEvalStatus, autoStatusPending is cleared and a manual
 * evaluation waiting at status 2 starts.
 */
class AutoEvalCancelRunnable implements Runnable {

    final WifiEvaluator manager;

    AutoEvalCancelRunnable(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // false selects the auto test here; the manual cancel runnable passes true.
            if (manager.speedTester.cancelTest(false)) {
                for (WeakReference<EvaluatorListener> ref : manager.listeners) {
                    if (ref.get() != null) {
                        // Listeners get whatever autoEvalStatus holds at this moment; this class
                        // never changes it.
                        ref.get().onAutoStatusChanged(manager.autoEvalStatus);
                    }
                }
                manager.autoStatusPending.set(false);
                synchronized (lock) {
                    // A manual evaluation held at status 2 starts only after the auto cancel has
                    // finished or been given up.
                    if (manager.manualEvalStatus == 2) {
                        manager.startManualEvaluation();
                    }
                }
            } else {
                if (manager.evalRetryPolicy.shouldRetry(manager.autoStatusRetries)) {
                    // With the default policy and the counter at 0, the first retry runs at once,
                    // the next after 500 ms, then after 750 ms. Once the counter reaches
                    // maxRetries, the give-up branch runs.
                    long delay = manager.evalRetryPolicy.delayFor(manager.autoStatusRetries);
                    manager.statusExecutor.schedule(this, delay, TimeUnit.MILLISECONDS);
                    manager.autoStatusRetries++;
                } else {
                    // The give-up path reports and releases in the same way as a successful
                    // cancel.
                    for (WeakReference<EvaluatorListener> ref : manager.listeners) {
                        if (ref.get() != null) {
                            ref.get().onAutoStatusChanged(manager.autoEvalStatus);
                        }
                    }
                    manager.autoStatusPending.set(false);
                    synchronized (lock) {
                        if (manager.manualEvalStatus == 2) {
                            manager.startManualEvaluation();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            log.error("AUTO_EVAL_CANCEL_RUNNABLE", e);
        }
    }
}
