/*
 * Drives the ride-request map screen. It keeps a pickup origin and an optional destination, shows
 * them in header rows and on the map through an AddressSelectionMapManager, and prices the route
 * when both are set. An origin can come from the device location, the address search screen, a
 * favorite, a pending edited address or a stored ride link, and each path ends in setOrigin,
 * setDestination or showCallTaxiLinkData, which update labels, map and price together. One Handler
 * drives both the radar poll and the location retries, and onPause clears it. Proceeding checks
 * the server region and city rules before CallTaxiActivity opens.
 */
package br.com.renrabex.taxifonecliente.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.GPSUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiActivity;
import br.com.renrabex.taxifonecliente.activity.LoginTabsActivity;
import br.com.renrabex.taxifonecliente.activity.MapActivity;
import br.com.renrabex.taxifonecliente.asyncTask.CalculateRideCostAsyncTask;
import br.com.renrabex.taxifonecliente.geocode.EasyGeoCodeAsyncTask;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.model.FavoriteAddress;
import br.com.renrabex.taxifonecliente.model.ModelLocator;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.OriginNonStandardResponse;
import br.com.renrabex.taxifonecliente.remote.model.RadarResponse;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.repository.FavoriteAddressRepository;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.service.DummyPriceCalculator;
import br.com.renrabex.taxifonecliente.service.PriceCalculator;
import br.com.renrabex.taxifonecliente.service.ServersByLocationService;
import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.Callback;
import br.com.renrabex.taxifonecliente.util.CallbackProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.DoubleUtil;
import br.com.renrabex.taxifonecliente.util.LocaleUtil;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.valueobject.CallTaxiLinkData;
import br.com.renrabex.taxifonecliente.valueobject.DistanceAndTime;
import br.com.renrabex.taxifonecliente.view.adapter.FavoriteAddressAdapter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Registers as a LocationListener with the platform LocationManager for the network and GPS
 * providers, and as connection callbacks for a GoogleApiClient; those connection callbacks do
 * nothing.
 */
public class MapFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, LocationListener {
    public static final String FRAGMENT_TAG = MapFragment.class.getName();
    public static final String TAG = MapFragment.class.getName();
    /**
     * Preference key for the epoch-millisecond time of the last fix that getLocation returned, or
     * of the last opening of the favorites dialog; onResume compares it against a five-minute
     * window.
     */
    public static final String LOCATION_LAST_UPDATE_TIME_PREFS_KEY = "LOCATION_LAST_UPDATE_TIME_PREFS_KEY";
    /**
     * Request code for the runtime location permission. It shares the value 0 with
     * REQUEST_CODE_SEARCH_ADDRESS, but permission results and activity results arrive through
     * different callbacks, so the two never meet.
     */
    private static final int PERMISSION_REQUEST_ACCESS_LOCATION = 0;

    /**
     * Created in onActivityCreated. Pricing fills in its route distance, time and fare table, and
     * showConfirmCall sets its origin before handing it on.
     */
    private CallTaxiRequest request;
    /**
     * Request codes for the two AddressSearchActivity launches; onActivityResult routes on them to
     * set the origin or the destination.
     */
    private static final int REQUEST_CODE_SEARCH_ADDRESS = 0;
    private static final int REQUEST_CODE_SEARCH_DESTINATION = 1;
    /**
     * Created once in onCreateView and kept when the view is recreated; its kind comes from the
     * config's map type.
     */
    private AddressSelectionMapManager mapManager;
    private TextView originDescriptionTextView;
    private TextView originTitleTextView;
    private TextView originHintTextView;
    private TextView destinationDescriptionTextView;
    private TextView destinationTitleTextView;
    private TextView destinationHintTextView;
    private FrameLayout clearDestinationLayout;
    private TextView distanceTextView;
    private TextView etaMinsTextView;
    private TextView timeTextView;
    private TextView priceTitleTextView;
    private TextView priceTextView;
    private TextView priceOrMoreTextView;
    private LinearLayout estimationLayout;
    private LinearLayout estimationSelectableLayout;
    private ImageButton favoriteImageButton;
    private ImageButton myLocationImageButton;
    private Button callTaxiButton;
    /**
     * Touched only through the FromUIThread helpers; null when no loading dialog is open.
     */
    private ProgressDialog loadingProgressDialog;

    /**
     * Read from preferences in onCreateView. getRadarTimer is in seconds, and getRideCost selects
     * the price display mode used by showPrice.
     */
    private ConfigResponse config;
    /**
     * Null means no destination. The two-point map view and the pricing run only when it is set.
     */
    private Address destination;
    /**
     * Gate checked at the start of updateRadarRunnable. stopUpdatingRadar clears it, so a run that
     * was already dequeued stops without scheduling another.
     */
    private boolean shouldUpdateRadar;
    /**
     * Main-thread handler created in onCreate. The radar loop and the location retries post to it,
     * and onPause removes everything it holds.
     */
    private Handler handler;
    /**
     * Ride data restored from preferences in onCreate. setOrigin and setDestination both set it to
     * null, so it reaches CallTaxiActivity only while the linked origin and destination are
     * unchanged.
     */
    private CallTaxiLinkData callTaxiLinkData;
    private String reference;
    private boolean skipNextOriginChange;

    /**
     * GPS settings dialog state. The yes button sets didGoToGpsSettings so the next onStart
     * retries location, and isShowingGpsSettingsDialog holds back the other onStart retry while
     * the dialog is open.
     */
    private boolean didGoToGpsSettings;
    private boolean isShowingGpsSettingsDialog;
    private boolean didDismissGpsSettingsDialog;

    //region location
    protected GoogleApiClient mGoogleApiClient;
    // flag for GPS status
    private boolean isGPSEnabled = false;

    // flag for network status
    private boolean isNetworkEnabled = false;

    // flag for location availability
    private boolean canGetLocation = false;

    /**
     * Latest fix per provider. setUpLocationManager seeds both from getLastKnownLocation and
     * onLocationChanged refreshes them; either may be null.
     */
    private Location gpsLocation; // location
    private Location networkLocation; // location

    /**
     * Set by setUpLocationManager; onDestroyView unregisters this listener from it.
     */
    private LocationManager locationManager;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5; // 5 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 5000; // 5 seconds

    /**
     * Static, so both outlive the fragment instance and are shared by every instance. lastLatLng
     * is the last fix that getLocation returned and getLastLatLng exposes it; origin is the
     * current pickup address, or null.
     */
    private static LatLng lastLatLng;
    private static Address origin;

    //endregion

    //region runnables
    private Runnable updateRadarRunnable = new Runnable() {
        @Override
        public void run() {
            // After onPause or stopUpdatingRadar the flag is false, so a run that was already
            // queued ends here and the loop stops.
            if (!shouldUpdateRadar) {
                return;
            }

            try {
                // Until the map loads, the run only reposts itself after radarTimer seconds, so a
                // timer of 10 gives a 10000 ms delay. Once the map is loaded it does not repost
                // here; the next run is scheduled in the onPostExecute of
                // updateRadarAndScheduleNewExecution.
                if (!mapManager.isMapLoaded()) {
                    handler.postDelayed(updateRadarRunnable, config.getRadarTimer() * 1000);
                    return;
                }

                mapManager.getDataForRadarAndExecute();
                etaMinsTextView.setText("embarque em");
            } catch (Exception e) {
                Log.e(TAG, "erro inesperado", e);
            }
        }
    };
    //endregion

    //region lifecycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A message passed in the launching intent is shown in an alert when login already
        // happened in this session. Otherwise the login screen opens with the message, and
        // CLEAR_TOP removes any activities above an existing login screen.
        if (getActivity().getIntent().hasExtra(MapActivity.EXTRA_IN_MESSAGE)) {
            String message = getActivity().getIntent().getStringExtra(MapActivity.EXTRA_IN_MESSAGE);

            if (TaxifoneClientApplication.getLoginDoneInCurrentSession()) {
                // mostrar alerta
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.message)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                // chamar login e levar message junto
                Intent intent = new Intent(getActivity(), LoginTabsActivity.class);
                intent.putExtra(LoginTabsActivity.EXTRA_IN_MESSAGE, message);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        // Created before anything posts to it; the radar runnable and the location retries depend
        // on it.
        handler = new Handler();

        // A stored ride link is used once. It is parsed and displayed, then removed from
        // preferences, so a later onCreate does not load it again.
        String callTaxiLinkDataString = Preferences.getCallTaxiLinkData();
        if (!StringUtils.isNullOrEmpty(callTaxiLinkDataString)) {
            callTaxiLinkData = new Gson().fromJson(callTaxiLinkDataString, CallTaxiLinkData.class);
            showCallTaxiLinkData();
            Preferences.setCallTaxiLinkData(null);
            // Setting this after showCallTaxiLinkData means the next setOrigin call from the map
            // leaves the linked origin alone.
            skipNextOriginChange = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_fragment, container, false);
        // Relies on a config being stored in preferences and on that config having a map type;
        // both are used without a fallback.
        config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
        if (mapManager == null) {
            String mapType = config.getMapType();
            // For the native map type, the cross_lines view is switched to a software layer
            // through a reflective setLayerType call. Any failure of that call is ignored.
            if (mapType.equals("native")) {
                View crossLinesView = rootView.findViewById(R.id.cross_lines);
                try {
                    Method m = View.class.getMethod("setLayerType",
                            int.class, Paint.class);
                    m.invoke(crossLinesView, new Object[] {View.LAYER_TYPE_SOFTWARE, null});
                } catch (Throwable e) {}
            }
            // The null check lets the manager survive view recreation, while its onCreateView is
            // forwarded on every inflation.
            mapManager = AddressSelectionMapManager.create(this, mapType);
        }
        
        mapManager.onCreateView();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Client with the Places geo data API. onStart connects it and onStop disconnects it.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .build();

        // Views are looked up through the activity, not the inflated root, so the fragment layout
        // must be attached to the activity by this point. These bindings must exist before
        // setOrigin, setDestination or the price methods run.
        originHintTextView = (TextView) getActivity().findViewById(R.id.originHintTextView);
        originTitleTextView = (TextView) getActivity().findViewById(R.id.originTitleTextView);
        originDescriptionTextView = (TextView) getActivity().findViewById(R.id.originDescriptionTextView);

        destinationHintTextView = (TextView) getActivity().findViewById(R.id.destinationHintTextView);
        destinationTitleTextView = (TextView) getActivity().findViewById(R.id.destinationTitleTextView);
        destinationDescriptionTextView = (TextView) getActivity().findViewById(R.id.destinationDescriptionTextView);

        estimationLayout = (LinearLayout) getActivity().findViewById(R.id.estimationLayout);
        estimationSelectableLayout = (LinearLayout) getActivity().findViewById(R.id.estimationSelectableLayout);
        priceTitleTextView = (TextView) getActivity().findViewById(R.id.priceTitleTextView);
        priceTextView = (TextView) getActivity().findViewById(R.id.priceTextView);
        priceOrMoreTextView = (TextView) getActivity().findViewById(R.id.priceOrMoreTextView);
        distanceTextView = (TextView) getActivity().findViewById(R.id.distanceTextView);
        timeTextView = (TextView) getActivity().findViewById(R.id.timeTextView);
        favoriteImageButton = (ImageButton) getActivity().findViewById(R.id.favoriteImageButton);
        myLocationImageButton = (ImageButton) getActivity().findViewById(R.id.myLocationImageButton);
        etaMinsTextView = (TextView) getActivity().findViewById(R.id.etaMinsTextView);
        callTaxiButton = (Button) getActivity().findViewById(R.id.callTaxiButton);
        // A fresh request is made each time the activity is created, so route data from an earlier
        // instance is not carried over.
        request = new CallTaxiRequest();

        // Both address rows start empty, which shows their hint views.
        setOriginTitleAndDescription(null, null);
        getActivity().findViewById(R.id.originLayout).setOnClickListener(v -> showOriginSearch());

        setDestinationTitleAndDescription(null, null);
        getActivity().findViewById(R.id.destinationLayout).setOnClickListener(v -> showDestinationSearch());

        // Clearing goes through setDestination(null), which also hides the estimate and recentres
        // the map on the origin alone.
        getActivity().findViewById(R.id.clearDestinationLayout).setOnClickListener(v -> setDestination(null));

        favoriteImageButton.setOnClickListener(v -> showFavoritesDialog());

        myLocationImageButton.setOnClickListener(v -> getCurrentLocationAndShow());

        estimationLayout.setVisibility(View.GONE);
        // Tapping the estimate recomputes the fare with both dialogs allowed. A destination must
        // already be set, because calculateAndChangeRideCost reads its coordinates.
        estimationSelectableLayout.setOnClickListener(v -> calculateAndChangeRideCost(true, true));

        getActivity().findViewById(R.id.zoomInButton).setOnClickListener(v -> mapManager.zoomIn());
        getActivity().findViewById(R.id.zoomOutButton).setOnClickListener(v -> mapManager.zoomOut());

        // When the company_code resource equals this value, the call button loses its drawables
        // and uses the call label.
        if (getResources().getString(R.string.company_code).equals("0089")) {
            callTaxiButton.setCompoundDrawables(null, null, null, null);
            callTaxiButton.setText(R.string.call);
        }

        etaMinsTextView.setText("Embarque");
        callTaxiButton.setOnClickListener(v -> proceed());

        // location
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setUpLocationManager();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_ACCESS_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first entry is checked, so either fine or coarse location granted in position 0
        // counts as success. An empty permissions array fails the length check and leads to the
        // denial toast.
        switch (requestCode) {
            case PERMISSION_REQUEST_ACCESS_LOCATION: {
                // If request is cancelled, the result arrays are empty.

                if (permissions.length >= 1 && (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    setUpLocationManager();
                    // After a grant the listener is registered and the last known fix, if there is
                    // one, is centred at once.
                    getCurrentLocationAndShow();

                } else {
                    // permission denied

                    Toast.makeText(getActivity(), "Permissão para obter localização negada. Não será possível exibir localização atual do dispositivo.", Toast.LENGTH_SHORT).show();
                }

                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mGoogleApiClient.connect();
        mapManager.onStart();

        // On return from the settings screen opened by the GPS dialog, location is retried for
        // about five seconds instead of asking again. Otherwise a disabled GPS provider opens the
        // dialog, even when network location is available.
        if (didGoToGpsSettings) {
            didGoToGpsSettings = false;

            tryGetCurrentLocationAndShowUpToMaxTimes();
        } else if (!((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsSettingsDialog();
        }

        // canGetLocation stays false until setUpLocationManager finds an enabled provider. While
        // the GPS dialog is open this retry is held back.
        if (!this.canGetLocation && !isShowingGpsSettingsDialog) {
            tryGetCurrentLocationAndShowUpToMaxTimes();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        mGoogleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read before getLocation, which writes a new stamp whenever it finds a fix.
        long lastUpdateTime = PreferencesUtils.getLong(LOCATION_LAST_UPDATE_TIME_PREFS_KEY);
        LatLng currentLocation = getLocation();
        // cleanData asks for a fresh request. The origin recentres on the current fix, the
        // destination is cleared, and the flag is reset so this happens once.
        if (TaxifoneClientApplication.State.NewRequest.cleanData) {
            if (currentLocation != null) {
                mapManager.showOrigin(currentLocation);
            }

            setDestination(null);

            TaxifoneClientApplication.State.NewRequest.cleanData = false;
        } else {
            // Example: a stamp of 1,000,000 and a current time of 1,400,000 give 400,000 ms, which
            // is above the 300,000 ms five-minute limit, so the map recentres on the current fix.
            // A zero stamp, meaning none was ever written, and any gap of five minutes or less go
            // to updateAddressIfNeeded instead.
            long unsignedDiffMillis = new Date().getTime() - lastUpdateTime;
            if (lastUpdateTime != 0 && unsignedDiffMillis > (5 * 60 * 1000)) { // caso passado mais de 5 minutos, atualizar currentLocation
                if (currentLocation != null) {
                    mapManager.showOrigin(currentLocation);
                }
            } else {
                updateAddressIfNeeded();
            }
        }

        // The favorites button is hidden when the repository lists no entries, pre-loaded entries
        // included.
        List<FavoriteAddress> favorites = new FavoriteAddressRepository().listWithPreLoaded();
        favoriteImageButton.setVisibility(favorites.isEmpty() ? View.GONE : View.VISIBLE);

        // With no origin yet, the map centres on the current fix if there is one.
        if (origin == null) {
            getCurrentLocationAndShow();
        }

        // Restarts the radar loop on each resume; onPause stops it.
        startUpdatingRadar();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes every pending runnable on the handler, including location retries and any queued
        // radar run.
        handler.removeCallbacksAndMessages(null);

        stopUpdatingRadar();
    }
    //endregion

    private void setTitleAndDescription(TextView hintTextView, TextView titleTextView, TextView descriptionTextView, String title, String description) {
        // An empty title shows the hint and hides and clears both text rows. Otherwise the hint is
        // hidden, the title is shown, and the description row is shown only when it has text.
        if (StringUtils.isNullOrEmpty(title)) {
            hintTextView.setVisibility(View.VISIBLE);

            titleTextView.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.GONE);

            titleTextView.setText("");
            descriptionTextView.setText("");
        } else {
            hintTextView.setVisibility(View.GONE);

            titleTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setVisibility(StringUtils.isNullOrEmpty(description) ? View.GONE : View.VISIBLE);

            titleTextView.setText(title);
            descriptionTextView.setText(StringUtils.isNullOrEmpty(description) ? "" : description);
        }
    }

    private void setOriginTitleAndDescription(String title, String description) {
        setTitleAndDescription(originHintTextView, originTitleTextView, originDescriptionTextView, title, description);
    }

    private void setDestinationTitleAndDescription(String title, String description) {
        setTitleAndDescription(destinationHintTextView, destinationTitleTextView, destinationDescriptionTextView, title, description);
    }

    private void updateAddressIfNeeded() {
        // A pending edited address held in ModelLocator is used at most once, because it is
        // cleared right after the geocode starts.
        if (ModelLocator.addressModified == null) {
            return;
        }

        Address address = ModelLocator.addressModified;

        StringBuffer addressString = new StringBuffer();
        String thoroughfare = address.getThoroughfare();
        String subThoroughfare = address.getSubThoroughfare();
        String subLocality = address.getSubLocality();
        String subAdminArea = address.getSubAdminArea();
        String adminArea = address.getAdminArea();

        // Builds a query such as "Rua A, 10, Centro" from the thoroughfare and number, plus
        // whichever of sub-locality, sub-admin area and admin area are non-empty, each joined by a
        // comma.
        addressString.append(thoroughfare);
        addressString.append(", ");
        addressString.append(subThoroughfare);
        if (!StringUtils.isNullOrEmpty(subLocality)) {
            addressString.append(", ");
            addressString.append(subLocality);
        }
        if (!StringUtils.isNullOrEmpty(subAdminArea)) {
            addressString.append(", ");
            addressString.append(subAdminArea);
        }
        if (!StringUtils.isNullOrEmpty(adminArea)) {
            addressString.append(", ");
            addressString.append(adminArea);
        }

        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), 0);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.wait);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        // Geocodes the text near the current origin, which must be non-null here. On success the
        // first candidate becomes the origin: the map recentres and the skip flag is cleared so
        // that setOrigin applies it.
        EasyGeoCodeAsyncTask easyGeoCodeAsyncTask = new EasyGeoCodeAsyncTask(getActivity(), new EasyGeoCodeAsyncTask.EasyGeoCodeResultHandle() {
            @Override
            public void onPreExecute() {
                progressDialog.show();
            }

            @Override
            public void onPostExecute(Boolean success, List<Address> listCandidatesAddresses) {
                if (success && listCandidatesAddresses != null && listCandidatesAddresses.size() > 0) {
                    Address newAddress = listCandidatesAddresses.get(0);
                    LatLng newLatLng = new LatLng(newAddress.getLatitude(), newAddress.getLongitude());

                    mapManager.showOrigin(newLatLng);
                    skipNextOriginChange = false;
                    setOrigin(newAddress);
                }

                // The dialog is dismissed whether or not a candidate was found.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, new LatLng(origin.getLatitude(), origin.getLongitude()));
        easyGeoCodeAsyncTask.execute(addressString.toString());

        ModelLocator.addressModified = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled search or missing result data leaves the origin and destination unchanged.
        switch (requestCode) {
            case REQUEST_CODE_SEARCH_ADDRESS:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    // The static origin is assigned before setOrigin. A ride link's pending skip
                    // is cleared, so the picked origin is always shown.
                    origin = (Address)extras.get(AddressSearchActivity.EXTRA_OUT_ADDRESS);
                    if (origin != null) {
                        skipNextOriginChange = false;
                        setOrigin(origin);
                    }
                }
                break;
            case REQUEST_CODE_SEARCH_DESTINATION:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    destination = (Address)extras.get(AddressSearchActivity.EXTRA_OUT_ADDRESS);
                    if (destination != null) {
                        setDestination(destination);
                    }
                }
                break;
        }
    }

    /**
     * Without an origin, the call only shows the incorrect-address toast.
     */
    private void proceed() {
        if (origin != null) {
            checkOriginAndCallTaxi();
        } else {
            AppUtils.showToastLong(getActivity(), getResources().getString(R.string.incorrect_address));
        }
    }

    private void checkOriginAndCallTaxi() {
        // The server-region step runs only when the servers_by_location resource is on and no last
        // city and state are stored. If the service then says the servers should change for this
        // origin, the update runs in the background behind a progress dialog, and the call goes on
        // only for a TRUE result; false, null or an exception shows a toast instead.
        if (getResources().getBoolean(R.bool.servers_by_location) && StringUtils.isNullOrEmpty(Preferences.getServersByLocationLastCityAndState())) {
            if (new ServersByLocationService().shouldUpdateServers(origin)) {
                new ProgressDialogAsyncTask<Boolean>(getActivity(), getString(R.string.loading)) {
                    @Override
                    protected Boolean doInBackground() {
                        try {
                            return new ServersByLocationService().update(origin);
                        } catch (Exception e) {
                            Log.e(TAG, "erro inesperado", e);
                        }

                        return null;
                    }

                    @Override
                    protected void onSuccess(Boolean result) {
                        if (Boolean.TRUE.equals(result)) {
                            checkOriginAndCallTaxiContinue();;
                        } else {
                            Toast.makeText(this.activity, "Não foi obter servidores da localização.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            } else {
                checkOriginAndCallTaxiContinue();;
            }
        } else {
            checkOriginAndCallTaxiContinue();;
        }
    }

    private void checkOriginAndCallTaxiContinue() {
        // Standard cities go straight to confirmation with no config override. For any other city
        // the service is asked about the origin first.
        if (AddressService.isStandardCity(origin, config)) {
            showConfirmCall(null);
        } else {
            getOriginNonStandardAndCallTaxi();
        }
    }

    private void getOriginNonStandardAndCallTaxi() {
        // The saved account is sent along with the origin.
        LoginRequest loginRequest = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);

        // Shows a non-cancelable alert with the given message. It is called from the subscribe
        // consumers, which run on the main thread.
        Function<String, Void> onError = message ->
        {
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(R.string.attention)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            return null;
        };
        Callable<OriginNonStandardResponse> callable = () -> {

            return TaxifoneServiceClientFactory.create().originNonStandard(origin, loginRequest);
        };
        // doOnSubscribe and doFinally sit above subscribeOn and observeOn, so they run on the io
        // thread. That is why the dialog helpers post to the main looper. The subscribe consumers
        // run on the main thread; a failed call (or a null reply) reaches the error consumer.
        Observable.fromCallable(callable)
                .doOnSubscribe(disposable -> {
                    showLoadingProgressDialog();
                })
                .doFinally(() -> {
                    dismissLoadingProgressDialog();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(originNonStandardResponse -> {
                    try {
                        // A null reply, or a reply without success status, shows the reply's error
                        // (or the service-unavailable text when the reply is null) and stops.
                        if (originNonStandardResponse == null || !originNonStandardResponse.isStatusSuccess()) {
                            String message = originNonStandardResponse == null ? getString(R.string.msg_service_unavailable) : originNonStandardResponse.getError();

                            onError.apply(message);

                            return;
                        }

                        // A fresh copy of the config is read from preferences, so the config field
                        // is left unchanged. Each non-empty reply value overrides the copy, and a
                        // discount value of "0" becomes null. The copy is passed only to
                        // showConfirmCall and is not written back here.
                        ConfigResponse config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
                        if (!StringUtils.isNullOrEmpty(originNonStandardResponse.getDesconto())) {
                            config.setDesconto(originNonStandardResponse.getDesconto());
                        }
                        if (!StringUtils.isNullOrEmpty(originNonStandardResponse.getDescontoMsg())) {
                            config.setDescontoMsg(originNonStandardResponse.getDescontoMsg());
                        }
                        if (!StringUtils.isNullOrEmpty(originNonStandardResponse.getDescontoValor())) {
                            config.setDescontoValor(originNonStandardResponse.getDescontoValor().equals("0") ? null : originNonStandardResponse.getDescontoValor());
                        }
                        if (!StringUtils.isNullOrEmpty(originNonStandardResponse.getFixedPrice())) {
                            config.setFixedPrice(originNonStandardResponse.getFixedPrice());
                        }
                        if (!StringUtils.isNullOrEmpty(originNonStandardResponse.getRideCostDescrParticular())) {
                            config.setRideCostDescrParticular(originNonStandardResponse.getRideCostDescrParticular());
                        }
                        if (!StringUtils.isNullOrEmpty(originNonStandardResponse.getRideCostDescrCompany())) {
                            config.setRideCostDescrCompany(originNonStandardResponse.getRideCostDescrCompany());
                        }
                        // When the reply carries a message, confirmation waits until the user
                        // presses OK on it.
                        if (!StringUtils.isNullOrEmpty(originNonStandardResponse.getMsg())) {
                            new AlertDialog.Builder(getActivity())
                                    .setCancelable(false)
                                    .setTitle(R.string.attention)
                                    .setMessage(originNonStandardResponse.getMsg())
                                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                        // chamar aqui
                                        showConfirmCall(config);
                                    })
                                    .show();
                        } else {
                            // chamar aqui
                            showConfirmCall(config);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "erro inesperado", e);
                    }
                }, throwable -> {
                    Log.e(TAG, "erro ao consultar origem", throwable);
                    onError.apply(getString(R.string.msg_service_unavailable));
                });
    }

    /**
     * config is null for standard cities and the overridden copy otherwise. The current
     * destination and any ride link data travel with the request.
     */
    private void showConfirmCall(ConfigResponse config) {
        request.setOrigin(origin);
        CallTaxiActivity.show(request, origin, destination, config, callTaxiLinkData, getContext());
    }

    private void showOriginSearch() {
        try {
            Intent intent = new Intent(getActivity(), AddressSearchActivity.class);
            // The search starts around the current origin, or around the current fix when there is
            // no origin; with neither, no base is passed. Any exception only shows a toast.
            if (origin != null) {
                intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_ADDRESS, origin);
                intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, new LatLng(origin.getLatitude(), origin.getLongitude()));
            } else {
                LatLng location = getLocation();
                if (location != null) {
                    intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, location);
                }
            }
            startActivityForResult(intent, REQUEST_CODE_SEARCH_ADDRESS);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Não foi possível obter localização.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDestinationSearch() {
        try {
            Intent intent = new Intent(getActivity(), AddressSearchActivity.class);
            // The search base is the destination first, then the origin, then the current fix.
            if (destination != null) {
                intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_ADDRESS, destination);
                intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, new LatLng(destination.getLatitude(), destination.getLongitude()));
            } else if (origin != null) {
                intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, new LatLng(origin.getLatitude(), origin.getLongitude()));
            } else {
                LatLng location = getLocation();
                if (location != null) {
                    intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, location);
                }
            }
            startActivityForResult(intent, REQUEST_CODE_SEARCH_DESTINATION);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Não foi possível obter localização.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches taxis and the ETA around the given centre in the background. The radius is truncated
     * to int, the map size is fixed at 50, and zoom is not sent.
     */
    public void updateRadarAndScheduleNewExecution(int zoom, double centerLat, double centerLng, double radius) {
        Log.d(TAG, "atualizando radar...");

        new AsyncTask<Void, Void, RadarResponse>() {
            boolean isError;

            @Override
            protected RadarResponse doInBackground(Void... params) {
                try {
                    int mapSize = 50;
                    return TaxifoneServiceClientFactory.create().radar(centerLat, centerLng, (int) radius, mapSize);
                } catch (Exception e) {
                    Log.e(TAG, "erro ao atualizar radar", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RadarResponse result) {
                try {
                    // When the request failed, result is null and the exception from reading it is
                    // caught below, so the labels keep their text. The car list is wrapped in
                    // brackets before it reaches the map manager, and an empty ETA shows "? min".
                    if (!StringUtils.isNullOrEmpty(result.getCarlist())) {
                        mapManager.showTaxis("[" + result.getCarlist() + "]");
                    }
                    etaMinsTextView.setText(StringUtils.isNullOrEmpty(result.getEta()) ? "? min" : result.getEta() + " min");
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                }

                // Rescheduling sits outside the try, so the loop keeps going after errors, every
                // radarTimer seconds, until shouldUpdateRadar is cleared.
                handler.postDelayed(updateRadarRunnable, config.getRadarTimer() * 1000);
            }
        }.execute();
    }

    public void startUpdatingRadar() {
        // A null or zero timer turns the radar off entirely.
        if (config.getRadarTimer() == null || config.getRadarTimer() == 0) {
            return;
        }

        // Stopping first removes any queued run, so this call does not add a second one to the
        // queue.
        stopUpdatingRadar();

        if (config.getRadarTimer() == null) {
            return;
        }

        shouldUpdateRadar = true;

        // The first run is posted at once; later runs are delayed by the timer.
        handler.post(updateRadarRunnable);
    }

    private void stopUpdatingRadar() {
        handler.removeCallbacks(updateRadarRunnable);
        shouldUpdateRadar = false;
    }

    /**
     * Recentres, passing false as the second argument, unlike the recentring calls in setOrigin
     * and setDestination, which pass true. With no fix, nothing happens.
     */
    private void getCurrentLocationAndShow() {
        LatLng currentLocation = getLocation();
        if (currentLocation != null) {
            mapManager.showOrigin(currentLocation, false);
        }
    }

    private void tryGetCurrentLocationAndShowUpToMaxTimes() {
        final int currentTry = 1;

        tryGetCurrentLocationAndShow(currentTry, null);
    }

    /**
     * Each attempt runs one second after it is posted. Attempts 1 to 5 set up the location manager
     * again and read the best fix. A sixth run only dismisses the dialog and stops, so a fix not
     * found within about six seconds is given up. The only caller shown passes a null dialog.
     */
    private void tryGetCurrentLocationAndShow(final int currentTry, ProgressDialog progressDialog) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (currentTry > 5) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    return;
                }

                Log.i(TAG, "tentando obter localização; tentativa " + currentTry);

                setUpLocationManager();

                LatLng currentLocation = getLocation();
                if (currentLocation == null) {
                    tryGetCurrentLocationAndShow(currentTry + 1, progressDialog);
                } else {
                    mapManager.showOrigin(currentLocation);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        };

        handler.postDelayed(runnable, 1000);
    }

    @Override public void onConnected(@Nullable Bundle bundle) {}
    @Override public void onConnectionSuspended(int i) {}
    /**
     * Keeps the newest fix for each provider; fixes from other providers are ignored.
     */
    @Override public void onLocationChanged(Location location) {
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            gpsLocation = location;
        } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            networkLocation = location;
        }
    }

    @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
    @Override public void onProviderEnabled(String provider) {}
    @Override public void onProviderDisabled(String provider) {}

    /**
     * Prices the route from origin to destination, so both must be set. Dialogs are suppressed
     * while the task runs and configured after success from the two flags: isAnInfoButton allows
     * the estimate dialog and isRequestRide allows the city-without-values dialog.
     */
    private void calculateAndChangeRideCost(boolean isAnInfoButton, boolean isRequestRide) {
        new CalculateRideCostAsyncTask(getActivity(), config)
            .setOriginAddress(origin)

            // sempre retornar showEstimationDialog(false)
            .setDestination(new LatLng(destination.getLatitude(), destination.getLongitude()))
            .setShowCityWithoutValuesDialog(false)
            .setShowEstimationDialog(false)

            .setOnSuccess(calculateRideCostAsyncTask -> {
                try {
                    // The route distance, time and fare table are stored on the request before the
                    // price is displayed.
                    request.setRouteDistanceInKm(calculateRideCostAsyncTask.getDistanceAndTime().distanceInKm);
                    request.setRouteTimeInMinutes(calculateRideCostAsyncTask.getDistanceAndTime().timeInMinutes);
                    request.setValorBandeiradaResponse(calculateRideCostAsyncTask.getValorBandeiradaResponse());
                    showPrice(calculateRideCostAsyncTask);

                    calculateRideCostAsyncTask
                            .setShowEstimationDialog(isAnInfoButton) // a exibição da estimativa depende se é botão de info, negativo ou não
                            .setShowCityWithoutValuesDialog(isRequestRide)
                            .setEstimationDialogTitle(priceTitleTextView.getText());
                    calculateRideCostAsyncTask.showDialogs();
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                }
            })

            .execute();
    }

    private void showPrice(CalculateRideCostAsyncTask calculateRideCostAsyncTask) throws Exception {
        // The car calculator takes precedence when both exist.
        PriceCalculator calculator = null;
        if (calculateRideCostAsyncTask.getCarCalculator() != null) {
            calculator = calculateRideCostAsyncTask.getCarCalculator();
        } else if (calculateRideCostAsyncTask.getMotorcycleCalculator() != null) {
            calculator = calculateRideCostAsyncTask.getMotorcycleCalculator();
        }

        // An empty rideCost mode counts as hidden; any unknown mode leaves the estimate layout as
        // it was.
        String rideCost = StringUtils.isNullOrEmpty(this.config.getRideCost()) ? "hidden" : this.config.getRideCost();

        switch (rideCost) {
            case "hidden":
                estimationLayout.setVisibility(View.GONE);
                break;

            case "range":
                showPriceRange(calculator);
                break;

            case "fixed_with_discount":
                showPriceFixedWithDiscount(calculator);
                break;

            case "fixed_without_discount":
                showPriceFixedWithoutDiscount(calculator);
                break;

            case "estimation_with_discount":
                showPriceEstimationWithDiscount(calculator);
                break;

            case "estimation_without_discount":
                showPriceEstimationWithoutDiscount(calculator);
                break;
        }

        // Distance and time are filled in only when the mode left the layout visible. Example:
        // 12.34 km shows as "12.3 km", with a trailing asterisk for a straight-line distance, and
        // the format follows the current locale.
        if (estimationLayout.getVisibility() == View.VISIBLE) {
            DistanceAndTime distanceAndTime = calculateRideCostAsyncTask.getDistanceAndTime();
            String distance = String.format(LocaleUtil.getCurrent(this.getContext()), "%.1f km", distanceAndTime.distanceInKm);
            if (distanceAndTime.isStraightLine) {
                distance += "*";
            }
            distanceTextView.setText(distance);
            timeTextView.setText(String.format(LocaleUtil.getCurrent(this.getContext()), "%d mins", distanceAndTime.timeInMinutes));
        }
    }

    /**
     * arg is inserted into the title string. When discount value display is on, it is the
     * formatted discount value inside price_title_discount; otherwise it is a space plus the
     * with-discount label. Both are empty unless discountExists is true and the calculator reports
     * a discount.
     */
    private void showPriceTitleWithDiscount(PriceCalculator calculator, boolean isFixedDefined, boolean discountExists) {
        boolean hasDiscount = calculator.isHasDiscount();

        String arg;
        if (this.config.isExibirDescontoValor()) {
            String discountValue = calculator.formatDiscountValue(LocaleUtil.getCurrent(this.getContext()));
            arg = discountExists && hasDiscount ? getString(R.string.price_title_discount, discountValue) : "";
        } else {
            arg = discountExists && hasDiscount ? String.format(" %s", getString(R.string.with_discount)) : "";
        }

        // The fixed title needs both a fixed mode and a fixed-price config; every other case uses
        // the estimated title.
        int fixedDiscount = (isFixedDefined && this.config.isFixedPrice()) ? R.string.price_title_fixed : R.string.price_title_estimated;

        // When the company_code resource equals this value, a fixed-price config turns the title
        // red; nothing here sets the colour back.
        if (getResources().getString(R.string.company_code).equals("0011")) {
            // em caso de preço fixo, mudar cor para vermelho
            if(this.config.isFixedPrice()) {
                priceTitleTextView.setTextColor(Color.RED);
            }
        }

        // The resource text is formatted first and then parsed as HTML.
        priceTitleTextView.setText(Html.fromHtml(getString(fixedDiscount, arg)));
    }

    private void showPriceRange(PriceCalculator calculator) throws Exception {
        Double min, max;
        // With a discount, the range runs from the discounted cost to the full cost; without one,
        // only the full cost is shown.
        if (calculator.isHasDiscount()) {
            min = calculator.getCost(new Date(), true);
            max = calculator.getCost(new Date(), false);
        } else {
            min = calculator.getCost(new Date(), false);
            max = null;
        }
        showPriceTitleWithDiscount(calculator, false, false);
        // Equal ends collapse to one price. Example: 18.5 and 22.0 show "R$18.50 - R$22.00", while
        // 20.0 and 20.0 show "R$20.00"; decimal marks follow the current locale.
        if (max == null || max.doubleValue() == min.doubleValue()) {
            priceTextView.setText(String.format(LocaleUtil.getCurrent(this.getContext()), "R$%.2f", min));
        } else {
            priceTextView.setText(String.format(LocaleUtil.getCurrent(this.getContext()), "R$%.2f - R$%.2f", min, max));
        }
        // The "or more" label is hidden only for a fixed-price config.
        priceOrMoreTextView.setVisibility(this.config.isFixedPrice() ? View.GONE : View.VISIBLE);
        estimationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the discounted cost when the calculator reports a discount. The title can read as
     * fixed.
     */
    private void showPriceFixedWithDiscount(PriceCalculator calculator) throws Exception {
        boolean hasDiscount = calculator.isHasDiscount();
        Double price = calculator.getCost(new Date(), hasDiscount);
        showPriceTitleWithDiscount(calculator, true, true);
        priceTextView.setText(String.format(LocaleUtil.getCurrent(this.getContext()), "R$%.2f", price));
        priceOrMoreTextView.setVisibility(this.config.isFixedPrice() ? View.GONE : View.VISIBLE);
        estimationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Always the full cost, with the title's discount part left empty.
     */
    private void showPriceFixedWithoutDiscount(PriceCalculator calculator) throws Exception {
        Double price  = calculator.getCost(new Date(), false);
        showPriceTitleWithDiscount(calculator, true, false);
        priceTextView.setText(String.format(LocaleUtil.getCurrent(this.getContext()), "R$%.2f", price));
        priceOrMoreTextView.setVisibility(this.config.isFixedPrice() ? View.GONE : View.VISIBLE);
        estimationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Estimation modes always show the "or more" label and never use the fixed title.
     */
    private void showPriceEstimationWithDiscount(PriceCalculator calculator) throws Exception {
        boolean hasDiscount = calculator.isHasDiscount();
        Double price = calculator.getCost(new Date(), hasDiscount);
        showPriceTitleWithDiscount(calculator, false, true);
        priceTextView.setText(String.format(LocaleUtil.getCurrent(this.getContext()), "R$%.2f", price));
        priceOrMoreTextView.setVisibility(View.VISIBLE);
        estimationLayout.setVisibility(View.VISIBLE);
    }

    private void showPriceEstimationWithoutDiscount(PriceCalculator calculator) throws Exception {
        Double price  = calculator.getCost(new Date(), false);
        showPriceTitleWithDiscount(calculator, false, false);
        priceTextView.setText(String.format(LocaleUtil.getCurrent(this.getContext()), "R$%.2f", price));
        priceOrMoreTextView.setVisibility(View.VISIBLE);
        estimationLayout.setVisibility(View.VISIBLE);
    }

    private void showFavoritesDialog() {
        // Stamping the time here means a resume within five minutes does not recentre on the
        // device fix after a favorite has been chosen.
        PreferencesUtils.setLong(LOCATION_LAST_UPDATE_TIME_PREFS_KEY, new Date().getTime());

        final List<FavoriteAddress> listFavorite = new FavoriteAddressRepository().listWithPreLoaded();
        final FavoriteAddressAdapter adapter = new FavoriteAddressAdapter(getActivity(), R.layout.favorite_list_row, listFavorite);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.my_favorites);

         builder.setAdapter(adapter, (dialog, item) -> {
            // A negative index is ignored and the dialog stays open.
            if (item < 0 || listFavorite == null) {
                return;
            }

            dialog.dismiss();

            // The chosen favorite becomes the origin through setOrigin with the skip flag cleared,
            // and the map recentres on it.
            FavoriteAddress fav = listFavorite.get(item);
            origin = fav.getAddress();
            skipNextOriginChange = false;
            setOrigin(origin);
            LatLng newLatLng = new LatLng(origin.getLatitude(), origin.getLongitude());

            mapManager.showOrigin(newLatLng, true);

            // criando addressExtra e settando ao address do favorite
             Bundle addressExtra = new Bundle();
             // The favorite's name and reference are attached as extras after setOrigin. origin
             // and the favorite's address are the same object, so the extras can be seen through
             // origin.
             addressExtra.putSerializable("EXTRA_FAVORITE_ADDRESS_NAME", fav.getName());
             addressExtra.putSerializable("EXTRA_FAVORITE_ADDRESS_REFERENCE", fav.getReference());
             origin.setExtras(addressExtra);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Runs the server update in the background behind a progress dialog. A TRUE result calls
     * onSuccess; any other result, including null after an exception, shows a toast and calls
     * onError. Either callback may be null.
     */
    private void updateServersByLocation(final Address address, final Callback onSuccess, final Callback onError) {
        new ProgressDialogAsyncTask<Boolean>(getActivity(), getString(R.string.loading)) {
            @Override
            protected Boolean doInBackground() {
                try {
                    return new ServersByLocationService().update(address);
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                }

                return null;
            }

            @Override
            protected void onSuccess(Boolean result) {
                if (Boolean.TRUE.equals(result)) {
                    if (onSuccess != null) {
                        onSuccess.execute();
                    }
                } else {
                    Toast.makeText(this.activity, "Não foi obter servidores da localização.", Toast.LENGTH_SHORT).show();

                    if (onError != null) {
                        onError.execute();
                    }
                }
            }
        }.execute();
    }

    /**
     * Coordinates that cannot be parsed become 0. The destination is built only when both end
     * coordinates are present. The place names become the feature name and thoroughfare, so
     * reverse geocoding below replaces an end only when its name is empty; a named origin takes
     * just its city and state from it, which the call checks.
     */
    public void showCallTaxiLinkData() {
        origin = new Address(new Locale("pt", "BR"));
        origin.setLatitude(DoubleUtil.toDouble(callTaxiLinkData.startLatitude, 0d));
        origin.setLongitude(DoubleUtil.toDouble(callTaxiLinkData.startLongitude, 0d));
        origin.setFeatureName(callTaxiLinkData.startPlace);
        origin.setThoroughfare(callTaxiLinkData.startPlace);

        // Any earlier destination is dropped, so a link without end coordinates leaves none.
        destination = null;
        if (!StringUtils.isNullOrEmpty(callTaxiLinkData.endLatitude)
                && !StringUtils.isNullOrEmpty(callTaxiLinkData.endLongitude)) {
            destination = new Address(new Locale("pt", "BR"));
            destination.setLatitude(DoubleUtil.toDouble(callTaxiLinkData.endLatitude, 0d));
            destination.setLongitude(DoubleUtil.toDouble(callTaxiLinkData.endLongitude, 0d));
            destination.setFeatureName(callTaxiLinkData.endPlace);
            destination.setThoroughfare(callTaxiLinkData.endPlace);
        }

        new CallbackProgressDialogAsyncTask<>(getActivity(), getString(R.string.loading))
            .setDoInBackground(v -> {
                TaxifoneGeocoder geocoder = TaxifoneGeocoder.create(null, getActivity());

                List<Address> originAddresses = geocoder.findFromLocation(origin.getLatitude(), origin.getLongitude());
                if (!originAddresses.isEmpty() && StringUtils.isNullOrEmpty(origin.getFeatureName())) {
                    origin = originAddresses.get(0);
                } else if (!originAddresses.isEmpty()) {
                    origin.setSubAdminArea(originAddresses.get(0).getSubAdminArea());
                    origin.setAdminArea(originAddresses.get(0).getAdminArea());
                }

                if (destination != null && StringUtils.isNullOrEmpty(destination.getFeatureName())) {
                    List<Address> destinationAddresses = geocoder.findFromLocation(destination.getLatitude(), destination.getLongitude());
                    if (!destinationAddresses.isEmpty()) {
                        destination = destinationAddresses.get(0);
                    }
                }

                // The server-region update runs inline in this background step. A failure only
                // shows a toast, posted to the UI thread.
                if (getResources().getBoolean(R.bool.servers_by_location) && new ServersByLocationService().shouldUpdateServers(origin)) {
                    try {
                        new ServersByLocationService().update(origin);
                    } catch (Exception e) {
                        Log.e(TAG, "erro inesperado", e);

                        getActivity().runOnUiThread(() -> {
                            Toast.makeText(getActivity(), "Não foi obter servidores da localização.", Toast.LENGTH_SHORT).show();
                        });
                    }
                }

                return null;
            })
            .setOnComplete(voidResult -> {
                // Mirrors the display steps in setOrigin's callback without calling setOrigin,
                // which would clear callTaxiLinkData. An empty formatted origin disables the call
                // button.
                String originAddress = formatAddress(origin);
                callTaxiButton.setEnabled(!originAddress.isEmpty());
                if (!StringUtils.isNullOrEmpty(origin.getFeatureName())) {
                    setOriginTitleAndDescription(origin.getFeatureName(), originAddress);
                } else {
                    setOriginTitleAndDescription(originAddress, null);
                }

                if (!StringUtils.isNullOrEmpty(origin.getAdminArea())) {
                    TaxifoneClientApplication.setCurrentState(origin.getAdminArea());
                }

                if (destination == null) {
                    setDestinationTitleAndDescription(null, null);
                    estimationLayout.setVisibility(View.GONE);
                } else {
                    String destinationAddress = formatAddress(destination);
                    if (!StringUtils.isNullOrEmpty(destination.getFeatureName())) {
                        setDestinationTitleAndDescription(destination.getFeatureName(), destinationAddress);
                    } else {
                        setDestinationTitleAndDescription(destinationAddress, null);
                    }
                }

                LatLng newOriginLatLng = new LatLng(origin.getLatitude(), origin.getLongitude());
                if (destination == null) {
                    mapManager.showOrigin(newOriginLatLng, true);
                } else {
                    LatLng newDestinationLatLng = new LatLng(destination.getLatitude(), destination.getLongitude());
                    mapManager.showOriginAndDestination(newOriginLatLng, newDestinationLatLng);

                    try {
                        // The link's distance and time, plus a DummyPriceCalculator holding its
                        // estimates, stand in for a route calculation. The same calculator serves
                        // both car and motorcycle.
                        CalculateRideCostAsyncTask task = new CalculateRideCostAsyncTask(getActivity(), config);
                        task.setDistanceAndTime(callTaxiLinkData.distance, callTaxiLinkData.time);

                        DummyPriceCalculator dummyPriceCalculator = new DummyPriceCalculator();
                        dummyPriceCalculator.setCostMin(callTaxiLinkData.estimateMin);
                        task.setCarCalculator(dummyPriceCalculator);
                        task.setMotorcycleCalculator(dummyPriceCalculator);

                        // Both estimates produce a range; the minimum alone produces an estimate
                        // without discount; neither produces no direct display.
                        if (callTaxiLinkData.estimateMin != null && callTaxiLinkData.estimateMax != null) {
                            dummyPriceCalculator.setCostMax(callTaxiLinkData.estimateMax);
                            showPriceRange(dummyPriceCalculator);
                        } else if (callTaxiLinkData.estimateMin != null) {
                            showPriceEstimationWithoutDiscount(dummyPriceCalculator);
                        }

                        request.setRouteDistanceInKm(task.getDistanceAndTime().distanceInKm);
                        request.setRouteTimeInMinutes(task.getDistanceAndTime().timeInMinutes);
                        // showPrice then redraws the price through the config's rideCost mode, so
                        // that mode decides the final display, and both dialogs stay suppressed.
                        showPrice(task);
                        task.setShowEstimationDialog(false)
                                .setShowCityWithoutValuesDialog(false)
                                .setEstimationDialogTitle(priceTitleTextView.getText());
                        task.showDialogs();

                    } catch (Exception e) {
                        Log.e(TAG, "erro inesperado", e);
                    }
                }

                return null;
            })
            .execute();
    }

    public void setOrigin(Address newOrigin) {
        // Only onCreate sets this flag, when a stored ride link is loaded. It skips one call, so
        // the map's first centring does not replace the linked origin; an origin the user picks
        // clears it first.
        if (skipNextOriginChange) {
            skipNextOriginChange = false;
            return;
        }

        // Any origin that is applied drops the ride link data.
        callTaxiLinkData = null;
        origin = newOrigin;

        // These display steps run after any server update. setOrigin passes this callback for both
        // success and failure, so the labels and map update either way. The fare is recomputed
        // only when there is a destination and the config asks for it, with no dialogs.
        Callback callback = () -> {
            String originAddress = formatAddress(origin);
            callTaxiButton.setEnabled(!originAddress.isEmpty());
            if (!StringUtils.isNullOrEmpty(origin.getFeatureName())) {
                setOriginTitleAndDescription(origin.getFeatureName(), originAddress);
            } else {
                setOriginTitleAndDescription(originAddress, null);
            }

            if (!StringUtils.isNullOrEmpty(origin.getAdminArea())) {
                TaxifoneClientApplication.setCurrentState(origin.getAdminArea());
            }

            LatLng newOriginLatLng = new LatLng(origin.getLatitude(), origin.getLongitude());
            if (destination == null) {
                mapManager.showOrigin(newOriginLatLng, true);
            } else {
                LatLng newDestinationLatLng = new LatLng(destination.getLatitude(), destination.getLongitude());
                mapManager.showOriginAndDestination(newOriginLatLng, newDestinationLatLng);

                if (config.isCalcularValorCorrida()) {
                    calculateAndChangeRideCost(false, false);
                }
            }
        };

        // The server check runs only when the servers_by_location resource is on.
        if (getResources().getBoolean(R.bool.servers_by_location)) {
            if (new ServersByLocationService().shouldUpdateServers(origin)) {
                updateServersByLocation(newOrigin, callback, callback);
            } else {
                callback.execute();
            }
        } else {
            callback.execute();
        }
    }

    private void setDestination(Address newDestination) {
        // Clearing or changing the destination also drops the ride link data.
        callTaxiLinkData = null;
        destination = newDestination;
        // Null clears the row, hides the estimate and shows the origin alone.
        if (destination == null) {
            setDestinationTitleAndDescription(null, null);
            estimationLayout.setVisibility(View.GONE);

            if (origin != null) {
                LatLng newOriginLatLng = new LatLng(origin.getLatitude(), origin.getLongitude());
                mapManager.showOrigin(newOriginLatLng, true);
            }
        } else {
            String destinationAddress = formatAddress(destination);
            if (!StringUtils.isNullOrEmpty(destination.getFeatureName())) {
                setDestinationTitleAndDescription(destination.getFeatureName(), destinationAddress);
            } else {
                setDestinationTitleAndDescription(destinationAddress, null);
            }

            // Without an origin yet, setOrigin shows both and prices the ride once one is set.
            if (origin != null) {
                LatLng newOriginLatLng = new LatLng(origin.getLatitude(), origin.getLongitude());
                LatLng newDestinationLatLng = new LatLng(destination.getLatitude(), destination.getLongitude());
                mapManager.showOriginAndDestination(newOriginLatLng, newDestinationLatLng);

                // Pricing here allows the city-without-values dialog but not the estimate dialog.
                if (config.isCalcularValorCorrida()) {
                    calculateAndChangeRideCost(false, true);
                }
            }
        }
    }

    /**
     * Uses the feature name if there is one. Otherwise it joins the thoroughfare and any non-empty
     * number with a comma, as in "Rua A, 10". In the remaining cases the result is an empty
     * string. An exception is logged, and the result built so far is returned.
     */
    private String formatAddress(Address address) {
        String result = "";

        try {
            if (!StringUtils.isNullOrEmpty(address.getFeatureName())) {
                result = address.getFeatureName();
            } else if (!StringUtils.isNullOrEmpty(address.getThoroughfare())) {
                List<String> streetParts = new ArrayList<>();
                streetParts.add(address.getThoroughfare());
                if (!StringUtils.isNullOrEmpty(address.getSubThoroughfare())) {
                    streetParts.add(address.getSubThoroughfare());
                }

                result = TextUtils.join(", ", streetParts);
            } else if (address.getThoroughfare() != null && address.getSubThoroughfare() == null) {
                result = address.getThoroughfare();
            }
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // limpar location
        if (locationManager != null) {
            try {
                // remover listener
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                Log.e(LogUtil.getTag(getClass()), "erro ao obter localização", e);
            }
        }
    }

    /**
     * Picks between the network and GPS fixes with GPSUtils.isBetterLocation. When a fix exists,
     * it stamps the current time and updates the static lastLatLng. Returns null when neither
     * provider has produced a fix.
     */
    public LatLng getLocation() {
        LatLng location;

        Location bestLocation = GPSUtils.isBetterLocation(networkLocation, gpsLocation) ? networkLocation : gpsLocation;

        if (bestLocation != null) {
            PreferencesUtils.setLong(LOCATION_LAST_UPDATE_TIME_PREFS_KEY, new Date().getTime());

            lastLatLng = new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude());
            location = lastLatLng;
        } else {
            location = null;
        }

        return location;
    }

    /**
     * Registers this fragment for updates every 5 seconds or 5 metres from each enabled provider,
     * network first, then seeds the per-provider fixes from the last known locations, which may be
     * null. canGetLocation only becomes true here. The retries call this again to refresh the
     * seeded fixes, and any exception, including a missing permission, is logged.
     */
    private void setUpLocationManager() {
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSEnabled || isNetworkEnabled) {
                this.canGetLocation = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {

                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                    if (locationManager != null) {
                        networkLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {

                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        gpsLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            }

        } catch (SecurityException e) {
            Log.e(LogUtil.getTag(getClass()), "erro ao obter localização", e);
        } catch (Exception e) {
            Log.e(LogUtil.getTag(getClass()), "erro ao obter localização", e);
        }
    }

    /**
     * Yes opens the location settings and sets didGoToGpsSettings, so onStart retries location. No
     * cancels the dialog. The showing flag is set once show() returns and is cleared by either
     * button.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialogBuilder.setTitle(getResources().getString(R.string.gps_config));

        // Setting Dialog Message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.enable_gps));

        // On pressing Settings button
        alertDialogBuilder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);

                isShowingGpsSettingsDialog = false;
                didGoToGpsSettings = true;
            }
        });

        // on pressing cancel button
        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                isShowingGpsSettingsDialog = false;
                didDismissGpsSettingsDialog = true;
            }
        });

        // Showing Alert Message
        alertDialogBuilder.show();

        isShowingGpsSettingsDialog = true;
    }

    /**
     * Replaces an open dialog before showing a new one; this must run on the main thread.
     */
    private void showLoadingProgressDialogFromUIThread() {
        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            dismissLoadingProgressDialogFromUIThread();
        }

        loadingProgressDialog = new ProgressDialog(getContext(), 0);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setTitle(R.string.wait);
        loadingProgressDialog.setMessage(getResources().getString(R.string.loading));
        loadingProgressDialog.show();
    }

    /**
     * Errors during dismissal are logged. The field is cleared only after a successful dismiss.
     */
    private void dismissLoadingProgressDialogFromUIThread() {
        try {
            if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "erro ao fechar ProgressDialog", e);
        }
    }

    /**
     * Can be called from any thread, because the dialog work is posted to the main looper and runs
     * there later.
     */
    private void showLoadingProgressDialog() {

        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(() -> showLoadingProgressDialogFromUIThread());
    }

    private void dismissLoadingProgressDialog() {

        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(() -> dismissLoadingProgressDialogFromUIThread());
    }

    /**
     * Returns the last fix recorded by getLocation in any instance, or null before the first fix.
     */
    public static LatLng getLastLatLng() {
        return lastLatLng;
    }
}
