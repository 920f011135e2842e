/*
 * Drives CallStatusActivity through a ride called in @Before through the app's own service client,
 * with AsyncTasks run inline and the main looper idled by hand. Each poll moves the paused clock
 * seven seconds, and the screen's polling request makes the dispatch stub move the ride on by one
 * status. The tests then read views, dialogs, toasts and started intents. What the screen sent is
 * read from standIns.dispatch.received, one parameter map per method that reflects the latest
 * request. The ride's state on the server is read back with rideStatus.
 */
package br.com.renrabex.taxifonecliente.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.ScreenTest;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.activity.CallStatusActivity;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiResponse;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.GenericRequest;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.Preferences;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Following a ride on CallStatusActivity, which polls the dispatch stand-in; it moves the ride one step per poll. */
public class CallStatusScreenTest extends ScreenTest {

    private static final String MOBILE = "12988887777";

    /**
     * Code the server gave the ride called before each test; the screen and rideStatus both follow
     * this ride.
     */
    private String code;
    private CallStatusActivity screen;

    @Before
    public void aRideIsCalled() throws Exception {
        // Makes the client call and the screen's tasks finish inside the test's own steps.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        loggedIn();
        // The ride is called after loggedIn, because callRide sends that account's EMAIL and
        // PASSWORD.
        code = callRide(null);
    }

    /** A ride called through the app's client for the logged-in account, now or scheduled; its code. */
    public static String callRide(Date date) {
        CallTaxiRequest request = new CallTaxiRequest();
        request.setEmail(EMAIL);
        request.setPassword(PASSWORD);
        request.setMobile(MOBILE);
        request.setOrigin(address("Rua Sete de Setembro", -23.183, -45.8865));
        request.setDestination("Av. Nove de Julho");
        // Destination coordinates as a "lat,lng" string.
        request.setDestinationLatLng("-23.19,-45.89");
        // A null date asks for a ride now.
        request.setDate(date);
        // Sends "yes" up front, the answer the call screen sends once the user agrees to another
        // ride while one is in progress.
        request.setAnswer("yes");
        // One slot takes either the response or the failure message.
        Object[] reply = new Object[1];
        TaxifoneServiceClientFactory.create().call(request, new OriginalServiceResultHandler() {
            @Override
            public void onSucess(Object result) {
                reply[0] = result;
            }

            @Override
            public void onFailure(String message) {
                // A failure leaves a String here, so the cast in the return throws
                // ClassCastException and the test stops there.
                reply[0] = message;
            }
        });
        // The callback is delivered on the main looper, so reply[0] is set only after this.
        ShadowLooper.idleMainLooper();
        return ((CallTaxiResponse) reply[0]).getCode();
    }

    public static Address address(String street, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare(street);
        address.setSubAdminArea("São José dos Campos");
        address.setAdminArea("São Paulo");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** The ride's status as the stand-in holds it. */
    public static String rideStatus(String code) throws Exception {
        GenericRequest request = new GenericRequest();
        request.put("code", code);
        return TaxifoneServiceClientFactory.create().rideStatus(request).getStatus();
    }

    private void open() {
        // setup() takes the activity through create, start and resume; the idle then runs what it
        // posted.
        screen = Robolectric.buildActivity(CallStatusActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the screen poll the given number of times. */
    private void poll(int times) {
        for (int i = 0; i < times; i++) {
            // Each step moves the paused clock seven seconds and runs whatever falls due, which
            // counts as one poll.
            ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        }
    }

    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    private Map<String, String> sent(String method) {
        return standIns.dispatch.received.get(method);
    }

    private static AlertDialog dialog() {
        // The latest dialog of any kind, cast; callers use it only while an AlertDialog is the one
        // on top.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted, such as a server call and the dialog that reports its
        // result.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the messages and calls list and chooses the option with this text. */
    private void choose(String option) {
        view(R.id.callDriverButton).performClick();
        ShadowAlertDialog list = shadowOf(dialog());
        // Clicks the option by its position in the shown list, found by its text.
        list.clickOnItem(Arrays.asList(list.getItems()).indexOf(option));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRideGoesThroughEachStatusWithTheDriversPicture() throws Exception {
        open();
        // Before any poll the screen is still locating a vehicle, cancelling is offered and there
        // is no driver picture.
        assertEquals("Localizando Veículo", screen.getTitle().toString());
        assertEquals(View.VISIBLE, view(R.id.layout_cancel).getVisibility());
        assertEquals(View.GONE, view(R.id.driverPictureImageView).getVisibility());

        poll(1);
        assertEquals("Veículo a Caminho", screen.getTitle().toString());
        // The prefix shown is "7" followed by the ride code.
        assertEquals("7" + code, ((TextView) view(R.id.prefixTextView)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.alreadyEmbarkedButton).getVisibility());
        ImageView picture = view(R.id.driverPictureImageView);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The driver's picture is decoded and shown at the stub's width of 64 pixels.
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // After three polls in all, rating is offered and the already-embarked button is gone.
        poll(2);
        assertEquals(View.VISIBLE, view(R.id.ratingButton).getVisibility());
        assertEquals(View.GONE, view(R.id.alreadyEmbarkedButton).getVisibility());

        // After five polls the ride is over: the screen asks for a rating in a dialog and
        // cancelling is gone.
        poll(2);
        assertEquals("Avaliar", screen.getTitle().toString());
        assertTrue(dialog().isShowing());
        assertEquals(View.GONE, view(R.id.layout_cancel).getVisibility());
    }

    @Test
    public void cancelSendsTheChosenReasonAndLeaves() throws Exception {
        open();
        view(R.id.buttonCancel).performClick();
        // The second reason in the list.
        shadowOf(dialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();

        assertEquals("Nenhum táxi disponível", sent("cancel").get("reason"));
        assertEquals("CANCELADA", rideStatus(code));
        assertEquals("Pedido " + code + " cancelado.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ratingSeveralItemsIsSentOnceOneIsRated() throws Exception {
        ConfigResponse config = Preferences.getConfigResponse();
        // Two rating items, pipe-separated, give a row per item instead of a single rating.
        config.setRatingItens("Motorista|Veículo");
        Preferences.setConfigResponse(config);
        open();
        poll(5);
        // Confirming the rating dialog with nothing rated is refused with a toast, and the screen
        // stays open.
        confirm();
        assertEquals("Avalie um item ou marque a opção \"Não avaliar agora\".", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        view(R.id.multipleRatingButton).performClick();
        // The dialog has one row per configured item, in the configured order.
        ViewGroup items = dialog().findViewById(R.id.ratingItensLinearLayout);
        ((RatingBar) items.getChildAt(0).findViewById(R.id.ratingBar)).setRating(5);
        ((RatingBar) items.getChildAt(1).findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog().findViewById(R.id.commentsEditText)).setText("Carro limpo");
        confirm();

        // Each item is sent as name:stars, and the items are joined with "|".
        assertEquals("Motorista:5|Veículo:4", sent("rating").get("rating"));
        assertEquals("Carro limpo", sent("rating").get("obs"));
        assertEquals("CONCLUIDA", rideStatus(code));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ratingCanBeSkippedOnceTheRideHasStarted() throws Exception {
        open();
        // Three polls: the ride is far enough along for the rating button to show.
        poll(3);
        view(R.id.ratingButton).performClick();
        ((CheckBox) dialog().findViewById(R.id.skipRatingCheckBox)).setChecked(true);
        confirm();

        assertEquals("true", sent("rating").get("wontRateNow"));
        assertEquals("CONCLUIDA", rideStatus(code));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOptionsListSendsMessagesCallsTheDriverAndSharesTheRoute() throws Exception {
        // With CALL_PHONE granted, the screen can start the call intent itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        open();
        // One poll assigns a driver, so messages and the driver's phone are available.
        poll(1);

        choose("Estou aguardando na portaria");
        assertEquals("Estou aguardando na portaria", sent("callStatus").get("msg_driver"));

        choose("Digitar mensagem");
        ((EditText) dialog().findViewById(R.id.editText)).setText("Estou de camisa azul");
        confirm();
        assertEquals("Estou de camisa azul", sent("callStatus").get("msg_driver"));

        choose("Ligar para o motorista");
        // The confirmation names the driver and the phone as the stub reports them.
        assertEquals("Ligar para José Pereira (11990000000)?", shadowOf(dialog()).getMessage().toString());
        confirm();
        Intent call = nextScreen(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:11990000000", call.getDataString());

        choose("Compartilhar rota");
        Intent share = nextScreen(screen);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(standIns.server.baseUrl() + "/s/1"));
        // Cleared so the check below can only see a callStatus sent after sharing.
        standIns.dispatch.received.clear();
        poll(1);
        // Sharing must not stop the polling.
        assertNotNull("polling goes on", sent("callStatus"));
    }

    @Test
    public void theDestinationIsChangedToTheAddressFoundElseItsErrorIsShown() throws Exception {
        open();
        changeDestinationTo(address("Rua Vilaça", -23.18, -45.88), view(R.id.destinationEditText));
        assertEquals("Destino alterado para Rua Vilaça.", shadowOf(dialog()).getMessage().toString());
        // The chosen address's coordinates are sent as "lat,lng".
        assertEquals("-23.18,-45.88", sent("changeDestination").get("destination_latlng"));
        confirm();
        assertEquals("Rua Vilaça", ((TextView) view(R.id.destinationEditText)).getText().toString());

        // With the servers stopped, the second change cannot reach the server and the screen shows
        // its error.
        standIns.stop();
        changeDestinationTo(address("Rua Paraibuna", -23.17, -45.87), view(R.id.searchDestinationImageButton));
        assertEquals("Não foi possível alterar o destino.", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void theWebMapLoadsInEachNewViewAndALateLoadAfterLeavingIsIgnored() throws Exception {
        ConfigResponse config = Preferences.getConfigResponse();
        // With the "google" map type the status screen shows a WebCallStatusMapFragment.
        config.setMapTypeStatus("google");
        Preferences.setConfigResponse(config);
        open();
        Fragment status = screen.getSupportFragmentManager().findFragmentByTag(CallStatusFragment.class.getName());
        Fragment map = status.getChildFragmentManager().findFragmentById(R.id.map_conteiner);
        pageFinished(map);

        // Detaching and attaching the fragment destroys and rebuilds its view, so a new WebView
        // has to load the map again.
        status.getChildFragmentManager().beginTransaction().detach(map).commitNow();
        status.getChildFragmentManager().beginTransaction().attach(map).commitNow();
        ShadowWebView web = pageFinished(map);
        // Once the page has finished loading, the fragment calls loadMap in it.
        assertEquals("javascript:loadMap(null, 'android')", web.getLastLoadedUrl());

        // The status fragment is removed before the page reports its load; the test checks only
        // that this late mapOnLoad call does not throw.
        screen.getSupportFragmentManager().beginTransaction().remove(status).commitNow();
        ((WebCallStatusMapFragment.JsInterface) web.getJavascriptInterface("jsInterface")).mapOnLoad();
    }

    /** The map's page reports that it has finished loading; the shadow of its web view. */
    private static ShadowWebView pageFinished(Fragment map) {
        // The fragment must have a view at this point, or getView() returns null.
        WebView web = map.getView().findViewById(R.id.mapWebView);
        // Robolectric loads no page, so the client's onPageFinished is called by hand with the
        // last URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return shadowOf(web);
    }

    /** Taps the view, gets the address back from the address search, confirms and waits for the answer. */
    private void changeDestinationTo(Address address, View tapped) throws Exception {
        tapped.performClick();
        Intent search = nextScreen(screen);
        assertEquals(AddressSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search returns the address under EXTRA_OUT_ADDRESS.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, address));
        ShadowLooper.idleMainLooper();
        // Kept so the loop below can tell when a different dialog, the server's answer, has
        // replaced it.
        AlertDialog confirmation = dialog();
        confirm();
        // Settles up to 20 times and stops as soon as a new dialog is on top.
        for (int i = 0; i < 20 && dialog() == confirmation; i++) {
            settle();
        }
    }
}
