/*
 * Declares the map operations the call-status screen uses to show the passenger, the taxi and the
 * destination, and picks an implementation from a provider string. The constructor keeps the
 * CallStatusFragment and the Activity it has at that moment. create returns the native manager for
 * "native" and a web manager for any other value.
 */
package br.com.renrabex.taxifonecliente.view;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

public abstract class CallStatusMapManager {

	protected CallStatusFragment callStatusFragment;
	protected Activity activity;
	
	public abstract void onStart();
	public abstract void onCreateView();
	public abstract void clearMap();
	public abstract void showPassenger(LatLng location);
	public abstract void hidePassenger();
	public abstract void showTaxi(LatLng location, String prefix);
	public abstract void hideTaxi();
	public abstract void goToLocation(LatLng location, int zoom);
	public abstract void showDestination(LatLng location);

	public CallStatusMapManager(CallStatusFragment callStatusFragment) {
		super();
		
		this.callStatusFragment = callStatusFragment;
		this.activity = callStatusFragment.getActivity();
	}
	
	public static CallStatusMapManager create(CallStatusFragment callStatusFragment, String mapProvider) {
		
		// mapProvider must not be null, and the match is case-sensitive, so "Native" gets the Bing
		// web map.
		if (mapProvider.equals("native")) {
			
			return new NativeCallStatusMapManager(callStatusFragment);
		}
		
		if (mapProvider.equals("google")) {
			
			return new WebCallStatusMapManager(callStatusFragment, mapProvider);
		}

		// any other provider falls back to the Bing web map
		return new WebCallStatusMapManager(callStatusFragment, "bing");
	}
}
