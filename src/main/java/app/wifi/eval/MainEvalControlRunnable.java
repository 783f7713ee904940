/*
 * Starts an auto evaluation on autoExecutor after reading connectivity. It then takes one of three
 * paths. It starts the download/upload cycle, or parks at status 1 until EvalAssistantCallback
 * resumes it after a fetch, or parks at status 2 behind a 10-second connectivity poll.
 */
package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.lock;
import static app.wifi.eval.WifiEvaluator.log;

import app.wifi.eval.WifiEvaluator.EvaluatorListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Starts an auto evaluation. It schedules sessionExpiredRunnable repeatedly, then either runs the
 * test, waits for assistants or pauses for the connection.
 */
class MainEvalControlRunnable implements Runnable {

    final WifiEvaluator manager;

    MainEvalControlRunnable(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // Nothing is scheduled when auto evaluation is not active.
            if (manager.isAutoEvaluating()) {
                // sessionExpiredRunnable first runs after autoSessionLengthSecs seconds and then
                // every autoSessionLengthSecs seconds. A resume keeps the one already scheduled.
                if (manager.sessionFuture == null) {
                    manager.sessionFuture = manager.autoExecutor.scheduleWithFixedDelay(manager.sessionExpiredRunnable, manager.autoSessionLengthSecs, manager.autoSessionLengthSecs, TimeUnit.SECONDS);
                }

                // Read outside the lock; only the store is locked.
                final int newConnectionStatus = manager.connectivityChecker.getConnectionStatus();
                synchronized (lock) {
                    manager.connectionStatus = newConnectionStatus;
                }

                if (newConnectionStatus == 2) {
                    // With no list stored yet, status 1 is set before fetching so that
                    // EvalAssistantCallback finds it and calls resumeAutoEvaluation.
                    if (manager.assistants == null) {
                        synchronized (lock) {
                            log.debug("Setting autoEvalStatus to paused awaiting eval assistants");
                            manager.autoEvalStatus = 1;
                        }
                        // Listeners are not told about status 1 here, only about status 2 below.
                        manager.fetchEvaluationAssistants(true);
                    } else {
                        // A zero delay starts the download at once, and the two test runnables
                        // then keep the cycle going themselves.
                        manager.autoExecutor.schedule(manager.autoDownloadRunnable, 0, TimeUnit.SECONDS);
                    }
                } else {
                    synchronized (lock) {
                        log.debug("Setting autoEvalStatus to paused connection");
                        manager.autoEvalStatus = 2;
                    }

                    for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
                        if (ref.get() != null) {
                            ref.get().onAutoStatusChanged(manager.autoEvalStatus);
                        }
                    }
                    // Cancelling first keeps a single poll, which ConnectivityMonitorRunnable
                    // cancels when the status returns to 2.
                    if (manager.connectivityMonitorFuture != null) {
                        manager.connectivityMonitorFuture.cancel(false);
                    }
                    manager.connectivityMonitorFuture =
                            manager.autoExecutor.scheduleWithFixedDelay(manager.connectivityMonitorRunnable, 10, 10, TimeUnit.SECONDS);
                }
            } else {
                log.debug("mainEvalControlRunnable autoEvalStatus is not running");
            }
        } catch (Throwable e) {
            log.error("MAIN_AUTO_EVAL_CONTROL_RUNNABLE", e);
        }
    }
}
