// Plain stand-in for the Google Play services class com.google.android.gms.location.LocationServices,
// written from its callers.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
