/*
 * Shows a call's progress on a native Google Maps SupportMapFragment added inside the call status
 * fragment, with one passenger marker and one taxi marker. The map arrives asynchronously after
 * onStart. Until then, marker and camera calls do nothing, except that hidePassenger still blocks
 * later passenger markers. After the first taxi update, each later one glides the existing marker
 * to the new position instead of jumping.
 */
package br.com.renrabex.taxifonecliente.view;

import android.animation.ValueAnimator;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.util.DoubleArrayEvaluator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class NativeCallStatusMapManager extends CallStatusMapManager {

	private static final String TAG = NativeCallStatusMapManager.class.getSimpleName();

	private GoogleMap map;
	private Marker taxiMarker;
	private Marker passengerMarker;
	/**
	 * Cleared by hidePassenger; once it is false, showPassenger never draws again on this
	 * instance.
	 */
	private boolean isShowPassenger = true;

	private SupportMapFragment supportMapFragment;

	public NativeCallStatusMapManager(CallStatusFragment callStatusFragment) {
		super(callStatusFragment);
	}

	@Override
	public void onCreateView() {
		// Adds the map child only once per manager, even when the view is recreated.
		if (supportMapFragment == null) {
			supportMapFragment = SupportMapFragment.newInstance();
			FragmentTransaction beginTransaction = callStatusFragment.getChildFragmentManager().beginTransaction();
			beginTransaction.add(R.id.map_conteiner, supportMapFragment);
			beginTransaction.commit();
		}
	}

	@Override
	public void onStart() {
		if (map == null) {
			initializeMap();
		}
	}

	private void initializeMap() {
		try {
			supportMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					map = googleMap;
					map.getUiSettings().setZoomControlsEnabled(false);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "erro inesperado", e);
		}
	}

	@Override
	public void clearMap() {

	}

	@Override
	public void goToLocation(LatLng position, int zoom) {
		if (position != null && map != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, zoom);
			map.animateCamera(cameraUpdate);
		}
	}

	@Override
	public void showPassenger(LatLng position) {
		// Calls made before the map is ready are dropped, not queued.
		if (map == null || !isShowPassenger) {
			return;
		}

		// The first call adds the marker; later calls move it, so hidePassenger removes the only one.
		if (passengerMarker != null) {
			passengerMarker.setPosition(position);
			return;
		}
		BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker);
		MarkerOptions marker = new MarkerOptions().position(position).icon(markerIcon);
		passengerMarker = map.addMarker(marker);
	}

	@Override
	public void hidePassenger() {
		isShowPassenger = false;
		if (passengerMarker != null) {
			passengerMarker.remove();
		}
	}

	@Override
	public void showDestination(LatLng position) {

	}

	@Override
	public void hideTaxi() {
		if (taxiMarker != null) {
			taxiMarker.remove();
			// Nulled so the next showTaxi adds a new marker instead of animating the removed one.
			taxiMarker = null;
		}
	}

	@Override
	public void showTaxi(LatLng position, String driverNumber) {

		// The first update with a ready map adds the marker. With no map and no marker, the update
		// is dropped.
		if (map != null && taxiMarker == null) {
			MarkerOptions marker = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_taxi));
			taxiMarker = map.addMarker(marker);
		} else if (taxiMarker != null) {
			// Interpolates latitude and longitude together as a two-element array, from the
			// marker's current spot to the new one, over 600 ms and slowing toward the end.
			double[] startValues = new double[]{taxiMarker.getPosition().latitude, taxiMarker.getPosition().longitude};
			double[] endValues = new double[]{position.latitude, position.longitude};

			ValueAnimator valueAnimator = ValueAnimator.ofObject(new DoubleArrayEvaluator(), startValues, endValues);
			valueAnimator.setDuration(600);
			valueAnimator.setInterpolator(new DecelerateInterpolator());

			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					double[] updatedAnimatedValue = (double[]) animation.getAnimatedValue();
					// Each frame builds a LatLng from the interpolated pair and moves the marker
					// to it.
					taxiMarker.setPosition(new LatLng(updatedAnimatedValue[0], updatedAnimatedValue[1]));
				}
			});
			valueAnimator.start();
		}
	}
}
