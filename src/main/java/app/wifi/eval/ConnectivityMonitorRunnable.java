/*
 * Polled every 10 seconds while auto evaluation is paused for connectivity. Each run compares the
 * stored connectionStatus with a fresh reading and acts only on a change, so an unchanged reading
 * leaves the poll running.
 */
package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.lock;
import static app.wifi.eval.WifiEvaluator.log;

import app.wifi.eval.WifiEvaluator.EvaluatorListener;

import java.lang.ref.WeakReference;

class ConnectivityMonitorRunnable implements Runnable {

    final WifiEvaluator manager;

    ConnectivityMonitorRunnable(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            log.debug("Evaluating current internet connectivity status");
            final int origConnectionStatus = manager.connectionStatus;
            final int newConnectionStatus = manager.connectivityChecker.getConnectionStatus();

            synchronized (lock) {
                manager.connectionStatus = newConnectionStatus;

                if (origConnectionStatus != newConnectionStatus) {
                    log.debug("Connectivity status has changed");

                    // Status 2 is the value the other runnables require before they test.
                    if (manager.connectionStatus == 2) {
                        log.debug("We now have a good internet connection, resume evaluation");

                        // cancel(false) lets this current run finish, and clearing the field
                        // records that no poll is active.
                        if (manager.connectivityMonitorFuture != null) {
                            manager.connectivityMonitorFuture.cancel(false);
                            manager.connectivityMonitorFuture = null;
                        }

                        if (manager.isAutoEvalRunning()) {
                            manager.resumeAutoEvaluation();
                        }

                    } else {
                        for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
                            if (ref.get() != null) {
                                // Reports the literal 2, the paused-for-connection status,
                                // whatever autoEvalStatus holds.
                                ref.get().onAutoStatusChanged(2);
                            }
                        }

                        // Unless isManualStatus accepts the new status, the paused auto evaluation
                        // is finished instead of waiting for a later change.
                        if (!manager.isManualStatus(manager.connectionStatus)) {
                            manager.finishAutoEvaluation();
                        }
                    }
                } else {
                    log.debug("Internet connectivity status has not changed");
                }
            }
        } catch (Throwable e) {
            log.error("MONITOR_INTERNET_CONNECTIVITY_RUNNABLE", e);
        }
    }
}
