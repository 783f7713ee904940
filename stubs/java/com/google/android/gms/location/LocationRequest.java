/*
 * Stand-in for com.google.android.gms.location.LocationRequest (play-services-location can't run
 * here): the interval and smallest displacement go to LocationManager; priority, fastest interval
 * and maximum wait are accepted and not acted on.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    long interval = 3600000L;
    float smallestDisplacement;

    public LocationRequest() {
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }
}
