/*
 * Stand-in for com.google.android.gms.ads.MobileAds (play-services-ads, not served here): the app
 * shows no ads, so initialize does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
