/*
 * Drives MapActivity under Robolectric against the stub server reachable through standIns, and
 * checks the map screen through its views, the intents it starts and the request parameters the
 * server records. Each test is logged in by logIn and then opens the screen through open or builds
 * it step by step. close ends the lifecycle so that no polling or static state reaches the next
 * test. Helpers read view text, edit the stored ConfigResponse, click and settle, fetch the
 * GoogleMap from the fragment's child SupportMapFragment, and geocode place names into Address
 * objects used as search results. Tests about calling go through callTaxi, which asserts that
 * CallTaxiActivity comes next and returns its intent for checks on the extras.
 */
package br.com.renrabex.taxifonecliente.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.ConfigTracker;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.ScreenTest;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.activity.CallStatusActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiActivity;
import br.com.renrabex.taxifonecliente.activity.CreditCardListActivity;
import br.com.renrabex.taxifonecliente.activity.HomeActivity;
import br.com.renrabex.taxifonecliente.activity.MapActivity;
import br.com.renrabex.taxifonecliente.activity.PartnersActivity;
import br.com.renrabex.taxifonecliente.activity.PaypalSetupActivity;
import br.com.renrabex.taxifonecliente.activity.SignupActivity;
import br.com.renrabex.taxifonecliente.asyncTask.ReverseGeocodeAndShowAddressTask;
import br.com.renrabex.taxifonecliente.model.FavoriteAddress;
import br.com.renrabex.taxifonecliente.model.ModelLocator;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.repository.FavoriteAddressRepository;
import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandIns;
import stubserver.StubServer;

/** The map screen: origin, destination, price, radar, favourites, call, deep link, zoom, drawer, config tracker. */
public class MapScreenTest extends ScreenTest {

    /**
     * Set by open, or by a test that builds the activity itself; close reads it to take the
     * activity down.
     */
    private ActivityController<MapActivity> controller;
    private MapActivity activity;

    @Before
    public void logIn() throws Exception {
        // Runs AsyncTask bodies on the calling thread, so geocoding and server tasks finish inside
        // click or settle instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        loggedIn();
        // The chosen origin is static in MapFragment and would outlive the previous test.
        Field origin = MapFragment.class.getDeclaredField("origin");
        // The field is private and must be opened by reflection before it can be written; null
        // works as the target object because the field is static.
        origin.setAccessible(true);
        origin.set(null, null);
    }

    @After
    public void close() {
        // Pausing stops the screen's config tracker, which would otherwise poll on into the next test.
        if (controller != null && !activity.isDestroyed()) {
            // The steps follow the real lifecycle order, and the guard keeps close from running
            // them on an activity that is already destroyed.
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup runs create, start, post-create, resume and visible; settle then drains queued work,
     * so the first reverse geocode has already filled the origin before any assertion.
     */
    private MapActivity open() throws Exception {
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A prefix match lets tests ignore the rest of the address text, and the actual text becomes
     * the failure message.
     */
    private void assertShows(int id, String start) {
        assertTrue(text(id), text(id).startsWith(start));
    }

    /**
     * Reads, edits and writes back the stored config; tests call it before open when the screen
     * must see the change at creation.
     */
    private static void config(Consumer<ConfigResponse> change) {
        ConfigResponse config = Preferences.getConfigResponse();
        change.accept(config);
        Preferences.setConfigResponse(config);
    }

    private Intent drawer(int item) {
        activity.findViewById(item).performClick();
        // Advances the main looper by 300 ms of fake time, so work the click posts with a delay up
        // to that long runs before nextScreen reads the started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return nextScreen(activity);
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * With no last known GPS location in the shadow LocationManager, the screen opens without a
     * device position to geocode.
     */
    private static void noLocationFix() {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
    }

    private MapFragment fragment() {
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment);
    }

    private GoogleMap map() {
        SupportMapFragment view = (SupportMapFragment)
                fragment().getChildFragmentManager().findFragmentById(R.id.map_conteiner);
        // A one-slot array because the lambda cannot assign a local variable; the idle that
        // follows lets a callback delivered through the main looper fill it before it is returned.
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static Address place(String text) {
        // Uses the app's own geocoder, so the results fed back to the screen carry the same fields
        // as its real lookups; get(0) throws if nothing matches.
        return TaxifoneGeocoder.create(null, RuntimeEnvironment.getApplication()).findFromLocationName(text, 1).get(0);
    }

    private Intent callTaxi() throws Exception {
        click(R.id.callTaxiButton);
        Intent next = nextScreen(activity);
        assertEquals(CallTaxiActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Address origin(Intent call) {
        return call.getParcelableExtra(CallTaxiFragment.EXTRA_ADDRESS);
    }

    /**
     * The origin starts at the device position, follows the camera when the map is dragged, and
     * returns with the my-location button.
     */
    @Test
    public void originFollowsTheDeviceAndTheMap() throws Exception {
        open();
        assertShows(R.id.originTitleTextView, "Rua Sete de Setembro, ");

        // The user drags the map to another street.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-23.1950, -45.8830), 16));
        settle();
        assertShows(R.id.originTitleTextView, "Avenida Nelson d'Ávila, ");

        click(R.id.myLocationImageButton);
        // The camera target must equal the fixed device coordinates exactly, not just show the
        // same street.
        assertEquals(new LatLng(StandIns.LATITUDE, StandIns.LONGITUDE), map().getCameraPosition().target);
        assertShows(R.id.originTitleTextView, "Rua Sete de Setembro, ");
    }

    @Test
    public void destinationPickedShowsThePriceAndClears() throws Exception {
        open();
        click(R.id.destinationLayout);
        Intent search = nextScreen(activity);
        assertEquals(AddressSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets the current map position as its base point.
        assertNotNull(search.getParcelableExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG));

        // Hands the picked address to the screen's result handler, as the search screen would on
        // success.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, place("Aeroporto")));
        settle();
        assertEquals("Aeroporto de São José dos Campos", text(R.id.destinationTitleTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.estimationLayout).getVisibility());
        // Only the format is checked: R$, digits, a dot or comma, then two decimals.
        assertTrue(text(R.id.priceTextView), text(R.id.priceTextView).matches("R\\$\\d+[.,]\\d\\d"));
        // The stand-in's route: 1.3 times the straight line, at 30 km/h.
        assertEquals("7.4 km", text(R.id.distanceTextView));
        assertEquals("15 mins", text(R.id.timeTextView));

        click(R.id.clearDestinationLayout);
        assertEquals(View.GONE, activity.findViewById(R.id.estimationLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.destinationHintTextView).getVisibility());
        // Once the destination is cleared, a call carries no destination extra.
        assertNull(callTaxi().getParcelableExtra(CallTaxiFragment.EXTRA_DESTINATION));
    }

    @Test
    public void favouriteBecomesTheOrigin() throws Exception {
        // Saved before open, so the favourites dialog lists it first and clickOnItem(0) picks it.
        new FavoriteAddressRepository().addFavorite(new FavoriteAddress("Casa", place("Rua Rubião Júnior, 84"), "84"));
        open();
        click(R.id.favoriteImageButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("Rua Rubião Júnior, 84", text(R.id.originTitleTextView));
        Address origin = origin(callTaxi());
        assertEquals("Rua Rubião Júnior", origin.getThoroughfare());
        // The favourite's name travels in the origin address's extras under this key.
        assertEquals("Casa", origin.getExtras().getString("EXTRA_FAVORITE_ADDRESS_NAME"));
    }

    @Test
    public void radarShowsNearbyTaxis() throws Exception {
        open();
        // The stub server keeps each request's parameters by path; the comma is replaced because
        // the latitude may be formatted with a locale decimal comma.
        Map<String, String> radar = standIns.dispatch.received.get("radar");
        assertEquals(StandIns.LATITUDE, Double.parseDouble(radar.get("customer_lat").replace(',', '.')), 1e-6);
        assertTrue(text(R.id.etaMinsTextView), text(R.id.etaMinsTextView).matches("\\d+ min"));
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        // GoogleMap's markers field is private and is read by reflection; after the radar reply
        // the map must hold exactly five markers.
        assertEquals(5, ((List<?>) markers.get(map())).size());
    }

    @Test
    public void callFromTheStandardCityGoesStraightToConfirm() throws Exception {
        open();
        Intent call = callTaxi();
        assertEquals("São José dos Campos", origin(call).getSubAdminArea());
        // When the origin's city matches the configured tariff city, the call carries no config
        // extra and no originNonStandard request is made.
        assertFalse(call.hasExtra(CallTaxiFragment.EXTRA_CONFIG));
        assertNull(standIns.dispatch.received.get("originNonStandard"));
    }

    @Test
    public void callFromAnotherCityAsksTheServerFirst() throws Exception {
        // A tariff city other than the device's city makes the screen ask originNonStandard before
        // the call; the request sends the origin's city, and the configured tariff city under
        // state.
        config(c -> c.setTarifaCidade("São Paulo"));
        open();
        Intent call = callTaxi();
        assertTrue(call.hasExtra(CallTaxiFragment.EXTRA_CONFIG));
        Map<String, String> asked = standIns.dispatch.received.get("originNonStandard");
        assertEquals("São José dos Campos", asked.get("city"));
        assertEquals("São Paulo", asked.get("state"));
    }

    @Test
    public void failedAskForAnotherCityIsTold() throws Exception {
        config(c -> c.setTarifaCidade("São Paulo"));
        // A malformed XML reply makes the check fail; the screen must show the unavailable message
        // and start no other screen.
        standIns.server.http.createContext("/originNonStandard", exchange -> StubServer.reply(exchange, 200, "text/xml", "<"));
        open();
        click(R.id.callTaxiButton);
        assertEquals(activity.getString(R.string.msg_service_unavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(nextScreen(activity));
    }

    @Test
    public void failedServersLookupIsToldAndTheCallWaits() throws Exception {
        // A malformed reply to the servers lookup must not stop the origin from showing, but a
        // toast reports it when the screen opens and again when a call is tried.
        standIns.server.http.createContext("/serversByLocation", exchange -> StubServer.reply(exchange, 200, "text/xml", "<"));
        open();
        assertShows(R.id.originTitleTextView, "Rua Sete de Setembro, ");
        assertEquals("Não foi obter servidores da localização.", ShadowToast.getTextOfLatestToast());
        // Cleared so that the second check proves a new toast was shown.
        ShadowToast.reset();
        click(R.id.callTaxiButton);
        assertEquals("Não foi obter servidores da localização.", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(activity));
    }

    @Test
    public void modifiedAddressNotFoundLeavesNoDialogOpen() throws Exception {
        open();
        // addressModified is static and is read when the screen resumes; a thoroughfare that
        // matches nothing must leave the latest dialog closed and keep the device origin.
        ModelLocator.addressModified = new Address(Locale.getDefault());
        ModelLocator.addressModified.setThoroughfare("Xyzzy");
        controller.pause().resume();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertShows(R.id.originTitleTextView, "Rua Sete de Setembro, ");
    }

    @Test
    public void callWithoutOriginIsRefused() throws Exception {
        // With both location permissions denied the screen has no origin, so the call is refused
        // with the incorrect_address toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open();
        click(R.id.callTaxiButton);
        assertEquals(activity.getString(R.string.incorrect_address), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rideFromADeepLink() throws Exception {
        // Link data is stored before open; estimate_max 25.0 shows as R$25, distance 6.0 as 6.0 km
        // and time 12 as 12 mins.
        Preferences.setCallTaxiLinkData("{\"start_latitude\":\"-23.1822\",\"start_longitude\":\"-45.8902\","
                + "\"start_place\":\"Terminal Rodoviário\",\"end_latitude\":\"-23.2290\",\"end_longitude\":\"-45.8620\","
                + "\"end_place\":\"Aeroporto\",\"estimate_min\":20.0,\"estimate_max\":25.0,\"distance\":6.0,\"time\":12}");
        open();
        assertEquals("Terminal Rodoviário", text(R.id.originTitleTextView));
        assertEquals("Aeroporto", text(R.id.destinationTitleTextView));
        assertShows(R.id.priceTextView, "R$25");
        assertEquals("6.0 km", text(R.id.distanceTextView));
        assertEquals("12 mins", text(R.id.timeTextView));

        Intent call = callTaxi();
        assertEquals("Terminal Rodoviário", origin(call).getFeatureName());
        // The call carries the link data, and the stored copy is emptied so it is not applied a
        // second time.
        assertNotNull(call.getSerializableExtra(CallTaxiFragment.EXTRA_CALL_TAXI_LINK_DATA));
        assertTrue(StringUtils.isNullOrEmpty(Preferences.getCallTaxiLinkData()));
    }

    @Test
    public void deepLinkOriginGivesWayToASearchWithoutALocationFix() throws Exception {
        // With no fix, a link that has only a start shows that start, but an origin then picked
        // through search replaces it, and the call no longer carries the link data.
        noLocationFix();
        Preferences.setCallTaxiLinkData("{\"start_latitude\":\"-23.1822\",\"start_longitude\":\"-45.8902\","
                + "\"start_place\":\"Terminal Rodoviário\"}");
        open();
        assertEquals("Terminal Rodoviário", text(R.id.originTitleTextView));
        click(R.id.originLayout);
        shadowOf(activity).receiveResult(nextScreen(activity), Activity.RESULT_OK,
                new Intent().putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, place("Rua Rubião Júnior, 84")));
        settle();
        assertEquals("Rua Rubião Júnior, 84", text(R.id.originTitleTextView));
        assertNull(callTaxi().getSerializableExtra(CallTaxiFragment.EXTRA_CALL_TAXI_LINK_DATA));
    }

    @Test
    public void destinationPickedBeforeAnyOrigin() throws Exception {
        // A destination picked while there is no origin still shows, and the origin hint stays
        // visible.
        noLocationFix();
        open();
        click(R.id.destinationLayout);
        shadowOf(activity).receiveResult(nextScreen(activity), Activity.RESULT_OK,
                new Intent().putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, place("Aeroporto")));
        settle();
        assertEquals("Aeroporto de São José dos Campos", text(R.id.destinationTitleTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.originHintTextView).getVisibility());
    }

    @Test
    public void originLookupWithoutAnActivityRefusesAPlaceWithoutCity() throws Exception {
        open();
        // Registered after open, so the screen's own first lookup still gets the normal reply;
        // this one holds only a country component.
        standIns.server.http.createContext("/maps/api/geocode/", exchange -> StubServer.reply(exchange, 200,
                "application/json", "{\"status\":\"OK\",\"results\":[{\"address_components\":["
                        + "{\"long_name\":\"Brasil\",\"short_name\":\"BR\",\"types\":[\"country\"]}],"
                        + "\"geometry\":{\"location\":{\"lat\":-23.19,\"lng\":-45.88}},\"types\":[\"country\"]}]}"));
        // Run with only the fragment and no activity, the task must reject a result with no city
        // and show address_details_error.
        new ReverseGeocodeAndShowAddressTask(null, fragment(), null).execute(new LatLng(-23.19, -45.88));
        settle();
        assertEquals(activity.getString(R.string.address_details_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapViewMadeAgainBeforeTheMapArrives() throws Exception {
        // Only created and started, so resume, and with it the map, has not arrived yet when the
        // view is made a second time.
        controller = Robolectric.buildActivity(MapActivity.class).create().start();
        activity = controller.get();
        // The same fragment makes its view again, as on a return from the back stack.
        fragment().onCreateView(activity.getLayoutInflater(), null, null);
        controller.resume().visible();
        settle();
        assertShows(R.id.originTitleTextView, "Rua Sete de Setembro, ");
    }

    @Test
    public void webMapLoadsAgainInAViewMadeAgain() throws Exception {
        // With map type google the child in map_conteiner hosts a WebView, which the loop below
        // looks up.
        config(c -> c.setMapType("google"));
        open();
        FragmentManager children = fragment().getChildFragmentManager();
        Fragment web = children.findFragmentById(R.id.map_conteiner);
        // The first pass checks the view as first made; the second detaches and attaches the same
        // fragment, which makes its view again.
        for (int view = 0; view < 2; view++) {
            if (view == 1) {
                children.beginTransaction().detach(web).commitNow();
                children.beginTransaction().attach(web).commitNow();
            }
            WebView page = web.getView().findViewById(R.id.mapWebView);
            // Robolectric's WebView loads nothing, so the test fires onPageFinished itself and
            // then expects the loadMap script to be the last URL loaded.
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            assertEquals("javascript:loadMap('android')", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void zoomButtons() throws Exception {
        open();
        // One zoom in then two zoom outs give a net change of minus one, compared with zero
        // tolerance.
        float zoom = map().getCameraPosition().zoom;
        click(R.id.zoomInButton);
        assertEquals(zoom + 1, map().getCameraPosition().zoom, 0);
        click(R.id.zoomOutButton);
        click(R.id.zoomOutButton);
        assertEquals(zoom - 1, map().getCameraPosition().zoom, 0);
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        // Gives the PayPal item and the share text values for their drawer items to use.
        config(c -> {
            c.setPaypalUser("ana@example.com");
            c.setShareApp("Peça seu táxi pelo app.");
        });
        open();
        // Each row holds the drawer item id, the activity it must start, and the EXTRA_IN_FRAGMENT
        // value expected, or null when none is sent.
        Object[][] items = {
                {R.id.meusDadosLayout, SignupActivity.class, null},
                {R.id.enderecosFavoritosLayout, HomeActivity.class, "favorites"},
                {R.id.historicoDePedidosLayout, HomeActivity.class, "history"},
                {R.id.cancelarAgendamentosLayout, HomeActivity.class, "listAgenda"},
                {R.id.cartoesDeCreditoLayout, CreditCardListActivity.class, null},
                {R.id.partnersLayout, PartnersActivity.class, null},
                {R.id.paypalLayout, PaypalSetupActivity.class, null}};
        for (Object[] item : items) {
            Intent next = drawer((Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            assertEquals(item[2], next.getStringExtra(HomeActivity.EXTRA_IN_FRAGMENT));
        }
        Intent share = drawer(R.id.shareLayout);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Peça seu táxi pelo app.", share.getStringExtra(Intent.EXTRA_TEXT));
        // The close item finishes the map screen instead of starting another.
        drawer(R.id.closeLayout);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rideInProgressOpensTheStatusScreen() throws Exception {
        // A ride asked for from another device of the same account.
        new URL(standIns.server.baseUrl() + "/call?email=" + EMAIL + "&password=" + PASSWORD
                + "&mobile=12988887777&latlng=-23.183,-45.8865").openStream().close();
        Preferences.setForceConfigUpdate(true);
        open();
        assertEquals(CallStatusActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    @Test
    public void failingStatusCheckWaitsBeforeTheNext() throws Exception {
        open();
        // With the server stopped every check fails; a last update 120 seconds old lets the
        // tracker check at once, and exactly one listener call after settling shows that a failed
        // check is not repeated within that time.
        standIns.stop();
        config(c -> c.setLastUpdateDate(new Date(System.currentTimeMillis() - 120_000)));
        int[] checks = {0};
        ConfigTracker tracker = new ConfigTracker(activity);
        tracker.setOnUpdateConfigListener(() -> checks[0]++);
        tracker.startTracking();
        settle();
        tracker.stopTracking();
        assertEquals(1, checks[0]);
    }

    @Test
    public void serverMessageShowsOnce() throws Exception {
        // The server message appears in a dialog on open; after OK, a pause and resume must not
        // show it again.
        config(c -> c.setMsgClient("Promoção: 10% de desconto hoje."));
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Promoção: 10% de desconto hoje.", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ShadowAlertDialog.reset();
        controller.pause().resume();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
