// Plain stand-in for the Google Play services class com.google.android.gms.maps.CameraUpdate,
// written from its callers: the camera target and zoom that GoogleMap moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
