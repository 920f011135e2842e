/*
 * Lets the user pick an address from a tabbed pager whose pages depend on stored configuration.
 * onCreate wires the toolbar, the SectionsPagerAdapter and the tab strip, then reads the base
 * address and coordinates from the launching intent. The adapter builds search and favorites
 * fragments from those two fields. It adds two category-filtered search pages only when the
 * configuration carries a non-empty foursquare client id. getItem, getCount and getPageTitle all
 * test that same id, so the page count, the fragments and the titles stay in step.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.location.Address;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.fragment.AddressPlaceSearchFragment;
import br.com.renrabex.taxifonecliente.fragment.AddressSearchFragment;
import br.com.renrabex.taxifonecliente.fragment.FavoriteListFragment;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.google.android.gms.maps.model.LatLng;

public class AddressSearchActivity extends
		AppCompatActivity {

	/**
	 * Intent extra keys; onCreate reads the two IN keys as Parcelables, an Address and a LatLng.
	 */
	public static String EXTRA_OUT_ADDRESS = "EXTRA_OUT_ADDRESS";
	public static String EXTRA_IN_BASE_ADDRESS = "EXTRA_IN_BASE_ADDRESS";
	public static String EXTRA_IN_BASE_LATLNG = "EXTRA_IN_BASE_LATLNG";
	
	/**
	 * Category ids placed into the query-string fragment that is handed to the third and fourth
	 * pages.
	 */
	private static String FOURSQUARE_CATEGORY_ID_AIRPORT = "4bf58dd8d48988d1ed931735";
	private static String FOURSQUARE_CATEGORY_ID_BUS_TERMINAL = "4bf58dd8d48988d1fe931735";

	private Toolbar toolbar;
	private SectionsPagerAdapter sectionsPagerAdapter;
	
	private Address baseAddress;
	private LatLng baseLatLng;
	
	private ConfigResponse config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.address_search_activity);
		
		toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(sectionsPagerAdapter);
		
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabStrip);
		tabLayout.setupWithViewPager(viewPager);
		
		// Either extra may be absent, which leaves the field null; getItem passes both fields on
		// to each search fragment as they are.
		this.baseAddress = getIntent().getParcelableExtra(EXTRA_IN_BASE_ADDRESS);
		this.baseLatLng = getIntent().getParcelableExtra(EXTRA_IN_BASE_LATLNG);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The toolbar's Up arrow, enabled in onCreate, just closes the screen.
		if(item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
        
		return super.onOptionsItemSelected(item);
    }
	
	private ConfigResponse getConfig() {
		
		// Loads the configuration from Preferences on first use and reuses it afterwards; if
		// Preferences yields null, the next call tries again.
		if(this.config == null) {
			this.config = Preferences.getConfigResponse();
		}
		
		return this.config;
	}
	
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			
			// This call also fills the config field, which the branches below read directly.
			// Example: with an empty client id, position 0 gives the search page (the autocomplete
			// variant when that is enabled) and position 1 gives favorites.
			if(StringUtils.isNullOrEmpty(getConfig().getFoursquareClientId())) {
				switch (position) {
					case 0:
						if(config.isAddressAutocomplete()) {
							return AddressPlaceSearchFragment.newInstance(baseAddress, baseLatLng, null, false);
						}
						return AddressSearchFragment.newInstance(baseAddress, baseLatLng, null, false);
					
					case 1:
						return FavoriteListFragment.newInstance();
				}
			} else {
				switch (position) {
					
					case 0:
						if(config.isAddressAutocomplete()) {
							return AddressPlaceSearchFragment.newInstance(baseAddress, baseLatLng, null, false);
						} else {
							return AddressSearchFragment.newInstance(baseAddress, baseLatLng, null, false);	
						}
					
					case 1:
						return FavoriteListFragment.newInstance();
						
					// Both category pages use the plain search fragment with the last argument
					// true, adding a query-string fragment of the form
					// "&categoryId=<id>&query=<term>".
					case 2:
						return AddressSearchFragment.newInstance(baseAddress, baseLatLng, 
								"&categoryId=" + FOURSQUARE_CATEGORY_ID_AIRPORT + "&query=aeroporto", true);
						
					case 3:
						return AddressSearchFragment.newInstance(baseAddress, baseLatLng, 
								"&categoryId=" + FOURSQUARE_CATEGORY_ID_BUS_TERMINAL + "&query=terminal", true);
						
				}
			}
			
			// Reached only for positions outside the current page count.
			return null;
		}

		@Override
		public int getCount() {
			
			// Must match getItem: 2 pages without a client id, 4 with one.
			if(StringUtils.isNullOrEmpty(getConfig().getFoursquareClientId())) {
				return 2;
			} else {
				return 4;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			
			if(StringUtils.isNullOrEmpty(getConfig().getFoursquareClientId())) {
				switch (position) {
					case 0:
						return getString(R.string.around);
	
					case 1:
						return getString(R.string.favorites);
				}
			} else {
				switch (position) {
					case 0:
						return getString(R.string.around);
	
					case 1:
						return getString(R.string.favorites);
						
					case 2:
						return getString(R.string.airport);
						
					case 3:
						return getString(R.string.bus_station);
				}
			}
			
			// Reached only for positions that have no title in the current layout.
			return null;
		}
	}
}
