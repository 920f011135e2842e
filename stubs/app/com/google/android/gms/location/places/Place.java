// Plain stand-in for the Google Play services interface com.google.android.gms.location.places.Place,
// written from its callers.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();

    Place freeze();
}
