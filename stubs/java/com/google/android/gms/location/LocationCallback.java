/*
 * Stand-in for com.google.android.gms.location.LocationCallback (play-services-location can't run
 * here); FusedLocationProviderClient's stand-in calls it.
 */
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
