/*
 * Hosts the address-picking map as an HTML page in a WebView and bridges it to Java in both
 * directions. Java drives the page by loading javascript: URLs, and the page answers through
 * JsInterface, registered as jsInterface. On load, onPageFinished passes the configured map key
 * and calls loadMap; the page then calls mapOnLoad, and only after that does showOrigin talk to
 * the page. Earlier calls are parked in mapOnLoadCallback, where the latest one wins. Centre
 * changes come back through setCurrentPosition, which reverse-geocodes and restarts the radar
 * unless the skip flag is set.
 */
package br.com.renrabex.taxifonecliente.view;

import android.annotation.SuppressLint;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.asyncTask.ReverseGeocodeAndShowAddressTask;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Callback;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.ToastUtil;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAddressSelectionMapFragment extends Fragment {

	public static String WEB_VIEW_TAG = "webAddressSelectionMapWebView";
	private static final String ARG_WEB_MAP_TYPE = "ARG_WEB_MAP_TYPE";

	private WebView webView;
	private JsInterface jsInterface;
	private MapFragment mapFragment;

	/**
	 * Set by showOrigin(position, true) and consumed by the next setCurrentPosition, so the move
	 * that call causes triggers no lookup.
	 */
	private boolean shouldSkipNextLocationChange;
	private boolean isPageLoaded;
	private boolean isMapLoaded;
	/**
	 * The map centre as last reported by the page; it is kept across view recreation.
	 */
	private LatLng currentPosition;
	/**
	 * Runs once when the page reports the map loaded, and is then cleared.
	 */
	private Callback mapOnLoadCallback;
	private Address address;

	public static WebAddressSelectionMapFragment newInstance(String type) {
		WebAddressSelectionMapFragment fragment = new WebAddressSelectionMapFragment();
		Bundle args = new Bundle();
		args.putString(ARG_WEB_MAP_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_web_view, container, false);
		mapFragment = (MapFragment) getParentFragment();

		webView = (WebView) view.findViewById(R.id.mapWebView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TaxifoneClientApplication.isDebuggable()) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		webView.getSettings().setJavaScriptEnabled(true);

		// A new view loads a new page, so both flags start over.
		isMapLoaded = false;
		isPageLoaded = false;

		// A recreated view restores the last centre; the first view uses the device location.
		if (currentPosition == null) {
			mapOnLoadCallback = () -> showOrigin(mapFragment.getLocation());
		} else {
			mapOnLoadCallback = () -> showOrigin(currentPosition);
		}

		ConfigResponse configResponse = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
		String key = configResponse.getMapKey();

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can fire more than once. This flag is reset with each new view, so
				// key setup and loadMap run once per page load.
				if (isPageLoaded) {
					return;
				}
				isPageLoaded = true;

				if (!StringUtils.isNullOrEmpty(key)) {
					view.loadUrl("javascript:setChaveDoMapa(" + toJsLiteral(JSONObject.quote(key)) + ")");
				}

				view.loadUrl("javascript:loadMap('android')");
			}
		});

		jsInterface = new JsInterface();
		webView.addJavascriptInterface(jsInterface, "jsInterface");

		// The literal google picks one page, any other non-null type picks the other page, and
		// null loads nothing.
		String mapType = getArguments().getString(ARG_WEB_MAP_TYPE);

		if (mapType != null) {
			if (mapType.equals("google")) {
				webView.loadUrl("file:///android_asset/selecionar_endereco_google.html");
			} else {
				webView.loadUrl("file:///android_asset/selecionar_endereco_bing.html");
			}
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public LatLng parseLatLng(String latLng) {
		// Expects the form (lat,lng). The outer characters are dropped and the rest is split on
		// the comma, so (-23.5,-46.6) yields -23.5 and -46.6.
		String[] latLngParts = latLng.substring(1, latLng.length() - 1).split(",");
		Double latitude = Double.valueOf(latLngParts[0]);
		Double longitude = Double.valueOf(latLngParts[1]);
		return new LatLng(latitude, longitude);
	}

	public void showOrigin(LatLng position) {

		if (position == null) {
			return;
		}

		if (isMapLoaded) {
			// A map already centred there (the origin was just read from it) keeps the user's zoom.
			if (position.equals(currentPosition)) {
				shouldSkipNextLocationChange = false;
				return;
			}

			// Uses the config zoom, or 17 when it is unset.
			Integer zoom = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class).getZoomDefault();

			if (zoom == null) {
				zoom = 17;
			}

			String cameraUpdate = "javascript:showOrigin(" + position.latitude + ", " + position.longitude + ", false, " + zoom + ")";
			webView.loadUrl(cameraUpdate);
		} else {
			// Replaces any earlier parked request, so only the latest position is shown on load.
			mapOnLoadCallback = () -> showOrigin(position);
		}
	}

	public void showOrigin(LatLng position, boolean skipNextLocationChange) {
		this.shouldSkipNextLocationChange = skipNextLocationChange;
		showOrigin(position);
	}

	public void showOrigin(LatLng position, Address address) {
		// Kept for the next reverse-geocode, which uses it once.
		this.address = address;
		showOrigin(position);
	}

	public void showCurrentPosition() {
		// currentPosition is the centre the page last reported. The address is handed to this task
		// once and then cleared.
		new ReverseGeocodeAndShowAddressTask(getActivity(), mapFragment, address).execute(currentPosition);
		address = null;
	}

	public void showOriginAndDestination(LatLng origin, LatLng destination) {
		// Each missing coordinate is written as the JS literal null.
		String cameraUpdate = "javascript:showOriginAndDestination(" + (origin == null ? "null" : origin.latitude) + ", " + (origin == null ? "null" : origin.longitude) + ", " + (destination == null ? "null" : destination.latitude) + ", " + (destination == null ? "null" : destination.longitude) + ")";
		webView.loadUrl(cameraUpdate);
	}

	public void zoomIn() {
		webView.loadUrl("javascript:zoomIn()");
	}

	public void zoomOut() {
		webView.loadUrl("javascript:zoomOut()");
	}

	public int getZoom() {
		// loadUrl only queues the script, so this returns the value the page last stored through
		// setCurrentZoom, not necessarily the answer to this call.
		webView.loadUrl("javascript:getCurrentZoom()");
		return jsInterface.currentZoom;
	}

	public int getCurrentRadius() {
		webView.loadUrl("javascript:getCurrentRadius()");
		// Follows the same pattern as getZoom, and the radius is truncated, so 1234.9 becomes
		// 1234.
		return (int) jsInterface.currentRadius;
	}

	public void getDataForRadarAndExecute() {
		webView.loadUrl("javascript:getDataForRadarAndExecute()");
	}

	public void showTaxis(String taxis) {
		String taxisJson;
		try {
			// Parsing and re-serialising rejects anything that is not a JSON array before it is
			// inlined into script. On failure the error is logged and the page is left unchanged.
			taxisJson = new JSONArray(taxis).toString();
		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(), "erro inesperado", e);
			return;
		}
		webView.loadUrl("javascript:showTaxis(" + toJsLiteral(taxisJson) + ")");
	}

	private static String toJsLiteral(String json) {
		// javascript: URLs are percent-decoded before they run, so each % is written as its JS
		// escape, which reads back as % inside a string.
		return json.replace("%", "\\u0025");
	}

	public LatLng getCurrentPosition() {
		return currentPosition;
	}

	public boolean isMapLoaded() {
		return isMapLoaded;
	}

	/**
	 * Holds the methods that page script calls; the WebView runs them off the UI thread.
	 */
	class JsInterface {

		String returnValue;
		int currentZoom;
		double currentRadius;

		@JavascriptInterface
		public void externalLog() {
		}

		@JavascriptInterface
		public void setCurrentPosition(String latLng) {
			// Records the new centre, then skips the lookup once if the flag was set; otherwise it
			// reverse-geocodes and restarts the radar.
			currentPosition = parseLatLng(latLng);

			if (shouldSkipNextLocationChange) {
				shouldSkipNextLocationChange = false;
			} else {
				showCurrentPosition();
				mapFragment.startUpdatingRadar();
			}
		}

		@JavascriptInterface
		public void mapOnLoad() {
			// Moved to the UI thread because the parked callback calls back into the WebView.
			getActivity().runOnUiThread(() -> {
				isMapLoaded = true;
				if (mapOnLoadCallback != null) {
					mapOnLoadCallback.execute();
					mapOnLoadCallback = null;
				}
			});
		}

		@JavascriptInterface
		public void updateRadar(int currentZoom, double latitude, double longitude, double radius) {
			// The page computes zoom, centre and radius itself and hands them straight to the
			// parent.
			mapFragment.updateRadarAndScheduleNewExecution(currentZoom, latitude, longitude, radius);
		}

		@JavascriptInterface
		public void setReturnValue(String value) {
			returnValue = value;
		}

		@JavascriptInterface
		public void setCurrentZoom(int value) {
			currentZoom = value;
		}

		@JavascriptInterface
		public void setCurrentRadius(double value) {
			currentRadius = value;
		}

		@JavascriptInterface
		public void notifyDragDisabled() {
			// Shown when the page refuses a drag; the message tells the user to remove the
			// destination first.
			ToastUtil.showWithMainThread("Remova o destino para mover o mapa.", getActivity());
		}
	}
}
