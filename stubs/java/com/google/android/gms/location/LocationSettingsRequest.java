/*
 * Stand-in for com.google.android.gms.location.LocationSettingsRequest (play-services-location
 * can't run here): SettingsClient's stand-in only asks whether location is on, so the requests
 * added are not kept.
 */
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
