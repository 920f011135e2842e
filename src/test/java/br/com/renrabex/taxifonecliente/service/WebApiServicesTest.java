/*
 * Exercises the app's geocoding, directions, place autocomplete and venue search against
 * WebApiStub on a local StubServer. setUp stores base URLs in preferences that point the Google
 * and Foursquare services at that server. It also stores a ConfigResponse with the API keys, a
 * straight-line factor and the city and state lists used for standard fares. Each test calls a
 * service directly and checks the parsed Address, DistanceAndTime or AutocompletePrediction
 * values. tearDown stops the server.
 */
package br.com.renrabex.taxifonecliente.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.geocode.EasyGeoCodeAsyncTask;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.valueobject.DistanceAndTime;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;
import stubserver.WebApiStub;

/** Geocoding, routes, autocomplete and venues through the app's services and the web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebApiServicesTest {

    /**
     * Used as the route origin, the reverse-geocode point and the geocoding reference point.
     */
    private static final LatLng RUA_SETE_DE_SETEMBRO = new LatLng(-23.1830, -45.8865);
    private static final LatLng AIRPORT = new LatLng(-23.2290, -45.8620);

    private StubServer server;
    private ConfigResponse config;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        WebApiStub.register(server);
        // Google calls go under /maps/api/ on the local server, which is also where a test
        // replaces the geocode context with its own handler.
        PreferencesUtils.setString(GooglePlaceService.API_URL_PREFS_KEY, server.baseUrl() + "/maps/api/");
        PreferencesUtils.setString(FoursquareService.BASE_URL_PREFS_KEY, server.baseUrl() + "/v2/venues");
        config = new ConfigResponse();
        config.setGeocodeKeyGoogle("geocode-key");
        config.setPlaceAutocompleteKey("places-key");
        config.setFoursquareClientId("client");
        config.setFoursquareClientSecret("secret");
        config.setStraightLineFactor(1.0);
        // Pipe-separated and written without accents in upper case, which the standard-city test
        // depends on.
        config.setTarifaCidade("Campinas|SAO JOSE DOS CAMPOS");
        config.setTarifaEstado("sao paulo");
        Preferences.setConfigResponse(config);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addressFoundByTextNearestFirst() {
        // The counter is static and survives across tests, so the test compares with a snapshot
        // instead of zero.
        long calls = TaxifoneClientApplication.State.geocodeWithKeyCalls;
        // The geocoder is given a reference point, so the sort puts the result nearest to it
        // first.
        List<Address> addresses = TaxifoneGeocoder.create(new LatLng(-23.1720, -45.8630), context)
                .findFromLocationNameAndSort("Sao Joao, 100, Sao Jose dos Campos", 5);

        assertEquals(2, addresses.size());
        assertEquals("Rua São João", addresses.get(0).getThoroughfare());
        assertEquals("Avenida São João", addresses.get(1).getThoroughfare());
        Address address = addresses.get(0);
        assertEquals("100", address.getSubThoroughfare());
        assertEquals("Vila Industrial", address.getSubLocality());
        assertEquals("São José dos Campos", address.getSubAdminArea());
        assertEquals("São Paulo", address.getAdminArea());
        assertEquals("12220-340", address.getPostalCode());
        // Exactly one keyed geocode request was made for the search.
        assertEquals(calls + 1, TaxifoneClientApplication.State.geocodeWithKeyCalls);
    }

    @Test
    public void addressFoundOnTheLastOfFourTries() {
        // A one-slot array lets the handler lambda change the count.
        int[] requests = {0};
        // Replaces the geocode handler: ++requests[0] < 4 holds for requests 1, 2 and 3, which get
        // ZERO_RESULTS, and the fourth gets one OK result.
        server.http.createContext("/maps/api/geocode/", exchange -> StubServer.reply(exchange, 200, "application/json",
                ++requests[0] < 4 ? "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"
                        : "{\"status\":\"OK\",\"results\":[{\"address_components\":[],"
                        + "\"geometry\":{\"location\":{\"lat\":-23.18,\"lng\":-45.88}},\"types\":[\"route\"]}]}"));
        // AsyncTask work runs inline inside execute, and idling the main looper then delivers
        // onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Slot 0 holds the success flag and slot 1 the address list.
        Object[] outcome = new Object[2];
        new EasyGeoCodeAsyncTask(context, new EasyGeoCodeAsyncTask.EasyGeoCodeResultHandle() {
            public void onPreExecute() {}
            public void onPostExecute(Boolean success, List<Address> addresses) {
                outcome[0] = success;
                outcome[1] = addresses;
            }
        }, RUA_SETE_DE_SETEMBRO).execute("Rua Sete de Setembro, 120");
        ShadowLooper.idleMainLooper();

        // The task sent exactly four requests: it kept asking after each empty answer and stopped
        // at the first OK.
        assertEquals(4, requests[0]);
        assertEquals(Boolean.TRUE, outcome[0]);
        assertEquals(1, ((List<?>) outcome[1]).size());
    }

    @Test
    public void addressFromCoordinates() {
        TaxifoneGeocoder geocoder = TaxifoneGeocoder.create(context);
        Address address = geocoder.findFromLocation(RUA_SETE_DE_SETEMBRO.latitude, RUA_SETE_DE_SETEMBRO.longitude)
                .get(0);

        assertEquals("Rua Sete de Setembro", address.getThoroughfare());
        assertEquals("451", address.getSubThoroughfare());
        assertEquals("Centro", address.getSubLocality());
        // A reverse-geocoded street address has no feature name.
        assertEquals(null, address.getFeatureName());
        assertEquals(-23.1830, address.getLatitude(), 1e-4);
        // Coordinates with no result give an empty list, not an exception.
        assertTrue(geocoder.findFromLocation(0d, 0d).isEmpty());
    }

    @Test
    public void placeIdOfAPredictionResolved() {
        // The prediction's place id is what findFromPlaceId resolves, so the two services are
        // chained here.
        AutocompletePrediction prediction = new GooglePlaceService(config.getPlaceAutocompleteKeyList())
                .autocompleteSearch("aeroporto", null, null).get(0);
        Address address = TaxifoneGeocoder.create("places-key", null, context).findFromPlaceId(prediction.getPlaceId());

        assertEquals("Aeroporto de São José dos Campos", address.getFeatureName());
        assertEquals("Avenida Brigadeiro Faria Lima", address.getThoroughfare());
        assertEquals("1941", address.getSubThoroughfare());
        assertTrue(address.getPremises().contains("establishment"));
        // An unknown place id still returns an Address, one with no premises.
        assertEquals("", TaxifoneGeocoder.create(context).findFromPlaceId("unknown").getPremises());
    }

    @Test
    public void routeDistanceAndMinutesElseStraightLine() {
        DistanceAndTime route = new DirectionsService().calculateDistanceAndTimeGoogle(RUA_SETE_DE_SETEMBRO, AIRPORT);
        float[] straight = new float[1];
        // Straight-line distance in metres, as the reference for the route distance.
        Location.distanceBetween(RUA_SETE_DE_SETEMBRO.latitude, RUA_SETE_DE_SETEMBRO.longitude,
                AIRPORT.latitude, AIRPORT.longitude, straight);

        // The stand-in drives 1.3 times the straight line at 30 km/h.
        assertFalse(route.isStraightLine);
        // Metres times 1.3 divided by 1000 gives the stub's route length in km, within 50 m.
        assertEquals(straight[0] * 1.3 / 1000, route.distanceInKm, 0.05);
        // 30 km/h is 2 minutes per km, rounded up: 6.6 km gives 13.2, so 14 minutes.
        assertEquals((int) Math.ceil(route.distanceInKm * 2), (int) route.timeInMinutes);

        // A point the route stub does not serve, so the service falls back to the straight line.
        LatLng outside = new LatLng(-22.9068, -43.1729);
        DistanceAndTime fallback = new DirectionsService()
                .calculateDistanceAndTimeGoogle(RUA_SETE_DE_SETEMBRO, outside);
        assertTrue(fallback.isStraightLine);
        // Both sides are truncated: 9.7 km gives 19.4, so 19 minutes.
        assertEquals((int) (fallback.distanceInKm * 2), (int) fallback.timeInMinutes);
    }

    @Test
    public void autocompletePredictions() {
        List<AutocompletePrediction> predictions = new GooglePlaceService(config.getPlaceAutocompleteKeyList())
                .autocompleteSearch("sete de setembro, 120", new LatLng(-23.18, -45.88), 50000);

        assertEquals(1, predictions.size());
        // A null match style returns the text without highlighting.
        assertEquals("Rua Sete de Setembro, 120", predictions.get(0).getPrimaryText(null).toString());
        assertEquals("Centro, São José dos Campos - SP, Brasil",
                predictions.get(0).getSecondaryText(null).toString());
        assertTrue(new GooglePlaceService(config.getPlaceAutocompleteKeyList())
                .autocompleteSearch("nowhere", null, null).isEmpty());
    }

    @Test
    public void venuesNearAPointFilteredByState() {
        // Extra query string appended to the venue search: a category filter plus the search text.
        String airports = "&categoryId=4bf58dd8d48988d1ed931735&query=aeroporto";
        // The state argument filters venues: the airport is kept for SP and dropped for RJ.
        List<Address> venues = new FoursquareService().search(-23.19, -45.88, airports, "SP", true);

        assertEquals(1, venues.size());
        assertEquals("Aeroporto de São José dos Campos", venues.get(0).getFeatureName());
        assertEquals("Avenida Brigadeiro Faria Lima", venues.get(0).getThoroughfare());
        assertEquals("1941", venues.get(0).getSubThoroughfare());
        assertTrue(new FoursquareService().search(-23.19, -45.88, airports, "RJ", true).isEmpty());
    }

    @Test
    public void standardCityIgnoresAccentsAndCaseAndOriginIsValid() {
        Address address = TaxifoneGeocoder.create(context).findFromLocationName("Rua Rubião Júnior, 84", 1).get(0);

        assertTrue(AddressService.isOriginOrDestinationValid(address));
        // The geocoded city is accepted because the configured SAO JOSE DOS CAMPOS matches it
        // regardless of accents and case.
        assertTrue(AddressService.isStandardCity(address, config));
        config.setTarifaCidade("Campinas");
        // With only Campinas listed, the city is no longer standard, even though the configured
        // state is unchanged.
        assertFalse(AddressService.isStandardCity(address, config));
    }
}
