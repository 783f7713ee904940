/*
 * Runs the download step of a manual evaluation: it checks that the run is still active and the
 * connection status is 2, picks a random assistant and one of its ports, and runs one iperf
 * download test. The Wi-Fi strength is sampled before and after the test and the two are averaged.
 * The speed and that average are written to the shared manual session under WifiEvaluator.lock,
 * and listeners are told the test started and finished. On success the upload step is queued on
 * the manual executor. Every failure path ends in handleManualFailure.
 */
package app.wifi.eval;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

class ManualDownloadEvalRunnable
		implements Runnable {
	final WifiEvaluator evaluator;

	ManualDownloadEvalRunnable(WifiEvaluator evaluator) {
		this.evaluator = evaluator;
	}

	public void run() {
		try {
			int starting;
			double downloadSpeedMbps;
			WifiEvaluator.log.debug("starting manualDownloadEvalRunnable");
			if (!this.evaluator.isManualEvalRunning()) {
				WifiEvaluator.log.debug("manualDownloadEvalRunnable, downloadSpeedMbps <= 0");
				this.evaluator.handleManualFailure(null, null);
				return;
			}
			// Any connection status other than 2 stops the step before an assistant is picked.
			if (this.evaluator.connectivityChecker.getConnectionStatus() != 2) {
				WifiEvaluator.log.debug("manualDownloadEvalRunnable cancelled before test begun, no valid Wifi Connection");
				this.evaluator.handleManualFailure(null, null);
				return;
			}
			// The chosen assistant is stored on the evaluator, so the failure path below can
			// report the same host.
			this.evaluator.manualAssistant = this.evaluator.pickAssistant();
			int port = this.evaluator.pickSpeedTestPort(this.evaluator.manualAssistant);
			WifiEvaluator.log.debug("manualEvaluationAssistant = " + this.evaluator.manualAssistant.getUri() + " port " + port);
			// Sampled before the test because wifiStrength can be updated through setWifiStrength
			// while the test runs.
			starting = this.evaluator.wifiStrength;

			for (WeakReference<WifiEvaluator.EvaluatorListener> ref : this.evaluator.listeners) {
				if (ref.get() != null) {
					ref.get().onSpeedTestStarted(true, false);
				}
			}

			// Blocks until iperf returns; its IOException or IllegalStateException is handled by
			// the outer catch.
			downloadSpeedMbps = this.evaluator.speedTester.runSpeedTest(this.evaluator.manualAssistant.getUri(), port, true, false);
			int ending = this.evaluator.wifiStrength;
			// Average of the two readings, for example starting -60 and ending -70 give -65.0.
			double avg = (starting + ending) / 2.0D;

			try {
				WifiEvaluator.log.debug("manual download test wifi strength: starting=" + starting + ", ending=" + this.evaluator.wifiStrength + ", avg=" + avg);

				// Only values at or below -1.0 count as failure, so a speed of 0.0 is still
				// recorded.
				if (downloadSpeedMbps > -1.0D) {
					synchronized (WifiEvaluator.lock) {
						this.evaluator.manualSession.addDownloadResult(downloadSpeedMbps, avg);
					}
					for (WeakReference<WifiEvaluator.EvaluatorListener> ref : this.evaluator.listeners) {
						if (ref.get() != null) {
							ref.get().onSpeedTestComplete(this.evaluator.manualSession, true, false);
						}
					}

					// Re-checked because the run may have been cancelled during the test;
					// cancellation is then handed to handleManualFailure.
					if (this.evaluator.isManualEvalRunning()) {
						// The upload step starts two seconds after this step ends.
						this.evaluator.manualExecutor.schedule(this.evaluator.manualUploadRunnable, 2L, TimeUnit.SECONDS);
					} else {
						this.evaluator.handleManualFailure(null, null);
					}
				} else {
					WifiEvaluator.log.debug("manualDownloadEvalRunnable, downloadSpeedMbps <= 0");
					// Both host and port are passed, so a server failure logs them to analytics.
					this.evaluator.handleManualFailure(this.evaluator.manualAssistant.getUri().toString(), port);
				}
			} catch (Throwable e) {
				WifiEvaluator.log.error("MANUAL_DOWNLOAD_EVAL_RUNNABLE", e);
				this.evaluator.handleManualFailure(null, null);
			}
		} catch (Throwable e) {
			WifiEvaluator.log.error("MANUAL_DOWNLOAD_EVAL_RUNNABLE", e);
			this.evaluator.handleManualFailure(null, null);
		}
	}
}
