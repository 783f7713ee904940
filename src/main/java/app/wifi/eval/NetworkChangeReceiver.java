/*
 * Android receiver that passes each network-change broadcast to statusExecutor, so
 * ConnectivityChangedRunnable runs off the thread that delivers the broadcast.
 */
package app.wifi.eval;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {

    final WifiEvaluator manager;

    NetworkChangeReceiver(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        manager.statusExecutor.execute(manager.connectivityChangedRunnable);
    }
}
