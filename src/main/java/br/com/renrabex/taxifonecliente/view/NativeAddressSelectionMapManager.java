/*
 * Drives the address-picking map on a native Google Maps SupportMapFragment, which it adds inside
 * the parent map fragment. onCreateView adds the child fragment, and onStart asks for the map
 * asynchronously. Once the map is ready, each camera move reverse-geocodes the centre and restarts
 * the radar, unless a caller flagged that move to be skipped. Positions asked for before the map
 * is ready wait in pendingOrigin. The radar's taxis arrive as a JSON array and are drawn as
 * markers keyed by driver number, and their icons are rescaled whenever the zoom changes.
 */
package br.com.renrabex.taxifonecliente.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.asyncTask.ReverseGeocodeAndShowAddressTask;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAddressSelectionMapManager extends AddressSelectionMapManager {

	private static final String TAG = NativeAddressSelectionMapManager.class.getSimpleName();

	/**
	 * Set by showOrigin(position, true), so the camera listener consumes the move that call causes
	 * without a lookup or radar restart; it is cleared on first use.
	 */
	private boolean shouldSkipNextLocationChange;
	/**
	 * Starts at 0, so the first camera change rescales any taxi icons whatever its zoom.
	 */
	private float lastZoomLevel = 0;
	private GoogleMap map;
	private boolean isMapLoaded;
	/**
	 * The latest origin asked for while map was null; it is applied and cleared when the map
	 * becomes ready.
	 */
	private LatLng pendingOrigin;

	private SupportMapFragment supportMapFragment;
	private Address address;
	/**
	 * Markers from the last showTaxis, keyed by driver_number, so a zoom change can resize their
	 * icons in place.
	 */
	private HashMap<String, Marker> taxiMarkers = new HashMap<>();

	public NativeAddressSelectionMapManager(MapFragment mapFragment) {
		super(mapFragment);
	}

	@Override
	public void onCreateView() {
		// The first call adds the map child into the container. On later calls, such as after the
		// view is recreated, the fragment already exists and only the address under the camera is
		// refreshed.
		if (supportMapFragment == null) {
			supportMapFragment = SupportMapFragment.newInstance();
			FragmentTransaction beginTransaction = mapFragment.getChildFragmentManager().beginTransaction();
			beginTransaction.add(R.id.map_conteiner, supportMapFragment);
			beginTransaction.commit();
		} else {
			showCurrentPosition();
		}
	}

	private void showCurrentPosition() {
		if (map == null) {
			supportMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					map = googleMap;
				}
			});
			// No camera yet: the map's first centring (initializeMap) looks the address up.
			return;
		}
		// Reverse-geocodes the camera centre. The stored address goes to this one task and is then
		// cleared, so the next lookup is passed null.
		new ReverseGeocodeAndShowAddressTask(activity, mapFragment, address).execute(map.getCameraPosition().target);
		address = null;
	}

	@Override
	public void onStart() {
		// Only a start with no map yet requests the map; a ready map keeps its camera across
		// restarts.
		if (map == null) {
			initializeMap();
			// While map is null this only keeps the position; the map shows it once ready.
			this.showOrigin(mapFragment.getLocation());
		}
	}

	private void initializeMap() {
		supportMapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;
				map.getUiSettings().setZoomControlsEnabled(false);

				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						// A skipped move still falls through to the zoom check below, so icons are
						// resized either way.
						if (shouldSkipNextLocationChange) {
							shouldSkipNextLocationChange = false;
						} else {
							showCurrentPosition();
							mapFragment.startUpdatingRadar();
						}
						// Icon size depends on zoom bands, so a new bitmap is built only when the
						// zoom differs from the last one seen, and it is set on every current
						// marker.
						if (lastZoomLevel != map.getCameraPosition().zoom) {
							lastZoomLevel = map.getCameraPosition().zoom;
							try {
								Bitmap taxiMarker = createTaxiBitmap();

								for (Marker marker : taxiMarkers.values()) {
									marker.setIcon(BitmapDescriptorFactory.fromBitmap(taxiMarker));
								}
								
							} catch (Exception e) {
								Log.e(TAG, "erro inesperado", e);
							}
						}
					}
				});
				isMapLoaded = true;
				// Like the web map's load callback: the latest position asked for before the map
				// was ready, else the device location.
				showOrigin(pendingOrigin != null ? pendingOrigin : mapFragment.getLocation());
				pendingOrigin = null;
			}
		});
	}

	@Override
	public void showOrigin(LatLng position) {

		// The zoom comes from the stored config and falls back to 16 when the config has none.
		Integer zoom = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class).getZoomDefault();

		if (zoom == null) {
			zoom = 16;
		}

		if (position != null && map != null) {
			// A map already centred there (the origin was just read from it) keeps the user's zoom.
			if (position.equals(map.getCameraPosition().target)) {
				shouldSkipNextLocationChange = false;
				return;
			}
			// Moves and zooms in one step; the resulting camera change triggers the address lookup
			// unless the skip flag is set.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, zoom);
			map.animateCamera(cameraUpdate);
		} else if (position != null) {
			// Only the latest position is kept; a null position is ignored in both branches.
			pendingOrigin = position;
		}
	}

	@Override
	public void showOrigin(LatLng position, boolean skipNextLocationChange) {
		this.shouldSkipNextLocationChange = skipNextLocationChange;
		showOrigin(position);
	}

	@Override
	public void showOriginAndDestination(LatLng origin, LatLng destination) {

	}

	public void showOriginAndDestination(LatLng origin, boolean skipNextLocationChange) {

	}

	@Override
	public void zoomIn() {

		if (map == null) {
			return;
		}

		// Steps one whole level from the current zoom and stops at 21. At 20.5 the target of 21.5
		// is refused and the camera stays where it is.
		float newZoom = map.getCameraPosition().zoom + 1;
		if (newZoom <= 21) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, newZoom);
			map.animateCamera(cameraUpdate);
		}
	}

	@Override
	public void zoomOut() {

		if (map == null) {
			return;
		}

		// The floor is 5: at 5.8 the target of 4.8 is refused.
		float newZoom = map.getCameraPosition().zoom - 1;
		if (newZoom >= 5) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, newZoom);
			map.animateCamera(cameraUpdate);
		}
	}

	@Override
	public int getZoom() {
		if (map == null) {
			// 0 means the map is not ready yet.
			return 0;
		}

		// Truncated, so a zoom of 16.7 is reported as 16.
		return (int) map.getCameraPosition().zoom;
	}

	@Override
	public boolean isMapLoaded() {
		return isMapLoaded;
	}

	@Override
	public void getDataForRadarAndExecute() {

		if (map == null) {
			return;
		}

		int currentZoom = (int) map.getCameraPosition().zoom;

        // The radius is the ground distance in metres from the camera centre to the visible
        // region's northeast corner.
        LatLng point1 = map.getCameraPosition().target;
        LatLng point2 = map.getProjection().getVisibleRegion().latLngBounds.northeast;

        float[] resultMeters = new float[1];
        Location.distanceBetween(point1.latitude, point1.longitude, point2.latitude, point2.longitude, resultMeters);
        mapFragment.updateRadarAndScheduleNewExecution(currentZoom, point1.latitude, point1.longitude, resultMeters[0]);
	}

	@Override
	public void showTaxis(String taxis) {
		if (map == null) {
			return;
		}

		try {
			// clear() removes every marker, and their entries go with them. All taxis are redrawn
			// from the list.
			map.clear();
			taxiMarkers.clear();
			// One bitmap sized for the current zoom is shared by every marker.
			Bitmap taxiMarker = createTaxiBitmap();

			JSONArray taxisArray = new JSONArray(taxis);
			for (int i = 0; i < taxisArray.length(); i++) {
				JSONObject taxi = taxisArray.getJSONObject(i);
				// Each entry needs taxi_lat, taxi_lng and driver_number. A missing field or bad
				// JSON throws and is logged, which leaves the taxis drawn so far on the map.
				LatLng position = new LatLng(taxi.getDouble("taxi_lat"), taxi.getDouble("taxi_lng"));

				MarkerOptions marker = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(taxiMarker));
				Marker createdMarker = map.addMarker(marker);

				String key = taxi.getString("driver_number");
				if (!taxiMarkers.containsKey(key)) {
					taxiMarkers.remove(key);
				}
				taxiMarkers.put(key, createdMarker);
			}
		} catch (Exception e) {
			Log.e(TAG, "erro inesperado", e);
		}
	}

	private Bitmap createTaxiBitmap() throws Exception {
		if (map == null) {
			return null;
		}

		// Pixel size by zoom band: below 12 it is 25, from 12 up to but not including 14 it is
		// round(37.5) = 38, and otherwise it is 50.
		float newSize = 50;
		float zoom = map.getCameraPosition().zoom;

		if (zoom < 12) {
			newSize = Math.round(50f * 0.5f);
		} else if (zoom >= 12 && zoom < 14) {
			newSize = Math.round(50f * 0.75f);
		}

		// try-with-resources closes the asset stream. Failures to open or decode propagate to the
		// callers, which log them.
		try (InputStream taxiIcon = mapFragment.getActivity().getAssets().open("ic_taxi.png")) {
			return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(taxiIcon), (int) newSize, (int) newSize, false);
		}
	}
}
