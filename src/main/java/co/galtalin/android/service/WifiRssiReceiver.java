package co.galtalin.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * Receives rssi strength updates from android.
 */
class WifiRssiReceiver extends BroadcastReceiver {

	final BackgroundEvaluationService service;

	WifiRssiReceiver(final BackgroundEvaluationService service)
	{
		this.service = service;
	}

	@Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION))
        {

            synchronized (BackgroundEvaluationService.evalLock)
            {
                // only act on rssi changes while an evaluator exists
                if (service.networkEvaluator != null)
                {
                    // The default 1 stands for a missing extra, and values of 1 or more are not
                    // forwarded.
                    final int newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 1);
                    
                    // a valid rssi is below 1, pass it on to the evaluator
                    if(newRssi < 1){
						service.networkEvaluator.setWifiStrength(newRssi);
					}

                    // start evaluating when we have good enough rssi
					if (service.waitingForWifiStrength && newRssi < 1 && newRssi >= service.clientConfig.getWifiStrengthMinToEval()){
						BackgroundEvaluationService.LOG.debug("We not have a strong enough wifi to start evaluating");
						service.startAutoEvaluating();
						service.waitingForWifiStrength = false;
					}
                }
            }
        }
    }
}
