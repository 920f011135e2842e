/*
 * Shows a ride's passenger, taxi and destination on a map drawn by a JavaScript page inside a
 * WebView. onCreateView loads a local asset page and, when that page finishes, calls its loadMap
 * with a key from the stored config. The page then calls mapOnLoad through the bridge, which marks
 * the map loaded on the UI thread and runs any pending callback. Until then, showPassenger and
 * showTaxi keep their latest position and queue a replay, while hide and destination calls are
 * dropped. Once loaded, each call becomes a javascript: URL built from its arguments.
 */
package br.com.renrabex.taxifonecliente.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Callback;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.google.android.gms.maps.model.LatLng;

public class WebCallStatusMapFragment extends Fragment {

    public static String TAG = "WebCallStatusMapFragment";

    public static String WEB_VIEW_TAG = "webAddressSelectionMapWebView";

    /**
     * Bridge object the page reaches as jsInterface; the WebView calls its methods on a background
     * thread, not the UI thread.
     */
    class JsInterface {

        String returnValue;

        public void setReturnValue(String returnValue) {
            this.returnValue = returnValue;
        }

        @JavascriptInterface
        public void mapOnLoad() {
            Activity activity = WebCallStatusMapFragment.this.getActivity();

            // The page can report after the user has left the screen; there is nothing left to load.
            if (activity == null) {
                return;
            }

            // The loaded flag and callback are also reset and read on the UI thread. The callback
            // is cleared after it runs, so a later load report does not replay old positions.
            activity.runOnUiThread(() -> {
                isMapLoaded = true;

                if (mapOnLoadCallback != null) {
                    mapOnLoadCallback.execute();
                    mapOnLoadCallback = null;
                }
            });
        }
    }

    private static final String ARG_WEB_MAP_TYPE = "ARG_WEB_MAP_TYPE";

    private WebView webView;

    private boolean isPageLoaded;
    private boolean isMapLoaded;

    private JsInterface jsInterface;

    private Callback mapOnLoadCallback;
    private LatLng currentPassengerLatLng;
    private LatLng currentTaxiLatLng;

    /**
     * The map type goes into the arguments so that it is still there when the framework recreates
     * the fragment.
     */
    public static WebCallStatusMapFragment newInstance(String type) {
        WebCallStatusMapFragment fragment = new WebCallStatusMapFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_WEB_MAP_TYPE, type);

        fragment.setArguments(bundle);

        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.map_web_view, container, false);

        webView = (WebView) view.findViewById(R.id.mapWebView);

        webView.getSettings().setJavaScriptEnabled(true);

        // A new view means a new page, so both flags start false again, and calls made before the
        // next mapOnLoad are deferred or dropped.
        isPageLoaded = false;
        isMapLoaded = false;

        ConfigResponse config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);

        String mapKey;

        // A non-empty status map type selects the status key; otherwise the general key is used.
        if (StringUtils.isNullOrEmpty(config.getMapTypeStatus())) {
            mapKey = config.getMapKey();
        } else {
            mapKey = config.getMapKeyStatus();
        }

        // The key becomes a JavaScript literal: key K becomes 'K', giving loadMap('K', 'android'),
        // while a missing or empty key becomes a bare null, giving loadMap(null, 'android').
        if (StringUtils.isNullOrEmpty(mapKey)) {
            mapKey = "null";
        } else {
            mapKey = '\'' + mapKey + '\'';
        }

        final String formattedKey = mapKey;

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once, so loadMap is only sent for the first
                // finish of each new view's page.
                if (isPageLoaded) {
                    return;
                }

                isPageLoaded = true;

                webViewExecuteJS("loadMap(" + formattedKey + ", 'android')");
            }
        });

        jsInterface = new JsInterface();

        webView.addJavascriptInterface(jsInterface, "jsInterface");

        String webMapType = getArguments().getString(ARG_WEB_MAP_TYPE);

        // The value google loads one asset page and any other non-null value loads the other. With
        // null, nothing loads, so the map never counts as loaded.
        if (webMapType != null) {
            if (webMapType.equals("google")) {
                webView.loadUrl("file:///android_asset/acompanhar_pedido_google.html");
            } else {
                webView.loadUrl("file:///android_asset/acompanhar_pedido_bing.html");
            }
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Expects one wrapping character at each end: (1.5,2.5) loses its first and last characters to
     * give 1.5,2.5, which splits into 1.5 and 2.5.
     */
    public LatLng parseLatLng(String latLongString) {

        String removedBrackets = latLongString.substring(1, latLongString.length() - 1);

        String[] split = removedBrackets.split(",");

        Double latitude = Double.valueOf(split[0]);
        Double longitude = Double.valueOf(split[1]);

        return new LatLng(latitude, longitude);
    }

    /**
     * Before load, only the latest position is kept: a later call overwrites it, and the queued
     * callback shows it once mapOnLoad fires.
     */
    public synchronized void showPassenger(LatLng latLng) {
        if (isMapLoaded) {
            webViewExecuteJS("exibirPassageiro(" + latLng.latitude + ", " + latLng.longitude + ")");
        } else {
            currentPassengerLatLng = latLng;
            mapOnLoadCallback = () -> showPassengerAndTaxi();
        }
    }

    /**
     * Hiding is not queued, so a position stored earlier by showPassenger is still shown when the
     * map loads.
     */
    public synchronized void hidePassenger() {
        if (isMapLoaded) {
            webViewExecuteJS("esconderPassageiro()");
        }
    }

    public synchronized void hideTaxi() {
        if (isMapLoaded) {
            webViewExecuteJS("esconderTaxi()");
        }
    }

    /**
     * The plate is escaped because it sits inside a double-quoted literal: AB"1 is sent as
     * "AB\"1". Before load the plate is not stored.
     */
    public synchronized void showTaxi(LatLng latLng, String plate) {
        if (isMapLoaded) {
            webViewExecuteJS("exibirTaxi(" + latLng.latitude + ", " + latLng.longitude + ", \"" + escapeJsString(plate) + "\")");
        } else {
            currentTaxiLatLng = latLng;
            mapOnLoadCallback = () -> showPassengerAndTaxi();
        }
    }

    public synchronized void showDestination(LatLng latLng) {
        if (isMapLoaded) {
            webViewExecuteJS("exibirDestino(" + latLng.latitude + ", " + latLng.longitude + ")");
        }
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }

        // Backslashes are doubled first; doing it later would double the backslashes added for
        // quotes and line breaks.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void webViewExecuteJS(String javascript) {
        Log.d(TAG, "executando js: " + javascript);

        // webView is only set in onCreateView, so every caller needs the view to exist.
        webView.loadUrl("javascript:" + javascript);
    }

    /**
     * Runs from mapOnLoad after isMapLoaded is true, so the show calls now reach the page. Each
     * field is cleared so a later load does not repeat it. The taxi is replayed with an empty
     * plate.
     */
    private void showPassengerAndTaxi() {
        if (currentPassengerLatLng != null) {
            showPassenger(currentPassengerLatLng);
            currentPassengerLatLng = null;
        }

        if (currentTaxiLatLng != null) {
            showTaxi(currentTaxiLatLng, "");
            currentTaxiLatLng = null;
        }
    }
}
