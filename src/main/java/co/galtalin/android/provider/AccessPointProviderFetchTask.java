/*
 * Runnable that asks the provider API for a provider matching the owner's current normalized SSID
 * and BSSID, and hands the queued call's result to a ProviderBySsidMacCallback.
 */
package co.galtalin.android.provider;

import co.galtalin.android.util.SsidUtils;

class AccessPointProviderFetchTask implements Runnable {
    final ProviderDeterminer owner;

    AccessPointProviderFetchTask(ProviderDeterminer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.providerApi.getProviderByAccessPoint(SsidUtils.normalizeSsid(owner.wifiInfo.getSSID()), owner.wifiInfo
                .getBSSID(), 1).enqueue(new ProviderBySsidMacCallback(this));
    }
}
