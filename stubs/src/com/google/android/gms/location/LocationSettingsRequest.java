/*
 * Stand-in for Google Play services' LocationSettingsRequest. The settings check of this
 * stand-in reads only the GPS provider's state, so the requests are not kept.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {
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
