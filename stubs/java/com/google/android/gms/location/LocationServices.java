/*
 * Stand-in for com.google.android.gms.location.LocationServices (play-services-location, whose
 * implementation lives in the Google Play services app and can't run here): the clients hand on to
 * android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
