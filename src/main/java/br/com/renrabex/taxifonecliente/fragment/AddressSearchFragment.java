/*
 * Lets the user pick an address in one of two modes: a text search over street, number and city
 * fields, or a preset Foursquare query with the fields hidden. The arguments that newInstance
 * stores are read back in onCreateView, which wires the list and search button and may start an
 * initial Foursquare search near baseLatLng. Both background tasks replace the shared addressList
 * and call showItems, so the list shows whichever result set was assigned last. Tapping a row
 * reverse-geocodes its coordinates to fill in the area fields, checks the address with
 * AddressService, and, if it is valid, returns it to the hosting activity with RESULT_OK.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.service.FoursquareService;
import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;
import br.com.renrabex.taxifonecliente.util.BrazilUtils;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.UiUtils;
import br.com.renrabex.taxifonecliente.view.MapFragment;
import br.com.renrabex.taxifonecliente.view.adapter.SimpleAddressAdapter;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddressSearchFragment extends Fragment {

	private static final String TAG = "AddressSearchFragment";
	
	/**
	 * Argument keys. Each value is optional and is stored only when non-null, so containsKey tells
	 * a missing value from a given one.
	 */
	private static final String ARG_BASE_ADDRESS = "ARG_BASE_ADDRESS";
	private static final String ARG_BASE_LATLNG = "ARG_BASE_LATLNG";
	private static final String ARG_FOURSQUARE_FILTER_BY_STATE = "ARG_FOURSQUARE_FILTER_BY_STATE";
	private static final String ARG_FOURSQUARE_QUERY = "ARG_FOURSQUARE_QUERY";

	/**
	 * Stays null unless the argument was given; a null value disables the initial Foursquare
	 * search, and the value is also handed to the geocoder.
	 */
	private LatLng baseLatLng;
	/**
	 * A null or empty value selects text-search mode; any other value selects preset mode.
	 */
	private String foursquareQuery;
	
	private LinearLayout searchFieldsLayout;
	private EditText addressEditText;
	private EditText numberEditText;
	private EditText cityEditText;
	private ProgressBar progressBar;
	private ListView listView;
	private TaxifoneGeocoder geocoder;
	/**
	 * Reassigned as a whole by the background tasks rather than appended to.
	 */
	private List<Address> addressList = new ArrayList<Address>();
	
	/**
	 * The filter flag is a boxed Boolean so that null can mean "not given"; in that case no state
	 * filter is applied.
	 */
	public static AddressSearchFragment newInstance(
			Address baseAddress, LatLng baseLatLng, String fourSquareQuery, Boolean fourSquareFilterByState) {
		AddressSearchFragment fragment = new AddressSearchFragment();
		Bundle args = new Bundle();
		
		if (baseAddress != null)
			args.putParcelable(ARG_BASE_ADDRESS, baseAddress);
		
		if (baseLatLng != null)
			args.putParcelable(ARG_BASE_LATLNG, baseLatLng);
		
		if (fourSquareQuery != null)
			args.putString(ARG_FOURSQUARE_QUERY, fourSquareQuery);
		
		if (fourSquareFilterByState != null)
			args.putBoolean(ARG_FOURSQUARE_FILTER_BY_STATE, fourSquareFilterByState);
		
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)  {
		View view = inflater.inflate(R.layout.address_search_fragment, container, false);
		searchFieldsLayout = (LinearLayout)view.findViewById(R.id.searchFieldsLayout);
		
		addressEditText = (EditText)view.findViewById(R.id.addressEditText);
		numberEditText = (EditText)view.findViewById(R.id.numberEditText);
		cityEditText = (EditText)view.findViewById(R.id.cityEditText);
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		// Hidden until one of the search tasks starts.
		progressBar.setVisibility(View.GONE);
		
		listView = (ListView)view.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The timestamp is written before the lookup starts, so it is updated even if the
				// lookup later fails.
				PreferencesUtils.setLong(MapFragment.LOCATION_LAST_UPDATE_TIME_PREFS_KEY, new Date().getTime());
				
				// This is the adapter's own Address object; onSuccess changes it in place and
				// returns it to the caller.
				final Address selectedAddress = (Address) parent.getItemAtPosition(position);
				new ProgressDialogAsyncTask<Address>(getActivity(), "Carregando...") {
					protected Address doInBackground() {
						// A fresh geocoder is built here because the geocoder field is only
						// created in text mode.
						TaxifoneGeocoder geocoder = TaxifoneGeocoder.create(baseLatLng, getActivity());
						List<Address> addresses = geocoder.findFromLocation(selectedAddress.getLatitude(), selectedAddress.getLongitude());
						// Only the first reverse-geocoded match is used.
						return addresses.get(0);
					}
					protected void onSuccess(Address address) {
						// Only the area-level fields are copied; street, number and coordinates
						// come from the search result itself.
						selectedAddress.setSubLocality(address.getSubLocality());
						selectedAddress.setSubAdminArea(address.getSubAdminArea());
						selectedAddress.setAdminArea(address.getAdminArea());
						selectedAddress.setPostalCode(address.getPostalCode());
						
						// Validation runs after the merge, so it sees the reverse-geocoded fields.
						// On failure the screen stays open and the user can pick another row.
						if (!AddressService.isOriginOrDestinationValid(selectedAddress)) {
							Toast.makeText(getContext(), R.string.address_details_error, Toast.LENGTH_SHORT)
								.show();
						}
						else {
							Intent intent = new Intent();
							intent.putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, selectedAddress);
							// The caller reads the address from EXTRA_OUT_ADDRESS. finish closes
							// the search screen only on this path.
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
						}
					}
					protected void onError() {
						Toast.makeText(activity, "N\u00E3o foi poss\u00EDvel obter endere\u00E7o.", Toast.LENGTH_SHORT).show();
					}
				}.execute();
			}
		});
		
		// Read before the geocoder is created and before the Foursquare check, both of which
		// depend on it.
		if (getArguments().containsKey(ARG_BASE_LATLNG))
			baseLatLng = getArguments().getParcelable(ARG_BASE_LATLNG);
		
		foursquareQuery = getArguments().getString(ARG_FOURSQUARE_QUERY);
		
		// Busca por texto
		
		if (StringUtils.isNullOrEmpty(foursquareQuery)) {
			Address baseAddress = null;

			if (getArguments().containsKey(ARG_BASE_ADDRESS))
				baseAddress = getArguments().getParcelable(ARG_BASE_ADDRESS);

			if (baseAddress != null) {
				// Prefills the fields from the base address: street, house number, and sub-admin
				// area used as the city.
				addressEditText.setText(baseAddress.getThoroughfare());
				numberEditText.setText(baseAddress.getSubThoroughfare());
				cityEditText.setText(baseAddress.getSubAdminArea());
			}

			geocoder = TaxifoneGeocoder.create(baseLatLng, getActivity());

			view.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View clickedView) {
					UiUtils.hideKeyboard(getActivity());

					// Only non-empty fields are joined, with ", ". For example, "Av. A", an empty
					// number and "Town" give "Av. A, Town".
					List<String> addressParts = new ArrayList<String>();

					if (!addressEditText.getText().toString().isEmpty()) {
						addressParts.add(addressEditText.getText().toString());
					}

					if (!numberEditText.getText().toString().isEmpty()) {
						addressParts.add(numberEditText.getText().toString());
					}

					if (!cityEditText.getText().toString().isEmpty()) {
						addressParts.add(cityEditText.getText().toString());
					}

					String searchText = TextUtils.join(", ", addressParts);

					// If all three fields are empty the joined text is empty and no search starts.
					if (!searchText.isEmpty()) {
						new AddressSearchAsyncTask().execute(searchText);
					}
				}
			});
		}
		// Busca predefinida
		else {
			// Preset mode: the input fields are hidden, and only Foursquare results ever fill the
			// list.
			searchFieldsLayout.setVisibility(View.GONE);
		}

		// Busca inicial
		
		ConfigResponse config = Preferences.getConfigResponse();

		// Runs in both modes when a base point exists and a Foursquare client id is configured. In
		// text mode the query passed along is null or empty.
		if (baseLatLng != null && !StringUtils.isNullOrEmpty(config.getFoursquareClientId()))
			new FoursquareSearchAsyncTask().execute();

		return view;
	}

	/**
	 * Builds a new adapter over the current addressList each time. It is called from
	 * onPostExecute, which runs on the UI thread.
	 */
	public void showItems() {
		SimpleAddressAdapter adapter = new SimpleAddressAdapter(getActivity(), addressList);
		listView.setAdapter(adapter);
	}

	/**
	 * Geocodes the joined search text, asking for up to 30 results, with the progress bar shown
	 * while it runs.
	 */
	class AddressSearchAsyncTask extends AsyncTask<String, Void, Void> {
		private final Integer SEARCH_RESULTS = 30;

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			// Assigned on the background thread and read by showItems after onPostExecute.
			addressList = geocoder.findFromLocationNameAndSort(params[0], SEARCH_RESULTS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled())
				return;

			progressBar.setVisibility(View.GONE);
			showItems();
		}
	}

	/**
	 * Queries Foursquare around baseLatLng with the preset query and an optional state code
	 * filter, asking for up to 30 results.
	 */
	class FoursquareSearchAsyncTask extends AsyncTask<Void, Void, Void> {
		private final Integer SEARCH_RESULTS = 30;

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Stays null unless the filter flag is true and the base address has an admin area.
			// That area is trimmed and converted with BrazilUtils.stateNameToCode. A null admin
			// area leaves the filter null.
			String foursquareFilterByState = null;

			if (getArguments().containsKey(ARG_FOURSQUARE_FILTER_BY_STATE)) {
				Boolean foursquareFilterByStateBoolean = getArguments().getBoolean(ARG_FOURSQUARE_FILTER_BY_STATE);

				if (foursquareFilterByStateBoolean != null && foursquareFilterByStateBoolean) {
					Address baseAddress = null;
					
					if (getArguments().containsKey(ARG_BASE_ADDRESS))
						baseAddress = getArguments().getParcelable(ARG_BASE_ADDRESS);
					
					if (baseAddress != null) {
						String state = baseAddress.getAdminArea();
						
						if (state != null)
							foursquareFilterByState = BrazilUtils.stateNameToCode(state.trim());
						else
							foursquareFilterByState = state;
					}
				}
			}

			FoursquareService service = new FoursquareService();

			// baseLatLng is non-null here because onCreateView only starts this task after
			// checking it.
			addressList = service.search(
				baseLatLng.latitude, baseLatLng.longitude, foursquareQuery, foursquareFilterByState, true);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled())
				return;
			
			progressBar.setVisibility(View.GONE);
			showItems();
		}
	}
}
