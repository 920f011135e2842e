/*
 * Exercises the dispatch-server calls of TaxifoneServiceClient against a local StubServer driven
 * by DispatchStub, under Robolectric. Setup points the host list, config URL and fare-lookup URL
 * preferences at the stub server before building the client, and runs AsyncTask work inline so
 * that await only has to drain the main looper to collect what the handler received. Helpers
 * register and PIN-validate one account, call a taxi for it and poll its status. The stub keeps
 * the ride state between calls, so the order of calls inside a test decides each reply. Later
 * tests reroute the hosts to dead or broken servers to check fallback and failure handling.
 */
package br.com.renrabex.taxifonecliente.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.remote.model.AgendaItem;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiResponse;
import br.com.renrabex.taxifonecliente.remote.model.CheckAuthRequest;
import br.com.renrabex.taxifonecliente.remote.model.CheckAuthResponse;
import br.com.renrabex.taxifonecliente.remote.model.CheckCorporateRegistryRequest;
import br.com.renrabex.taxifonecliente.remote.model.CheckCorporateRegistryResponse;
import br.com.renrabex.taxifonecliente.remote.model.ConfigRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.CurrentStatusRequest;
import br.com.renrabex.taxifonecliente.remote.model.GenericRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.remote.model.RadarResponse;
import br.com.renrabex.taxifonecliente.remote.model.RatingRequest;
import br.com.renrabex.taxifonecliente.remote.model.RatingResponse;
import br.com.renrabex.taxifonecliente.remote.model.SetPasswordRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiAgendaRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiAgendaResponse;
import br.com.renrabex.taxifonecliente.remote.model.TaxiCancelRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiCancelResponse;
import br.com.renrabex.taxifonecliente.remote.model.TaxiStatusRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiStatusResponse;
import br.com.renrabex.taxifonecliente.remote.model.ValorBandeiradaResponse;
import br.com.renrabex.taxifonecliente.service.ConfigService;
import br.com.renrabex.taxifonecliente.service.PropertiesUpdater;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.Preferences;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.DispatchStub;
import stubserver.StubServer;

/** Every dispatch server call through the app's own client, against the stand-in (stubserver.DispatchStub). */
@RunWith(RobolectricTestRunner.class)
public class TaxifoneServiceClientTest {

    private static final String EMAIL = "bia@example.com";
    private static final String PASSWORD = "5B66AE574340DF63600D";
    private static final String MOBILE = "11988887777";

    private StubServer server;
    /**
     * Records the parameters each endpoint received, keyed by endpoint name, and holds the host
     * list it serves (hostsPref), which tests change to steer fallback.
     */
    private DispatchStub dispatch;
    private TaxifoneServiceClient client;

    @Before
    public void startStandIn() throws Exception {
        // A fresh server per test, so no ride or account state leaks between tests; it is stopped
        // in stopStandIn.
        server = StubServer.start();
        dispatch = new DispatchStub(server);
        useHosts("127.0.0.1");
        // The config URL keeps its trailing slash while the fare lookup URL has none; both are
        // written before the client is created.
        PreferencesUtils.setString(PropertiesUpdater.CONFIG_URL_PREFS_KEY, server.baseUrl() + "/config/");
        PreferencesUtils.setString(TaxifoneServiceClient.FARE_LOOKUP_URL_PREFS_KEY, server.baseUrl() + "/consultar");
        // Runs each AsyncTask background step inline on the calling thread, so only its posting
        // back to the main looper is left for await to run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        client = TaxifoneServiceClientFactory.create();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /**
     * Every host in the comma-separated list is paired with the stub server's port, and the stored
     * app version is set to the current one.
     */
    private void useHosts(String hosts) {
        Preferences.service.setHostsString(hosts);
        Preferences.service.setHostsPort(String.valueOf(server.port));
        PreferencesUtils.setString(Preferences.service.HOSTS_APP_VERSION_PREFS_KEY,
                TaxifoneClientApplication.getVersionNameWithoutDots());
    }

    /** Runs an async call and returns what its handler got: the reply, or the failure message. */
    private Object await(Consumer<OriginalServiceResultHandler> call) {
        // A one-element array, because the anonymous handler cannot assign a local variable; it
        // stays null if neither callback fires.
        Object[] result = new Object[1];
        call.accept(new OriginalServiceResultHandler() {
            @Override
            public void onSucess(Object response) {
                result[0] = response;
            }

            @Override
            public void onFailure(String message) {
                result[0] = message;
            }
        });
        // Delivers the results that were posted to the main looper, so the handler has run before
        // the value is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private LoginRequest signUp() throws Exception {
        // Registration with the password already set; the first test shows that login fails with a
        // pin-not-validated status until pinValidated is called.
        LoginRequest account = new LoginRequest(LoginRequest.ACTION_REGISTRY, null, null, "Bia", MOBILE, EMAIL);
        account.setPassword(PASSWORD);
        client.loginSync(account);
        client.pinValidated(EMAIL, PASSWORD);
        return account;
    }

    /**
     * A null date asks for a taxi now, while a future date schedules the ride, as the history test
     * relies on.
     */
    private CallTaxiResponse callTaxi(Date date) {
        CallTaxiRequest request = new CallTaxiRequest();
        request.setEmail(EMAIL);
        request.setPassword(PASSWORD);
        request.setMobile(MOBILE);
        request.setOrigin(address("Rua Sete de Setembro", -23.183, -45.887));
        request.setDestination("Av. Paulista");
        request.setDestinationLatLng("-23.56,-46.66");
        request.setDate(date);
        return (CallTaxiResponse) await(handler -> client.call(request, handler));
    }

    /**
     * Each call is one poll and moves the stub's ride a step, so a test's result depends on how
     * many polls came before.
     */
    private TaxiStatusResponse callStatus() {
        TaxiStatusRequest request = new TaxiStatusRequest();
        request.setMobile(MOBILE);
        return (TaxiStatusResponse) await(handler -> client.status(request, handler));
    }

    private static Address address(String street, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setThoroughfare(street);
        address.setSubAdminArea("São José dos Campos");
        address.setAdminArea("São Paulo");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    @Test
    public void signUpGivesAPinToValidateBeforeLogin() throws Exception {
        LoginRequest account = new LoginRequest(LoginRequest.ACTION_REGISTRY, null, null, "Bia", MOBILE, EMAIL);
        account.setPassword(PASSWORD);
        // A registration reply carries a 4-character PIN, and logging in before that PIN is
        // validated is refused with its own status.
        assertEquals(4, client.loginSync(account).getPin().length());
        account.setAction(LoginRequest.ACTION_LOGIN);
        assertTrue(client.loginSync(account).isStatusPinNotValidated());

        assertTrue(client.pinValidated(EMAIL, PASSWORD).isStatusSuccess());
        LoginResponse login = (LoginResponse) await(handler -> client.login(account, handler));
        assertTrue(login.isStatusSuccess());
        assertEquals(MOBILE, login.getMobile());
        // After a successful login, a different password hash must be rejected.
        account.setPassword("0000000000");
        assertFalse(client.loginSync(account).isStatusSuccess());
    }

    @Test
    public void updateSetPasswordCheckAuthAndFacebookUserKeepToTheAccount() throws Exception {
        LoginRequest account = signUp();
        // Update keeps the same account: the new name comes back and the Facebook id becomes
        // findable.
        account.setAction(LoginRequest.ACTION_UPDATE);
        account.setName("Beatriz");
        account.setFacebookUserId("fb-7");
        assertEquals("Beatriz", client.loginSync(account).getName());
        assertTrue(client.getFacebookUser("fb-7").isStatusSuccess());

        SetPasswordRequest setPassword = new SetPasswordRequest();
        setPassword.setEmail(EMAIL);
        setPassword.setPassword("NEWHASH");
        assertTrue(client.setPasswordSync(setPassword).isStatusSuccess());
        account.setAction(LoginRequest.ACTION_LOGIN);
        // The Facebook id is cleared, so the login is decided by the password alone: the old hash
        // now fails and the new one passes.
        account.setFacebookUserId(null);
        assertFalse(client.loginSync(account).isStatusSuccess());
        account.setPassword("NEWHASH");
        assertTrue(client.loginSync(account).isStatusSuccess());

        // Looked up by mobile only; the reply gives back the account's email and a password status
        // of "1".
        CheckAuthResponse auth = client.checkAuthSync(new CheckAuthRequest(null, null, MOBILE, null));
        assertEquals(EMAIL, auth.getEmail());
        assertEquals("1", auth.getPasswordStatus());
    }

    @Test
    public void corporateRegistryFindsTheEmployeeByCompanyIdAndRe() throws Exception {
        CheckCorporateRegistryRequest request = new CheckCorporateRegistryRequest();
        request.setCompanyid("3");
        request.setRe("1001");
        // The employee is found by company id plus registry number, and the reply carries no
        // password; another registry number in the same company is not found.
        CheckCorporateRegistryResponse employee = client.checkCorporateRegistrySync(request);
        assertTrue(employee.isStatusSuccess());
        assertEquals("ana.souza@example.com", employee.getEmail());
        assertNull(employee.getPassword());
        request.setRe("1002");
        assertFalse(client.checkCorporateRegistrySync(request).isStatusSuccess());
    }

    @Test
    public void configNamesTheStandInForRadarAndCallStatus() {
        ConfigResponse config = (ConfigResponse) await(handler -> client.config(new ConfigRequest(), handler));
        assertEquals("127.0.0.1", config.getRadarIp());
        assertEquals(String.valueOf(server.port), config.getRadarPort());
        assertEquals(String.valueOf(server.port), config.getCallStatusPort());
    }

    @Test
    public void callStatusBringsTheTaxiThenTheRideEndsWithTheRating() throws Exception {
        // Saves the config whose radar and call-status endpoints point at the stub server before
        // anything else runs.
        new ConfigService().saveConfig(client.configSync(new ConfigRequest()));
        signUp();
        String code = callTaxi(null).getCode();
        // While the first ride is in progress, current status reports an open order with "1", and
        // a second call is answered with status "3".
        assertEquals("1", client.currentStatus(new CurrentStatusRequest(null, null, MOBILE)).getTemPedidoEmAndamento());
        assertEquals("3", callTaxi(null).getStatus());

        // Poll sequence: 1 ABERTA, 2 (forwarded), 3 ENCAMINHADA with a lower taxi latitude than
        // poll 2, 4 INICIADA, 5 ignored, 6 AVALIAR; after a "5" rating, poll 7 is FECHAR.
        assertEquals("ABERTA", callStatus().getRideStatus());
        TaxiStatusResponse forwarded = callStatus();
        TaxiStatusResponse nearer = callStatus();
        assertEquals("ENCAMINHADA", nearer.getRideStatus());
        assertTrue(Double.parseDouble(nearer.getLatTaxi()) < Double.parseDouble(forwarded.getLatTaxi()));
        // The driver picture is fetched by the taxi prefix from the forwarded status and the ride
        // code.
        assertTrue(client.driverPicture(forwarded.getPrefix(), code).isSuccess());
        assertEquals("INICIADA", callStatus().getRideStatus());
        callStatus();
        assertEquals("AVALIAR", callStatus().getRideStatus());

        RatingRequest rating = new RatingRequest(null, null, MOBILE, code, "5", "");
        assertEquals("1", ((RatingResponse) await(handler -> client.rating(rating, handler))).getStatus());
        assertEquals("FECHAR", callStatus().getRideStatus());
    }

    @Test
    public void cancelEndsAnOpenRideOnce() throws Exception {
        signUp();
        TaxiCancelRequest cancel = new TaxiCancelRequest();
        cancel.setCode(callTaxi(null).getCode());
        assertEquals("1", ((TaxiCancelResponse) await(handler -> client.cancel(cancel, handler))).getStatus());
        assertEquals("CANCELADA", callStatus().getRideStatus());
        // A second cancel of the same ride no longer returns "1".
        assertNotEquals("1", ((TaxiCancelResponse) await(handler -> client.cancel(cancel, handler))).getStatus());
    }

    @Test
    public void historyListsTheCallersRidesAgendaTheScheduledAndStatusOne() throws Exception {
        signUp();
        String now = callTaxi(null).getCode();
        // 86400000 ms is 24 hours, so this ride is scheduled a day ahead.
        String scheduled = callTaxi(new Date(System.currentTimeMillis() + 86400000)).getCode();
        TaxiAgendaRequest request = new TaxiAgendaRequest();
        request.setMobile(MOBILE);

        List<AgendaItem> history =
                ((TaxiAgendaResponse) await(handler -> client.history(request, handler))).getAgendaItems();
        // History lists both rides with the later-created, scheduled one first; agenda holds only
        // the scheduled ride, and it has a schedule date.
        assertEquals(Arrays.asList(scheduled, now), Arrays.asList(history.get(0).getCode(), history.get(1).getCode()));
        List<AgendaItem> agenda =
                ((TaxiAgendaResponse) await(handler -> client.agenda(request, handler))).getAgendaItems();
        assertEquals(1, agenda.size());
        assertNotNull(agenda.get(0).getScheduleDate());

        GenericRequest status = new GenericRequest();
        status.put("code", now);
        // Asked by code alone through a generic request, the ride comes back open with the origin
        // street as its address.
        AgendaItem ride = client.rideStatus(status);
        assertEquals("ABERTA", ride.getStatus());
        assertEquals("Rua Sete de Setembro", ride.getAddress());
    }

    @Test
    public void changeDestinationMovesTheRideDestination() throws Exception {
        signUp();
        String code = callTaxi(null).getCode();
        // The new destination and its latitude show up in the next status poll as a string,
        // "-23.57".
        assertTrue(client.changeDestination(code, address("Rua Vergueiro", -23.57, -46.64), null).isStatusSuccess());
        TaxiStatusResponse status = callStatus();
        assertEquals("Rua Vergueiro", status.getDestination());
        assertEquals("-23.57", status.getLatDestination());
    }

    @Test
    public void radarAnswersTaxisWithinTheRadius() throws Exception {
        new ConfigService().saveConfig(client.configSync(new ConfigRequest()));
        // Centre point, a 1000 m radius and 3 taxis asked for.
        RadarResponse radar = client.radar(-23.55, -46.65, 1000, 3);
        // The car list arrives as JSON objects joined without brackets, so it is wrapped to parse
        // as an array.
        JSONArray taxis = new JSONArray("[" + radar.getCarlist() + "]");
        assertEquals(3, taxis.length());
        float[] metres = new float[1];
        for (int i = 0; i < taxis.length(); i++) {
            // distanceBetween writes the metres into metres[0], which must lie within the 1000 m
            // radius for every taxi.
            android.location.Location.distanceBetween(-23.55, -46.65,
                    taxis.getJSONObject(i).getDouble("taxi_lat"), taxis.getJSONObject(i).getDouble("taxi_lng"), metres);
            assertTrue(metres[0] <= 1000);
        }
        assertEquals("1", radar.getEta());
    }

    @Test
    public void radarSendsPointDecimalsUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Under pt-BR, default number formatting would use a comma for decimals; the sent
        // coordinates must still use a point with six decimals.
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            client.radar(-23.55, -46.65, 1000, 3);
        } finally {
            // Restored in finally, so a failing call cannot leave the comma locale in place for
            // later tests.
            Locale.setDefault(locale);
        }
        assertEquals("-23.550000", dispatch.received.get("radar").get("customer_lat"));
        assertEquals("-46.650000", dispatch.received.get("radar").get("customer_lng"));
    }

    @Test
    public void anApacheClientWithoutParametersAsksTheBareUrl() throws Exception {
        // Built by hand with the Apache type and no parameters, so the request goes to the base
        // URL as it is; the body is the stub's config XML.
        TaxifoneHttpClient http = TaxifoneHttpClient.Builder.create(TaxifoneHttpClient.TYPE_APACHE)
                .setBaseUrl(server.baseUrl() + "/config").build();
        http.execute();
        assertTrue(http.getResponseBody().contains("<favoritos>"));
    }

    @Test
    public void fareLookupAnswersTheCityElseItsStateCapitalAndOriginsOutsideAreRefused() throws Exception {
        // A registered city gives its own fare, 5.0; an unregistered city in the same state falls
        // back to the state capital's 5.5 with temCadastro false; a state with no entry is an
        // error.
        ValorBandeiradaResponse city = client.valorBandeirada("São José dos Campos", "São Paulo");
        assertTrue(city.temCadastro());
        assertEquals(5.0, city.getValorBandeirada(), 0);
        ValorBandeiradaResponse capital = client.valorBandeirada("Taubaté", "São Paulo");
        assertFalse(capital.temCadastro());
        assertEquals(5.5, capital.getValorBandeirada(), 0);
        assertTrue(client.valorBandeirada("Recife", "Pernambuco").isErro());

        Address origin = address("Rua Sete de Setembro", -23.183, -45.887);
        assertTrue(client.originNonStandard(origin, null).isStatusSuccess());
        // The same origin with only the state changed is refused.
        origin.setAdminArea("Pernambuco");
        assertFalse(client.originNonStandard(origin, null).isStatusSuccess());
    }

    @Test
    public void paypalPaymentIsNotApprovedAndServiceErrorsAreTakenIn() throws Exception {
        // A token comes back, but the payment execution is not approved; an error report for
        // another service is accepted.
        assertNotNull(client.getPaypalPlusAccessToken());
        assertFalse(client.executePaypalPayment(EMAIL, PASSWORD, "PAY-1", "PAYER-1", "10.00", null, "false")
                .isStatusSuccess());
        assertTrue(client.serviceError("google_geocode", null, "REQUEST_DENIED", "chave recusada").isStatusSuccess());
    }

    @Test
    public void aDeadHostIsTriedThreeTimesThenTheNextAnswersAndIsKept() throws Exception {
        // The stub serves the same two hosts that are stored, a dead one first.
        dispatch.hostsPref = "127.0.0.2,127.0.0.1";
        useHosts(dispatch.hostsPref);
        long start = System.currentTimeMillis();
        assertNotNull(client.configSync(new ConfigRequest()));
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals("127.0.0.1", Preferences.service.getHostsCurrentHost());

        start = System.currentTimeMillis();
        // The second call starts from the kept host, so it must finish in under 1000 ms.
        assertNotNull(client.configSync(new ConfigRequest()));
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    @Test
    public void whenTheHostsFailThePropertiesAreFetchedAgain() {
        // With only a dead host stored, the call still succeeds because the host list is fetched
        // again from the config URL, giving 127.0.0.1.
        useHosts("127.0.0.2");
        assertTrue(await(handler -> client.config(new ConfigRequest(), handler)) instanceof ConfigResponse);
        assertEquals(Arrays.asList("127.0.0.1"), Preferences.service.getHostsList());

        // Now the fetched list is just as dead, so the call ends with the failure message.
        dispatch.hostsPref = "127.0.0.2";
        useHosts("127.0.0.2");
        assertEquals("Erro ao requisitar serviço.", await(handler -> client.config(new ConfigRequest(), handler)));
    }

    @Test
    public void aReplyThatDoesNotParseFailsTheCall() throws Exception {
        StubServer broken = StubServer.start();
        // Every path answers 200 with an HTML body, so each reply fails to parse rather than
        // failing to connect.
        broken.http.createContext("/", exchange -> StubServer.reply(exchange, 200, "text/html", "Service Unavailable"));
        // The dispatch hosts and the fare lookup are both moved to the broken server.
        Preferences.service.setHostsPort(String.valueOf(broken.port));
        PreferencesUtils.setString(TaxifoneServiceClient.FARE_LOOKUP_URL_PREFS_KEY, broken.baseUrl() + "/consultar");
        try {
            assertEquals("Erro ao requisitar serviço.", await(handler -> client.config(new ConfigRequest(), handler)));
            // An unparsable fare reply yields null, while the driver picture yields a result that
            // is not successful.
            assertNull(client.valorBandeirada("Taubaté", "São Paulo"));
            assertFalse(client.driverPicture("71001", "1001").isSuccess());
        } finally {
            // Stopped in finally so the extra server's port is freed even when an assertion fails.
            broken.stop();
        }
    }
}
