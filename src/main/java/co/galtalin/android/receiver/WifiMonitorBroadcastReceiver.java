/*
 * Reacts to Wi-Fi broadcasts. When the supplicant reports a completed association, it starts
 * BackgroundEvaluationService with a flag that marks a fresh Wi-Fi connection. Other supplicant
 * states, Wi-Fi state changes and scan results start nothing.
 */
package co.galtalin.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import co.galtalin.android.service.BackgroundEvaluationService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiMonitorBroadcastReceiver extends BroadcastReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(WifiMonitorBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The service intent is built for every broadcast but is only started in the COMPLETED
        // case.
        final Intent serviceIntent = new Intent(context, BackgroundEvaluationService.class);
        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            // A missing new-state extra is mapped to INVALID because switching on a null enum
            // throws NullPointerException. INVALID then falls to the default branch and does
            // nothing.
            switch (newState != null ? newState : SupplicantState.INVALID) {
                case COMPLETED:
                    LOG.debug("New Wifi Connection established");
                    // This key must match the one BackgroundEvaluationService.onStartCommand
                    // checks first, where it turns into a pending auto evaluation request.
                    serviceIntent.putExtra("co.galtalin.android.service.BackgroundNetworkEvaluationService.WIFI_CONNECTED", true);
                    context.startService(serviceIntent);
                    break;

                default:
                    break;
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
            List<ScanResult> netList = wifiManager.getScanResults();
            StringBuilder sb = new StringBuilder();
            for (ScanResult result : netList) {
                sb.append(result.SSID);
                sb.append(", ");
            }
        }
    }
}
