/*
 * Lists the saved favorite addresses, preloaded ones included, and returns the tapped one to the
 * hosting activity as the address result with RESULT_OK. Before returning, the favorite's name and
 * reference are attached to the Address as an extras bundle under fixed string keys, which the
 * receiver must read by those same keys.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.model.FavoriteAddress;
import br.com.renrabex.taxifonecliente.repository.FavoriteAddressRepository;
import br.com.renrabex.taxifonecliente.view.MapFragment;
import br.com.renrabex.taxifonecliente.view.adapter.FavoriteAddressAdapter;

import java.util.Date;
import java.util.List;

public class FavoriteListFragment extends Fragment {

	private static final String TAG = "FavoriteListFragment";

	private ListView listView;
	/**
	 * The same list object the adapter shows, so a click position indexes it directly.
	 */
	private List<FavoriteAddress> favoriteAddressList;
	
	public static FavoriteListFragment newInstance() {
		return new FavoriteListFragment();
	}
	
	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)  {
		View view = inflater.inflate(R.layout.favorite_list_fragment, container, false);
		listView = (ListView)view.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Writes the same map timestamp key as the address search, before the result is
				// returned.
				PreferencesUtils.setLong(MapFragment.LOCATION_LAST_UPDATE_TIME_PREFS_KEY, new Date().getTime());
				
				FavoriteAddress favoriteAddress = favoriteAddressList.get(position);
				Address address = favoriteAddress.getAddress();
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("EXTRA_FAVORITE_ADDRESS_NAME", favoriteAddress.getName());
				bundle.putSerializable("EXTRA_FAVORITE_ADDRESS_REFERENCE", favoriteAddress.getReference());
				// setExtras replaces any extras the Address already carried with this bundle.
				address.setExtras(bundle);
				
				Intent intent = new Intent();
				intent.putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, address);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});

		FavoriteAddressRepository repository = new FavoriteAddressRepository();
		// Loaded once per view creation; the list is not refreshed while the screen is open.
		favoriteAddressList = repository.listWithPreLoaded();
		FavoriteAddressAdapter favoriteAdapter =
				new FavoriteAddressAdapter(getActivity(), R.layout.favorite_list_row, favoriteAddressList);
		listView.setAdapter(favoriteAdapter);

		return view;
	}	
}
