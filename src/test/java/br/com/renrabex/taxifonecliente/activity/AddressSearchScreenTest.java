/*
 * Robolectric tests that drive AddressSearchActivity the way a user would. Each test opens the
 * picker at the StandIns position on one tab, types or taps, and waits with settle. It then checks
 * the Address the activity returns as its result, or the toast it shows when it refuses a place.
 * Tab 0 is tested both with addressAutocomplete set to "0" and with the saved config; tab 1 holds
 * favourites, and tabs 2 and 3 hold airports and bus terminals.
 */
package br.com.renrabex.taxifonecliente.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.ScreenTest;
import br.com.renrabex.taxifonecliente.fragment.AddressPlaceSearchFragment;
import br.com.renrabex.taxifonecliente.model.FavoriteAddress;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.repository.FavoriteAddressRepository;
import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandIns;
import stubserver.StubServer;

/** The address picker: by street, number and city; autocomplete; favourites; airports and bus terminals. */
public class AddressSearchScreenTest extends ScreenTest {

    /**
     * The activity that open built last. picked reads its result, so each test calls open before
     * picked.
     */
    private AddressSearchActivity search;

    @Before
    public void logIn() throws Exception {
        // AsyncTask work runs on the calling thread, so geocoding and list loading start at once.
        // Their results still wait for the main looper, which settle runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // loggedIn saves the server config that textSearchShown and the picker read through
        // Preferences.
        loggedIn();
    }

    /** The picker opened from the map at the device's position, on the given tab. */
    private View open(int tab) throws Exception {
        // EXTRA_IN_BASE_LATLNG gives the picker its base position, here the fixed coordinates from
        // StandIns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressSearchActivity.class)
                .putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, new LatLng(StandIns.LATITUDE, StandIns.LONGITUDE));
        // setup() takes the activity through create, start and resume, so the ViewPager and its
        // fragments exist before the tab is switched.
        search = Robolectric.buildActivity(AddressSearchActivity.class, intent).setup().get();
        ((ViewPager) search.findViewById(R.id.viewPager)).setCurrentItem(tab);
        // Lets the newly shown tab create its view and start any loading before its fragment is
        // looked up.
        settle();
        // Finds the tab's fragment by the tag "android:switcher:<pager id>:<position>" and returns
        // its root view.
        return search.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
    }

    /**
     * setText fires the field's TextWatchers as typing would. The autocomplete tests call settle
     * afterwards so the suggestion request can answer.
     */
    private static void type(View tab, int id, String text) {
        ((EditText) tab.findViewById(id)).setText(text);
    }

    /** Taps a row of the tab's list and returns the text the row shows in the given view. */
    private static String pick(View tab, int row, int textId) throws Exception {
        ListView list = tab.findViewById(R.id.listView);
        // Builds the row view straight from the adapter with a null convertView, so the test has a
        // view to click and read even when the list has laid out no rows.
        View view = list.getAdapter().getView(row, null, list);
        // Calls the list's item click listener for this view and position, passing the position as
        // the row id.
        list.performItemClick(view, row, row);
        settle();
        // The text is read from the view built before the tap, so it shows what the row held when
        // tapped even if the list has changed since.
        return ((TextView) view.findViewById(textId)).getText().toString();
    }

    private Address picked() {
        // Checks that the pick finished the activity with RESULT_OK before EXTRA_OUT_ADDRESS is
        // read from its result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertTrue(search.isFinishing());
        return shadowOf(search).getResultIntent().getParcelableExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS);
    }

    /** The street, number and city tab with the results for Rua Sete de Setembro, 120 on show. */
    private View textSearchShown() throws Exception {
        // Autocomplete is switched off in the saved config before the tab opens, so this tab is
        // driven through its search button.
        ConfigResponse config = Preferences.getConfigResponse();
        config.setAddressAutocomplete("0");
        Preferences.setConfigResponse(config);
        View tab = open(0);
        type(tab, R.id.addressEditText, "Rua Sete de Setembro");
        type(tab, R.id.numberEditText, "120");
        type(tab, R.id.cityEditText, "São José dos Campos");
        tab.findViewById(R.id.searchButton).performClick();
        // settle lets the geocoding search that the click started deliver its results to the list.
        settle();
        return tab;
    }

    @Test
    public void searchByStreetNumberAndCity() throws Exception {
        View tab = textSearchShown();
        // Only the prefix is checked because the title may hold more of the address after the
        // street and number.
        assertTrue(pick(tab, 0, R.id.titleTextView).startsWith("Rua Sete de Setembro, 120"));
        Address address = picked();
        assertEquals("Rua Sete de Setembro", address.getThoroughfare());
        assertEquals("120", address.getSubThoroughfare());
        assertEquals("São José dos Campos", address.getSubAdminArea());
        // The returned Address holds the city in SubAdminArea and the state in AdminArea.
        assertEquals("São Paulo", address.getAdminArea());
    }

    @Test
    public void rowTappedWhileANewSearchRunsIsTheOneShown() throws Exception {
        View tab = textSearchShown();
        type(tab, R.id.addressEditText, "Avenida Nelson d'Ávila");
        // With no settle here, the second search's results have not reached the list, so row 0 is
        // still from the first search. The tapped row, not the newer search, must decide the
        // result.
        tab.findViewById(R.id.searchButton).performClick();
        assertTrue(pick(tab, 0, R.id.titleTextView).startsWith("Rua Sete de Setembro, 120"));
        assertEquals("Rua Sete de Setembro", picked().getThoroughfare());
    }

    @Test
    public void autocompleteAndPick() throws Exception {
        // Opened with the config that loggedIn saved, so typing in this tab brings up autocomplete
        // suggestions.
        View tab = open(0);
        type(tab, R.id.addressEditText, "Avenida Nelson");
        settle();
        assertEquals("Avenida Nelson d'Ávila", pick(tab, 0, R.id.primaryTextView));
        Address address = picked();
        assertEquals("Avenida Nelson d'Ávila", address.getThoroughfare());
        assertEquals("São José dos Campos", address.getSubAdminArea());
    }

    @Test
    public void pickAFavourite() throws Exception {
        // The favourite's Address comes from the app's own geocoder, so it carries the fields that
        // a pick from search would carry.
        Address home = TaxifoneGeocoder.create(null, RuntimeEnvironment.getApplication())
                .findFromLocationName("Rua São João, 50", 1).get(0);
        // Saved under the name "Casa" with number "50", so it is the first row of tab 1.
        new FavoriteAddressRepository().addFavorite(new FavoriteAddress("Casa", home, "50"));
        assertEquals("Casa", pick(open(1), 0, R.id.text_name));
        Address address = picked();
        assertEquals("Rua São João", address.getThoroughfare());
        // The favourite's name comes back in the Address extras under EXTRA_FAVORITE_ADDRESS_NAME.
        assertEquals("Casa", address.getExtras().getString("EXTRA_FAVORITE_ADDRESS_NAME"));
    }

    @Test
    public void pickAnAirportAndABusTerminal() throws Exception {
        // A pick finishes the activity, so open is called again for tab 3, which rebuilds it.
        assertTrue(pick(open(2), 0, R.id.titleTextView).startsWith("Aeroporto de São José dos Campos"));
        assertEquals("São José dos Campos", picked().getSubAdminArea());

        assertTrue(pick(open(3), 0, R.id.titleTextView).startsWith("Terminal Rodoviário"));
        Address terminal = picked();
        // The terminal's name comes back as the Address feature name.
        assertEquals("Terminal Rodoviário", terminal.getFeatureName());
        assertEquals("São Paulo", terminal.getAdminArea());
    }

    @Test
    public void venuesByStateWithoutABaseAddress() throws Exception {
        open(0);
        // Adds the place fragment by hand with a null base address, giving only the position, a
        // venue query string and true, to check that it still lists venues.
        AddressPlaceSearchFragment airports = AddressPlaceSearchFragment.newInstance(null,
                new LatLng(StandIns.LATITUDE, StandIns.LONGITUDE), "&categoryId=4bf58dd8d48988d1ed931735&query=aeroporto", true);
        // commitNow attaches the fragment at once, so its view exists before settle lets its
        // search finish.
        search.getSupportFragmentManager().beginTransaction().add(android.R.id.content, airports).commitNow();
        settle();
        ListView list = airports.getView().findViewById(R.id.listView);
        // The list's adapter holds Address items, and the venue's name is their feature name.
        assertEquals("Aeroporto de São José dos Campos", ((Address) list.getAdapter().getItem(0)).getFeatureName());
    }

    @Test
    public void addressWithoutCityIsRefused() throws Exception {
        // The geocoder knows this place only by its road and country.
        standIns.server.http.createContext("/maps/api/geocode/", exchange -> StubServer.reply(exchange, 200,
                "application/json", "{\"status\":\"OK\",\"results\":[{\"address_components\":["
                        + "{\"long_name\":\"Avenida Nelson d'Ávila\",\"short_name\":\"Av.\",\"types\":[\"route\"]},"
                        + "{\"long_name\":\"Brasil\",\"short_name\":\"BR\",\"types\":[\"country\"]}],"
                        + "\"geometry\":{\"location\":{\"lat\":-23.19,\"lng\":-45.88}},\"types\":[\"route\"]}]}"));
        // The geocode handler is registered before open, so each geocode request the picker makes
        // gets the answer that has no city.
        View tab = open(0);
        type(tab, R.id.addressEditText, "Avenida Nelson");
        settle();
        pick(tab, 0, R.id.primaryTextView);
        // The refusal shows the address_details_error toast and leaves the picker open for another
        // choice.
        assertEquals(search.getString(R.string.address_details_error), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }
}
