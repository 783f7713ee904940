/*
 * Cancels an in-progress manual speed test from statusExecutor, retrying with evalRetryPolicy
 * until cancelTest(true) succeeds or the retries run out. Either way, listeners get
 * manualEvalStatus and manualStatusPending is cleared.
 */
package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.log;

import app.wifi.eval.WifiEvaluator.EvaluatorListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

class ManualEvalCancelRunnable implements Runnable {

    final WifiEvaluator manager;

    ManualEvalCancelRunnable(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            log.debug("attempting to cancel any in progress manual speed tests");
            // true selects the manual test.
            if (manager.speedTester.cancelTest(true)) {
                log.debug("successfully cancelled in progress speed test");
                for (WeakReference<EvaluatorListener> ref : manager.listeners) {
                    if (ref.get() != null) {
                        ref.get().onManualStatusChanged(manager.manualEvalStatus);
                    }
                }
                manager.manualStatusPending.set(false);
            } else {
                // Uses manualStatusRetries, separate from the auto counter but bound by the same
                // policy. With the defaults, counter 0 retries at once, 1 after 500 ms and 2 after
                // 750 ms, and nothing here resets it.
                if (manager.evalRetryPolicy.shouldRetry(manager.manualStatusRetries)) {
                    log.debug("failed cancelling in progress speed test, schedule retry");
                    long delay = manager.evalRetryPolicy.delayFor(manager.manualStatusRetries);
                    manager.statusExecutor.schedule(this, delay, TimeUnit.MILLISECONDS);
                    manager.manualStatusRetries++;
                } else {
                    log.debug("failed cancelling in progress speed test too many times, give up");
                    // Giving up reports in the same way as success; unlike the auto cancel, no
                    // other evaluation is started afterwards.
                    for (WeakReference<EvaluatorListener> ref : manager.listeners) {
                        if (ref.get() != null) {
                            ref.get().onManualStatusChanged(manager.manualEvalStatus);
                        }
                    }
                    manager.manualStatusPending.set(false);
                }
            }
        } catch (Throwable e) {
            log.error("MANUAL_EVAL_CANCEL_RUNNABLE", e);
        }
    }
}
