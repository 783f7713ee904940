/*
 * Runs the first step of a manual evaluation, which measures ping. If the assistant list has not
 * been loaded yet, it sets the manual status to 1, starts a forced fetch and returns without
 * testing. Otherwise it checks the connection, picks a random assistant, starts the manual session
 * and keeps the lowest of six ping times. Wi-Fi strength is averaged over the run and stored with
 * the result. On success listeners are told and the download step is queued with no delay; any
 * failure goes to handleManualFailure.
 */
package app.wifi.eval;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

class ManualPingEvalRunnable
		implements Runnable {
	final WifiEvaluator evaluator;

	ManualPingEvalRunnable(WifiEvaluator evaluator) {
		this.evaluator = evaluator;
	}

	public void run() {
		try {
			WifiEvaluator.log.debug("starting manualPingEvalRunnable");
			// A run cancelled before this step started still goes through handleManualFailure,
			// which leaves status 3 alone but can resume a paused auto evaluation.
			if (!this.evaluator.isManualEvalRunning()) {
				WifiEvaluator.log.debug("manualPingEvalRunnable cancelled before test begun");
				this.evaluator.handleManualFailure(null, null);
				return;
			}
			if (this.evaluator.assistants == null) {
				WifiEvaluator.log.debug("evaluationAssistants is null, fetch now");
				synchronized (WifiEvaluator.lock) {
					// Status 1 marks the manual run as waiting on the fetch, which
					// doFetchEvaluationAssistants turns into 6 if every retry fails.
					this.evaluator.manualEvalStatus = 1;
				}
				// Forced, because a manual run must not wait for a location fix.
				this.evaluator.fetchEvaluationAssistants(true);
				return;
			}
			if (this.evaluator.connectivityChecker.getConnectionStatus() != 2) {
				WifiEvaluator.log.debug("manualPingEvalRunnable cancelled before test begun, no valid Wifi Connection");
				this.evaluator.handleManualFailure(null, null);
				return;
			}
			this.evaluator.manualAssistant = this.evaluator.pickAssistant();
			WifiEvaluator.log.debug("manualEvaluationAssistant = " + this.evaluator.manualAssistant.getUri());
			synchronized (WifiEvaluator.lock) {
				// Starts the session before any result is added, under the same lock that the
				// writers of manualSession hold.
				this.evaluator.manualSession.startSession();
			}
			int starting = this.evaluator.wifiStrength;
			int ping = -1;

			for (WeakReference<WifiEvaluator.EvaluatorListener> ref : this.evaluator.listeners) {
				if (ref.get() != null) {
					ref.get().onPingStarted(true);
				}
			}

			String host = this.evaluator.manualAssistant.getUri();
			// keep the fastest of six pings
			for (int i = 0; i < 6; i++) {
				int thisPing = this.evaluator.speedTester.ping(host);
				// Failed pings return -1 and are skipped. For the times -1, 40, 35, -1, 50 and 38
				// the result is 35. If all six fail, ping stays -1.
				if ((thisPing > -1) && ((ping == -1) || (thisPing < ping))) {
					ping = thisPing;
				}
			}
			int ending = this.evaluator.wifiStrength;
			double avg = (starting + ending) / 2.0D;
			try {
				WifiEvaluator.log.debug("manual ping test wifi strength: starting=" + starting + ", ending=" + this.evaluator.wifiStrength + ", avg=" + avg);
				if (ping > -1) {
					synchronized (WifiEvaluator.lock) {
						this.evaluator.manualSession.addPingResult(ping, avg);
					}
					for (WeakReference<WifiEvaluator.EvaluatorListener> ref : this.evaluator.listeners) {
						if (ref.get() != null) {
							ref.get().onPingComplete(this.evaluator.manualSession, true);
						}
					}

					if (this.evaluator.isManualEvalRunning()) {
						// Zero delay: the download step runs as soon as a manual executor thread
						// is free.
						this.evaluator.manualExecutor.schedule(this.evaluator.manualDownloadRunnable, 0L, TimeUnit.SECONDS);
					} else {
						this.evaluator.handleManualFailure(null, null);
					}
				} else {
					WifiEvaluator.log.debug("manualPingEvalRunnable, ping evaluation failed");
					// The port is null here, so handleManualFailure adds no assistant host or port
					// to the analytics bundle.
					this.evaluator.handleManualFailure(this.evaluator.manualAssistant.getUri().toString(), null);
				}
			} catch (Throwable e) {
				WifiEvaluator.log.error("MANUAL_PING_EVAL_RUNNABLE", e);
				this.evaluator.handleManualFailure(null, null);
			}
		} catch (Throwable e) {
			WifiEvaluator.log.error("MANUAL_PING_EVAL_RUNNABLE", e);
			this.evaluator.handleManualFailure(null, null);
		}
	}
}
