// Plain stand-in for the Google Play services class com.google.android.gms.maps.GoogleMap, written
// from its callers. It draws nothing: it keeps the camera, the markers and the camera listener, and
// every camera move (moveCamera, animateCamera) sets the camera and calls the listener at once. The
// visible region is worked out from the camera and the map view's size (Web Mercator, 256 dp tiles).
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener onCameraChangeListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The SDK reads the region from the map as drawn, but here it is only worked out from the
     * camera's target and zoom. The longitude edges are not wrapped, so near ±180 they can pass
     * it, which the SDK's LatLng never holds.
     */
    public Projection getProjection() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        View view = fragment.getView();
        double widthPx = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        double heightPx = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        double worldDp = 256 * Math.pow(2, cameraPosition.zoom);
        double halfLng = widthPx / metrics.density / worldDp * 180;
        double halfY = heightPx / metrics.density / worldDp * Math.PI;

        LatLng center = cameraPosition.target;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(center.latitude) / 2));
        LatLng southwest = new LatLng(toLatitude(y - halfY), center.longitude - halfLng);
        LatLng northeast = new LatLng(toLatitude(y + halfY), center.longitude + halfLng);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    private static double toLatitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }
}
