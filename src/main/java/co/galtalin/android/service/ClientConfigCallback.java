/*
 * Handles the asynchronous result of the client config request. On a successful response that has
 * a body, it stores the config on the service and clears fetchingClientConfig while holding
 * evalLock. In the same block it either starts a pending manual evaluation, or starts or defers an
 * automatic one depending on Wi-Fi signal strength, or otherwise stops the service. Unsuccessful
 * responses and transport failures each schedule a retry runnable on the service's scheduler, and
 * that runnable checks connectivity before fetching again.
 */
package co.galtalin.android.service;

import co.galtalin.android.util.SsidUtils;
import co.galtalin.api.client.model.config.ClientConfig;

import retrofit2.Response;

/**
 * Callback for fetching the client config.
 */
class ClientConfigCallback implements retrofit2.Callback<ClientConfig>
    {
        /**
         * Gives access to the service whose fields this callback reads and updates.
         */
        final ClientConfigFetcher fetcher;

        ClientConfigCallback(final ClientConfigFetcher fetcher)
        {
            this.fetcher = fetcher;
        }

        @Override
        public void onResponse(
            final retrofit2.Call<ClientConfig> call,
            final Response<ClientConfig> response)
        {
            // An unsuccessful response or one without a config is treated as a failure, and the
            // scheduler rechecks the connection before fetching again.
            if (response.isSuccessful() && response.body() != null)
            {
                // success
				synchronized (BackgroundEvaluationService.evalLock)
				{
					// The flag is cleared and the config stored in the same evalLock block as the
					// evaluation decision below.
					fetcher.service.fetchingClientConfig = false;
					fetcher.service.clientConfig = response.body();

					BackgroundEvaluationService.LOG.debug("Successfully fetched client config");

					// A pending manual request wins over an automatic one, and autoEvalRequested
					// is left set in that case.
					if (fetcher.service.manualEvalRequested)
					{
						fetcher.service.manualEvalRequested = false;
						fetcher.service.startManualEvaluating();
					}
					else if (fetcher.service.autoEvalRequested && fetcher.service.clientConfig.isBackgroundEvalEnabled())
					{
						fetcher.service.autoEvalRequested = false;

						// start right away if the wifi signal is strong enough,
						// otherwise wait for rssi updates
						if ((fetcher.service.wifiManager.getConnectionInfo().getRssi()) >= fetcher.service.clientConfig.getWifiStrengthMinToEval())
						{
							BackgroundEvaluationService.LOG.debug("No need to wait for wifi strength, start evaluating now");
							fetcher.service.startAutoEvaluating();
	
							// Cleared after starting, so the rssi receiver does not start a second
							// evaluation.
							fetcher.service.waitingForWifiStrength = false;
						}
						else
						{
							// WifiRssiReceiver starts evaluation once a broadcast rssi reaches the
							// minimum. For example, with a minimum of -70 dBm a current reading of
							// -65 starts now and -80 waits.
							fetcher.service.waitingForWifiStrength = true;
							BackgroundEvaluationService.LOG.debug("Wifi strength is too weak to begin eval, wait");
						}

						//load ssid of the current connection
						fetcher.service.ssid = SsidUtils.normalizeSsid(fetcher.service.wifiManager.getConnectionInfo().getSSID());

						// derive notification ids from the ssid
						if (fetcher.service.ssid == null || fetcher.service.ssid.isEmpty())
						{
							// Without an ssid, the ids fall back to the fixed pair 1 and 2.
							fetcher.service.downloadNotificationId = 1;
							fetcher.service.uploadNotificationId = 2;
						}
						else
						{
							// Each ssid gets its own id pair, with upload one above download. If
							// the hash is Integer.MAX_VALUE, the +1 wraps to Integer.MIN_VALUE.
							fetcher.service.downloadNotificationId = fetcher.service.ssid.hashCode();
							fetcher.service.uploadNotificationId = fetcher.service.ssid.hashCode() + 1;
						}

					}
					else
					{
						// background eval is not enabled, stop the service
						BackgroundEvaluationService.LOG.debug("Client config, background eval is not enabled");
						// This branch is reached whenever no manual request is pending and either
						// no automatic request is pending or background eval is disabled.
						fetcher.service.autoEvalRequested = false;
						fetcher.service.stopSelf();
					}
				}
            }
            else
            {
                BackgroundEvaluationService.LOG.debug("Fetching client config was unsuccessful");
                // The retry receives this callback so it can reach the fetcher's service.
                fetcher.service.scheduler.execute(new ClientConfigResponseRetry(ClientConfigCallback.this));
            }
        }

        @Override
        public void onFailure(final retrofit2.Call<ClientConfig> call, final Throwable throwable)
        {
            BackgroundEvaluationService.LOG.debug("Fetching client config failed");
            // Transport errors take the same connectivity check as unsuccessful responses, through
            // a separate runnable.
            fetcher.service.scheduler.execute(new ClientConfigFailureRetry(ClientConfigCallback.this));
        }
    }
