/*
 * Runs the address search screen: text typed into a field drives place autocomplete, and when
 * configured the list first shows Foursquare venues near a base location. isPlaceOldApiActive
 * decides once which autocomplete backend is used; that choice picks the adapter and whether a
 * Play services GoogleApiClient is built, connected in onStart and disconnected in onStop. Picking
 * a row resolves it to a full Address by one of three paths: AddressDetailsAsyncTask for venues,
 * the GeoDataApi callback into onPlaceSelected, or PlaceDetailsAsyncTask. Each path validates the
 * address and, if it is valid, finishes the activity with it as EXTRA_OUT_ADDRESS. The task
 * classes read the package-private fields, so those fields are set in onCreate and onCreateView
 * before any row can be clicked.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.adapter.CustomPlaceAutocompleteAdapter;
import br.com.renrabex.taxifonecliente.adapter.OriginalPlaceAutocompleteAdapter;
import br.com.renrabex.taxifonecliente.adapter.PlaceAutocompleteAdapter;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.service.FoursquareService;
import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;
import br.com.renrabex.taxifonecliente.util.BrazilUtils;
import br.com.renrabex.taxifonecliente.util.LangUtil;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.UiUtils;
import br.com.renrabex.taxifonecliente.view.MapFragment;
import br.com.renrabex.taxifonecliente.view.adapter.SimpleAddressAdapter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddressPlaceSearchFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = AddressPlaceSearchFragment.class.getSimpleName();
    private static final String ARG_BASE_ADDRESS = "ARG_BASE_ADDRESS";
    private static final String ARG_BASE_LATLNG = "ARG_BASE_LATLNG";
    private static final String ARG_FOURSQUARE_FILTER_BY_STATE = "ARG_FOURSQUARE_FILTER_BY_STATE";
    private static final String ARG_FOURSQUARE_QUERY = "ARG_FOURSQUARE_QUERY";


    /**
     * Used in {@link AddressDetailsAsyncTask}
     */
    LatLng baseLatLng;
    /**
     * Loaded in onCreate. It is read by isPlaceOldApiActive for the autocomplete key list, by the
     * Foursquare check in onCreateView, and by PlaceDetailsAsyncTask.
     */
    ConfigResponse config;
    EditText addressEditText;
    /**
     * GoogleApiClient wraps our service connection
     */
    private GoogleApiClient mGoogleApiClient;
    private LinearLayout searchFieldsLayout;
    private ListView listView;
    private String foursquareQuery;
    /**
     * True while the list shows Foursquare venues instead of autocomplete predictions. It decides
     * how a row click is resolved and is cleared by the first resumed edit of the search text.
     */
    private boolean isShowingFoursquareResults;
    /**
     * Venues from the last Foursquare search. Row positions index into this list because the venue
     * adapter is built from it.
     */
    private List<Address> addressList = new ArrayList<>();
    /**
     * Null means not computed yet. After the first call the value stays fixed for the fragment's
     * lifetime, so the client and adapter choice stay consistent.
     */
    private Boolean cachedIsPlaceOldApiActive = null;
    PlaceAutocompleteAdapter mAdapter;
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(@NonNull PlaceBuffer places) {
            // The failure and success paths both release the buffer. On success the place is
            // frozen first so its data stays usable after release.
            if (!places.getStatus().isSuccess()) {
                Log.e(TAG, "Place query did not complete. Error: " +
                        places.getStatus().toString());
                places.release();
                return;
            }
            final Place place = places.get(0);
            onPlaceSelected(place.freeze());
            places.release();
        }
    };

    /**
     * Only non-null values are stored, so later containsKey checks can tell an absent argument
     * from a supplied one. The bundle itself is always set, which lets onCreate and onCreateView
     * call getArguments without a null check.
     */
    public static AddressPlaceSearchFragment newInstance(
            Address baseAddress, LatLng baseLatLng, String foursquareQuery, Boolean foursquareFilterByState) {
        AddressPlaceSearchFragment addressPlaceSearchFragment = new AddressPlaceSearchFragment();
        Bundle args = new Bundle();
        if (baseAddress != null) {
            args.putParcelable(ARG_BASE_ADDRESS, baseAddress);
        }
        if (baseLatLng != null) {
            args.putParcelable(ARG_BASE_LATLNG, baseLatLng);
        }
        if (foursquareQuery != null) {
            args.putString(ARG_FOURSQUARE_QUERY, foursquareQuery);
        }
        if (foursquareFilterByState != null) {
            args.putBoolean(ARG_FOURSQUARE_FILTER_BY_STATE, foursquareFilterByState);
        }
        addressPlaceSearchFragment.setArguments(args);
        return addressPlaceSearchFragment;
    }

    private boolean isPlaceOldApiActive() {
        if (cachedIsPlaceOldApiActive == null) {
            boolean placeOldApiActive = getResources().getBoolean(R.bool.place_old_api_active);
            // Reads config, so this must not run before onCreate has loaded it. The old API is
            // chosen only when the resource flag is on and at least one autocomplete key exists.
            boolean placeAutocompleteKeyListEmpty = config.getPlaceAutocompleteKeyList().isEmpty();
            cachedIsPlaceOldApiActive = placeOldApiActive && !placeAutocompleteKeyListEmpty;
        }
        return cachedIsPlaceOldApiActive;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = Preferences.getConfigResponse();
        foursquareQuery = getArguments().getString(ARG_FOURSQUARE_QUERY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_place_search_fragment, container, false);
        searchFieldsLayout = view.findViewById(R.id.searchFieldsLayout);
        addressEditText = view.findViewById(R.id.addressEditText);
        listView = view.findViewById(R.id.listView);
        LatLngBounds latLngBounds = null;
        // baseLatLng must be read here, before the bounds and the custom adapter below are built,
        // because both use it.
        if (getArguments().containsKey(ARG_BASE_LATLNG)) {
            baseLatLng = getArguments().getParcelable(ARG_BASE_LATLNG);
        }
        if (isPlaceOldApiActive()) {
            // The client is created before the adapter because the old-API adapter takes it as a
            // constructor argument.
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(Places.GEO_DATA_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        if (baseLatLng != null) {
            // Autocomplete is biased to a box reaching 50 000 m from the base point in each
            // direction. Without a base point the old-API adapter gets null bounds.
            double[] boundingBox = getBoundingBox(
                    baseLatLng.latitude, baseLatLng.longitude, 50_000);
            LatLng southwest = new LatLng(boundingBox[0], boundingBox[1]);
            LatLng northeast = new LatLng(boundingBox[2], boundingBox[3]);
            latLngBounds = new LatLngBounds(southwest, northeast);
        }
        if (isPlaceOldApiActive()) {
            mAdapter = new OriginalPlaceAutocompleteAdapter(getActivity(), mGoogleApiClient,
                    latLngBounds, null);
        } else {
            mAdapter = new CustomPlaceAutocompleteAdapter(getActivity(), baseLatLng, 50_000, null);
        }
        Toast myToast = new Toast(getContext());
        myToast.setGravity(Gravity.BOTTOM, 0, 250);
        myToast.setDuration(Toast.LENGTH_LONG);
        inflater.inflate(R.layout.address_search_activity, container, false);
        Boolean[] isOpeningGooglePlaces = {false};
        addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set from code during onCreateView, such as the prefilled base address,
                // arrives before the fragment is resumed and is ignored here. The initial filter
                // is run explicitly at the end of onCreateView instead.
                if (!AddressPlaceSearchFragment.this.isResumed()) {
                    return;
                }
                // Any typing leaves Foursquare mode and puts the autocomplete adapter back on the
                // list, so row clicks then resolve predictions.
                if (isShowingFoursquareResults) {
                    isShowingFoursquareResults = false;
                    listView.setTextFilterEnabled(true);
                }
                listView.setAdapter(mAdapter);
                mAdapter.getFilter().filter(s.toString());
                // Counts one autocomplete request per filtered edit; onPause adds the total to the
                // application-wide count.
                placeAutocompleteCallCount++;
            }
        });
        view.findViewById(R.id.clearButton).setOnClickListener((v) -> addressEditText.setText(""));
        // The position refers to whichever adapter is currently on the list, so the branch taken
        // must match isShowingFoursquareResults.
        listView.setOnItemClickListener((parent, _view, position, id) -> {
            UiUtils.hideKeyboard(getActivity());
            if (isShowingFoursquareResults) {
                // Stores the selection time under the map's last-location-update key.
                // onPlaceSelected does the same for the old-API path.
                PreferencesUtils.setLong(MapFragment.LOCATION_LAST_UPDATE_TIME_PREFS_KEY, new Date().getTime());
                Address selectedAddress = addressList.get(position);
                new AddressDetailsAsyncTask(this, getActivity(), "Carregando...", selectedAddress).execute();
            } else {
                final AutocompletePrediction item = mAdapter.getItem(position);
                final String placeId = item.getPlaceId();
                // With the old API, the place is fetched through the connected client and
                // mUpdatePlaceDetailsCallback passes it to onPlaceSelected. Otherwise
                // PlaceDetailsAsyncTask looks it up by id using a configured key.
                if (isPlaceOldApiActive()) {
                    PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                            .getPlaceById(mGoogleApiClient, placeId);
                    placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
                } else {
                    new PlaceDetailsAsyncTask(this, getActivity(), "Carregando...", placeId, item, position)
                            .execute();
                }
            }
        });
        // With no Foursquare query the field is prefilled from the base address. For example,
        // thoroughfare "Main St" and sub-thoroughfare "45" give "Main St, 45" with the cursor at
        // the end. With a query the search fields are hidden entirely.
        if (StringUtils.isNullOrEmpty(foursquareQuery)) {
            Address baseAddress = null;
            if (getArguments().containsKey(ARG_BASE_ADDRESS)) {
                baseAddress = getArguments().getParcelable(ARG_BASE_ADDRESS);
            }
            if (baseAddress != null) {
                String streetAddress = baseAddress.getThoroughfare();
                if (!StringUtils.isNullOrEmpty(streetAddress)) {
                    if (!StringUtils.isNullOrEmpty(baseAddress.getSubThoroughfare())) {
                        streetAddress += ", " + baseAddress.getSubThoroughfare();
                    }
                    addressEditText.setText(streetAddress);
                    addressEditText.setSelection(streetAddress.length());
                }
            }
        } else {
            searchFieldsLayout.setVisibility(View.GONE);
        }
        // Foursquare
        if (baseLatLng != null && !StringUtils.isNullOrEmpty(config.getFoursquareClientId())) {
            isShowingFoursquareResults = true;
            new FoursquareSearchAsyncTask(getActivity()).execute();
        } else {
            listView.setAdapter(mAdapter);
            listView.setTextFilterEnabled(true);
            mAdapter.getFilter().filter(addressEditText.getText());
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connect here and disconnect in onStop are guarded by the same cached flag that decided
        // whether the client was built, so they only run when it exists.
        if (isPlaceOldApiActive()) {
            mGoogleApiClient.connect();
        }
    }

    private int placeAutocompleteCallCount;

    @Override
    public void onResume() {
        super.onResume();
        // Each resumed session counts from zero and adds its count to the application-wide total
        // once, when paused, so no request is counted twice.
        placeAutocompleteCallCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        TaxifoneClientApplication.State.placeAutocompleteCalls += placeAutocompleteCallCount;
    }

    /**
     * Called when the connection to Google Play services fails.
     *
     * @param connectionResult can be inspected to determine the cause of the failure
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "falha na conexão: " + connectionResult);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isPlaceOldApiActive()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Turns a Play services Place into an Address off the main thread. Without a reverse-geocode
     * key it reverse-geocodes the place's coordinates and takes the first match. With a key it
     * looks the place up by id and uses the place name as the feature name when it differs from
     * the thoroughfare. Any exception is logged and leaves address null; onSuccess then builds an
     * Address straight from the place's name, address text and coordinates.
     */
    private void onPlaceSelected(final Place place) {
        new ProgressDialogAsyncTask<Address>(getActivity(), "Carregando...") {
            @Override
            protected Address doInBackground() {
                Address address = null;
                try {
                    String reverseGeocodeKey = getString(R.string.places_reverse_geocode_key);
                    if (StringUtils.isNullOrEmpty(reverseGeocodeKey)) {
                        List<Address> fromLocation = TaxifoneGeocoder
                                .create(null, getActivity())
                                .findFromLocation(
                                        place.getLatLng().latitude,
                                        place.getLatLng().longitude
                                );
                        if (!fromLocation.isEmpty()) {
                            address = fromLocation.get(0);
                        }
                    } else {
                        TaxifoneGeocoder geocoder = TaxifoneGeocoder.create(
                                reverseGeocodeKey, place.getLatLng(), getActivity());
                        address = geocoder.findFromPlaceId(place.getId());
                        if (!LangUtil.valueOrElse(place.getName(), "").equals(address.getThoroughfare())) {
                            address.setFeatureName(place.getName().toString());
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "erro inesperado", e);
                }
                return address;
            }

            @Override
            protected void onSuccess(Address address) {
                if (address == null) { // Fallback
                    address = new Address(Locale.getDefault());
                    String name = place.getName().toString();
                    if (!StringUtils.isNullOrEmpty(name)) {
                        address.setFeatureName(name);
                    }
                    address.setThoroughfare(place.getAddress().toString());
                    address.setLatitude(place.getLatLng().latitude);
                    address.setLongitude(place.getLatLng().longitude);
                }
                PreferencesUtils.setLong(MapFragment.LOCATION_LAST_UPDATE_TIME_PREFS_KEY, new Date().getTime());
                if (!AddressService.isOriginOrDestinationValid(address)) {
                    Toast.makeText(AddressPlaceSearchFragment.this.getContext(),
                            R.string.address_details_error, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, address);
                    // The activity may already be gone when the task finishes; in that case
                    // setting the result and finishing are skipped.
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        }.execute();
    }

    class FoursquareSearchAsyncTask extends ProgressDialogAsyncTask<Void> {
        private final Integer SEARCH_RESULTS = 30;

        public FoursquareSearchAsyncTask(Activity activity) {
            super(activity, "Carregando...");
        }

        @Override
        protected Void doInBackground() {
            String state = null;
            // Resolves to false when the argument was never supplied, because the null from the
            // absent case is not Boolean.TRUE.
            Boolean isFilterByState = Boolean.TRUE.equals(getArguments().containsKey(ARG_FOURSQUARE_FILTER_BY_STATE)
                    ? getArguments().getBoolean(ARG_FOURSQUARE_FILTER_BY_STATE) : null);
            if (isFilterByState) {
                Address baseAddress = null;
                if (getArguments().containsKey(ARG_BASE_ADDRESS)) {
                    baseAddress = getArguments().getParcelable(ARG_BASE_ADDRESS);
                }
                // Filtering by state uses the base address argument. Its admin area name is
                // converted to a state code; a missing address or admin area means no state filter.
                state = baseAddress == null ? null : baseAddress.getAdminArea();
                if (state != null) {
                    state = BrazilUtils.stateNameToCode(state.trim());
                }
            }
            // addressList is replaced here on the background thread. The list reads it only after
            // onSuccess wires a new adapter to it.
            addressList = new FoursquareService()
                    .search(baseLatLng.latitude, baseLatLng.longitude, foursquareQuery, state, true);
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) {
            // A cancelled search leaves the previous list adapter in place.
            if (isCancelled()) {
                return;
            }
            SimpleAddressAdapter adapter = new SimpleAddressAdapter(getActivity(), addressList);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Returns {minLat, minLng, maxLat, maxLng} around a point. For 50 000 m at latitude -23.55,
     * the latitude half-width is 50 / 110.574235 ≈ 0.4522 degrees. cos(-23.55°) ≈ 0.9167 gives
     * about 101.36 km per degree of longitude, so the longitude half-width is about 0.4933
     * degrees. The longitude span grows as latitude nears ±90, because the cosine approaches zero.
     */
    private double[] getBoundingBox(double latitude, double longitude, int boundingDistanceMeters) {
        // Kilometers per degree of latitude and of longitude at this latitude.
        double distmtrslat = 110.574235;
        double distmtrslon = 110.572833 * Math.cos(Math.toRadians(latitude));

        double distanceLatitude = (boundingDistanceMeters / 1000.0) / distmtrslat;
        double distanceLongitude = ((boundingDistanceMeters / 1000.0) / distmtrslon);

        double minLatitude = latitude - distanceLatitude;
        double minLongitude = longitude - distanceLongitude;
        double maxLatitude = latitude + distanceLatitude;
        double maxLongitude = longitude + distanceLongitude;

        return new double[]{minLatitude, minLongitude, maxLatitude, maxLongitude};
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Re-runs the filter with the current text once the client is connected, so predictions
        // are requested when the client can serve them.
        mAdapter.getFilter().filter(addressEditText.getText().toString());
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "conexão suspensa");
    }

}
