// Plain stand-in for the Google Play services class com.google.android.gms.maps.model.VisibleRegion,
// written from its callers.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
