// Plain stand-in for the Google Play services interface com.google.android.gms.maps.OnMapReadyCallback,
// written from its callers.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
