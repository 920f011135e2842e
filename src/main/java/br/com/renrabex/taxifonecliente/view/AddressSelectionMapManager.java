/*
 * Declares the map operations an address-selection screen calls, and picks an implementation from
 * a provider string. The constructor stores the MapFragment and the Activity it has at that moment
 * for subclasses to use. create returns the native manager for "native" and a web manager for any
 * other value, passing the provider name on.
 */
package br.com.renrabex.taxifonecliente.view;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

public abstract class AddressSelectionMapManager {
	
	protected MapFragment mapFragment;
	protected Activity activity;

	public abstract void onStart();
	public abstract void onCreateView();
	public abstract boolean isMapLoaded();
	public abstract void zoomIn();
	public abstract void zoomOut();
	public abstract int getZoom();
	public abstract void showTaxis(String coordinates);
	public abstract void getDataForRadarAndExecute();
	public abstract void showOrigin(LatLng latLng);
	public abstract void showOrigin(LatLng latLng, boolean mark);
	public abstract void showOriginAndDestination(LatLng latLng, LatLng destination);
	
	public AddressSelectionMapManager(MapFragment mapFragment) {
		super();
		
		this.mapFragment = mapFragment;
		// Read once here, so a fragment not yet attached to an activity leaves this null.
		this.activity = mapFragment.getActivity();
	}
	
	public static AddressSelectionMapManager create(MapFragment mapFragment, String mapProvider) {
		
		// mapProvider must not be null, since equals is called on it, and the match is
		// case-sensitive: "Google" gets the Bing map.
		if (mapProvider.equals("native")) {
			
			return new NativeAddressSelectionMapManager(mapFragment);
		}
		
		if (mapProvider.equals("google")) {
			
			return new WebAddressSelectionMapManager(mapFragment, mapProvider);
		}
		
		// any other provider falls back to the Bing web map
		return new WebAddressSelectionMapManager(mapFragment, "bing");
	}
}
