/*
 * Reacts to a network-change broadcast on statusExecutor. It reads the current status from
 * connectivityChecker outside the lock, then stores it under WifiEvaluator.lock. Only if the new
 * status differs from the stored one does it mark a running manual evaluation as status 4, or
 * pause an auto evaluation at status 2 with a 10-second connectivity poll.
 */
package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.lock;
import static app.wifi.eval.WifiEvaluator.log;

import app.wifi.eval.WifiEvaluator.EvaluatorListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

class ConnectivityChangedRunnable implements Runnable {

    final WifiEvaluator manager;

    ConnectivityChangedRunnable(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            log.debug("CONNECTIVITY_CHANGED_RUNNABLE");

            final int origConnectionStatus = manager.connectionStatus;
            // Queried before taking the lock, so the lock is not held while the checker runs.
            final int newConnectionStatus = manager.connectivityChecker.getConnectionStatus();

            synchronized (lock) {

                manager.connectionStatus = newConnectionStatus;
                if (origConnectionStatus != newConnectionStatus) {

                    log.debug("We have a new connection state");
                    // A running manual evaluation takes precedence, and the auto status is left
                    // untouched in that branch.
                    if (manager.isManualEvalRunning()) {
                        log.debug("Currently manual evaluating, cancel now");
                        manager.manualEvalStatus = 4;
                        for (WeakReference<EvaluatorListener> ref : manager.listeners) {
                            if (ref.get() != null) {
                                ref.get().onManualStatusChanged(manager.manualEvalStatus);
                            }
                        }
                    } else if (manager.autoEvalStatus == 0 || manager.autoEvalStatus == 1) {
                        log.debug("Setting autoEvalStatus to paused connection");
                        manager.autoEvalStatus = 2;

                        for (WeakReference<EvaluatorListener> ref : manager.listeners) {
                            if (ref.get() != null) {
                                ref.get().onAutoStatusChanged(manager.autoEvalStatus);
                            }
                        }
                        // The old future is cancelled without interrupting a run in progress. Only
                        // the new 10-second poll is kept in connectivityMonitorFuture.
                        if (manager.connectivityMonitorFuture != null) {
                            manager.connectivityMonitorFuture.cancel(false);
                        }
                        manager.connectivityMonitorFuture =
                                manager.autoExecutor.scheduleWithFixedDelay(manager.connectivityMonitorRunnable, 10, 10, TimeUnit.SECONDS);
                    } else if (manager.autoEvalStatus == 2) {
                        // Restoring the old value leaves the difference for
                        // ConnectivityMonitorRunnable, which acts only when the stored status
                        // differs from the checker's. Storing the new value would hide the change
                        // from that poll.
                        manager.connectionStatus = origConnectionStatus;
                    }
                }
            }
        } catch (Throwable e) {
            log.error("CONNECTIVITY_CHANGED_RUNNABLE", e);
        }
    }
}
