/*
 * Walks CallTaxiActivity from the intent the map would send, through payment, ride preferences,
 * company, schedule and price, and checks what the dispatch stub receives. Background work runs
 * inline through the overridden AsyncTask executor and the main looper is idled by hand, so each
 * tap followed by idle, answer or settle finishes before the next assertion. Child screens are
 * built from the intent the call screen started, and their results are handed back with giveBack,
 * since Robolectric does not deliver activity results by itself.
 */
package br.com.renrabex.taxifonecliente.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.ScreenTest;
import br.com.renrabex.taxifonecliente.activity.CallStatusActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiPaymentActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiPreferencesActivity;
import br.com.renrabex.taxifonecliente.feature.calltaxicompany.NewCallTaxiCompanyActivity;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.zenrodex.commons.utils.PreferencesUtils;

import com.ptashek.widgets.datetimepicker.DateTimePicker;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandIns;

/**
 * loggedIn, nextScreen, settle and standIns are inherited.
 */
public class CallTaxiScreenTest extends ScreenTest {

    /** The app's background work (server calls, the price) runs at once, in order. */
    @Before
    public void runBackgroundWorkAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void callNowSendsTheRideAndOpensTheStatusScreen() throws Exception {
        loggedIn();
        CallTaxiActivity screen = callNow();

        // The payment chosen on the payment screen is shown on the call screen.
        assertEquals("Dinheiro", text(screen, R.id.paymentDescriptionTextView));
        assertEquals(CallStatusActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
        Map<String, String> call = standIns.dispatch.received.get("call");
        // The three values are joined so that one assertion checks the address, the payment and
        // the request type together.
        assertEquals("Rua Sete de Setembro, 100 Dinheiro particular",
                call.get("address") + " " + call.get("payment") + " " + call.get("request_type"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scheduledRideIsListedInTheAgenda() throws Exception {
        loggedIn();
        CallTaxiActivity screen = open(null);
        pay(screen, "Dinheiro");
        screen.findViewById(R.id.bookingDateLayout).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DateTimePicker picker = dialog.findViewById(R.id.DateTimePicker);
        // With the picker reset, setting the date is refused with the minimum-date warning.
        picker.reset();
        dialog.findViewById(R.id.SetDateTime).performClick();
        assertEquals(screen.getString(R.string.minimum_date_warning), answer(DialogInterface.BUTTON_POSITIVE));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Calendar.DATE is the day of the month.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        picker.updateTime(10, 30);
        dialog.findViewById(R.id.SetDateTime).performClick();
        idle();
        // The screen shows the day as dd/MM followed by the time.
        String day = new SimpleDateFormat("dd/MM", Locale.US).format(tomorrow.getTime());
        assertEquals(day + " 10:30", text(screen, R.id.bookingDateDescriptionTextView));
        send(screen);
        // The stub gives the scheduled ride code 1001.
        assertEquals("Código do pedido: 1001\nCorrida agendada.", answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(screen.isFinishing());

        // Eight date digits followed by 1030, the form the agenda uses for the scheduled time.
        String when = new SimpleDateFormat("yyyyMMdd", Locale.US).format(tomorrow.getTime()) + "1030";
        try (Scanner agenda = new Scanner(new URL(standIns.server.baseUrl() + "/agenda?mobile=12988887777")
                .openStream(), "UTF-8")) {
            // Code 1001, any numeric creation date, then a scheduled date starting with tomorrow
            // at 10:30.
            assertTrue(agenda.findWithinHorizon("<code>1001</code><date>\\d+</date><date_scheduled>" + when, 0) != null);
        }
    }

    @Test
    public void answeringYesToTheServersQuestionResendsTheCall() throws Exception {
        loggedIn();
        // The first ride is called and its status screen read, so the server has a ride in
        // progress when the second call goes out.
        nextScreen(callNow());
        CallTaxiActivity screen = callNow();

        // The server asks a question instead of accepting the ride; confirming it makes the screen
        // send the call again.
        assertEquals("Você já tem uma corrida em andamento. Pedir outro táxi?", answer(DialogInterface.BUTTON_POSITIVE));
        settle();
        // The resent call carries the user's answer.
        assertEquals("yes", standIns.dispatch.received.get("call").get("answer"));
        assertEquals(CallStatusActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void callWithoutPaymentIsRefusedAndOpensThePaymentScreen() throws Exception {
        loggedIn();
        CallTaxiActivity screen = open(null);
        // The call is tapped with no payment chosen.
        screen.findViewById(R.id.btnNext).performClick();

        assertEquals("Selecione uma forma de pagamento.", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(CallTaxiPaymentActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
        // A refused call sends nothing to the server.
        assertNull(standIns.dispatch.received.get("call"));
    }

    @Test
    public void companyChoiceNarrowsDownToTheCostCentre() throws Exception {
        LoginRequest account = loggedIn();
        // Single-quoted JSON: the first company lists cost centres directly, while the second
        // nests level 1, level 2, unit and department before its cost centres.
        account.setEmpresasSerializadas("[{'id':'3','nome':'Acme','centrosDeCusto':['CC-A']},"
                + "{'id':'7','nome':'Beta','extra1':'Projeto','niveis1':["
                + "{'id':'11','nome':'Diretoria','niveis2':[{'id':'21','nome':'Jurídico'}]},"
                + "{'id':'12','nome':'Comercial','niveis2':[{'id':'22','nome':'Vendas','unidades':[{'id':'31',"
                + "'nome':'Loja','departamentos':[{'id':'41','nome':'Balcão','centrosDeCusto':['CC-1','CC-2']}]}]}]}]}]");
        // The account is stored before open, so the screen reads it with its companies when it is
        // created.
        PreferencesUtils.setObject("account", account);
        PreferencesUtils.setInt("account_type", 1);
        CallTaxiActivity screen = open(null);
        screen.findViewById(R.id.radioCompany).performClick();
        Intent opened = nextScreen(screen);
        NewCallTaxiCompanyActivity company =
                Robolectric.buildActivity(NewCallTaxiCompanyActivity.class, opened).setup().get();

        choose(company.findViewById(R.id.companySpinner), "Beta");
        // Choosing the company fills level 1 with that company's entries only.
        assertEquals("[Diretoria, Comercial]", items(company.findViewById(R.id.level1Spinner)));
        choose(company.findViewById(R.id.level1Spinner), "Comercial");
        // Choosing level 1 fills level 2, unit and department, each of which has a single entry
        // here.
        assertEquals("[Vendas] [Loja] [Balcão]", items(company.findViewById(R.id.level2Spinner)) + " "
                + items(company.findViewById(R.id.unitSpinner)) + " " + items(company.findViewById(R.id.departmentSpinner)));
        choose(company.findViewById(R.id.costCenterSpinner), "CC-2");
        ((EditText) company.findViewById(R.id.extra1EditText)).setText("P-42");
        company.findViewById(R.id.okButton).performClick();

        // The company screen returns a CallTaxiRequest whose params hold the chosen ids.
        Map<String, Object> chosen = ((CallTaxiRequest) shadowOf(company).getResultIntent()
                .getSerializableExtra(NewCallTaxiCompanyActivity.EXTRA_CALL_TAXI_REQUEST)).getParams();
        // Company 7, level 1 id 12, level 2 id 22, unit 31 and department 41, the path to CC-2 in
        // the JSON above.
        assertEquals("7 12 22 31 41", chosen.get("companyid") + " " + chosen.get("nivel1_id") + " "
                + chosen.get("nivel2_id") + " " + chosen.get("unidade_id") + " " + chosen.get("departamento_id"));
        giveBack(screen, opened, company);
        // The description is company, cost centre and the extra field's text.
        assertEquals("Beta, CC-2, P-42", text(screen, R.id.companyDescriptionTextView));
    }

    @Test
    public void companyAccountWithNoCompaniesStoredStaysOnTheCallScreen() throws Exception {
        LoginRequest account = loggedIn();
        account.setEmpresasSerializadas("");
        PreferencesUtils.setObject("account", account);
        PreferencesUtils.setInt("account_type", 1);
        CallTaxiActivity screen = open(null);
        screen.findViewById(R.id.radioCompany).performClick();

        // With no companies stored, nothing opens and the company row stays hidden.
        assertNull(nextScreen(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.companyLayout).getVisibility());
    }

    @Test
    public void ridePreferencesAreShownOnTheCallScreen() throws Exception {
        loggedIn();
        CallTaxiActivity screen = open(null);
        screen.findViewById(R.id.preferencesLayout).performClick();
        Intent opened = nextScreen(screen);
        CallTaxiPreferencesActivity preferences =
                Robolectric.buildActivity(CallTaxiPreferencesActivity.class, opened).setup().get();
        choose(preferences.findViewById(R.id.spinner_passengers), "3");
        preferences.findViewById(R.id.checkBoxAccessibility).performClick();
        choose(preferences.findViewById(R.id.carTypeSpinner), "Minivan");
        choose(preferences.findViewById(R.id.driverLanguageSpinner), "Inglês");
        preferences.findViewById(R.id.okButton).performClick();
        giveBack(screen, opened, preferences);

        // The preferences are summed up in choice order: passengers, accessibility, car type and
        // language.
        assertEquals("3 passageiros, Táxi Acessível, Minivan, Inglês", text(screen, R.id.preferencesDescriptionTextView));
    }

    @Test
    public void priceIsShownAndTheDiscountLowersIt() throws Exception {
        loggedIn();
        ConfigResponse config = Preferences.getConfigResponse();
        config.setRideCostDescrParticular("Estimativa:");
        config.setDesconto("Desconto do aplicativo");
        // The stored text has %25, which the dialog shows as a single %, as the assertion below
        // expects.
        config.setDescontoMsg("Usar o desconto de 10%25?");
        config.setDescontoValor("10%");
        Preferences.setConfigResponse(config);
        // A destination is given, so the screen can estimate a price.
        CallTaxiActivity screen = open(address("Avenida Nelson d'Ávila", -23.1990, -45.8790));
        settle();
        String price = text(screen, R.id.priceDescriptionTextView);
        // Either a comma or a dot may separate the cents.
        assertTrue(price, price.matches("Estimativa: R\\$\\d+[.,]\\d\\d sem desconto"));

        screen.findViewById(R.id.discountSwitch).performClick();
        assertEquals("Usar o desconto de 10%?", answer(DialogInterface.BUTTON_POSITIVE));
        settle();
        String discounted = text(screen, R.id.priceDescriptionTextView);
        assertTrue(discounted, discounted.endsWith(" (desconto de 10%)"));
        // Both prices are parsed by amount, so the comparison is numeric.
        assertTrue(price + " > " + discounted, amount(discounted) < amount(price));
    }

    @Test
    public void noPriceIsShownWhenTheServerHasNoFaresForTheCity() throws Exception {
        loggedIn();
        ConfigResponse config = Preferences.getConfigResponse();
        config.setRideCostDescrParticular("Estimativa:");
        Preferences.setConfigResponse(config);
        // Origin and destination lie in a city the fare server has no values for.
        Address origin = address("Rua da Bahia", -19.92, -43.94);
        origin.setSubAdminArea("Belo Horizonte");
        origin.setAdminArea("Minas Gerais");
        CallTaxiActivity screen = open(origin, address("Avenida Afonso Pena", -19.93, -43.93));
        settle();

        assertEquals("Não foi possível obter valores para cálculo de estimativa.", ShadowToast.getTextOfLatestToast());
        // The price row is made invisible rather than gone.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.priceDescriptionTextView).getVisibility());
    }

    // Helpers

    /** The call screen as the map opens it, from Rua Sete de Setembro, 100. */
    private CallTaxiActivity open(Address destination) {
        return open(address("Rua Sete de Setembro", StandIns.LATITUDE, StandIns.LONGITUDE), destination);
    }

    private CallTaxiActivity open(Address origin, Address destination) {
        // Sets number 100 on the given origin itself, which is why the sent address ends in ",
        // 100".
        origin.setSubThoroughfare("100");
        CallTaxiRequest request = new CallTaxiRequest();
        request.setOrigin(origin);
        // The same origin goes in both as the request's origin and as the address extra; the
        // destination may be null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallTaxiActivity.class)
                .putExtra(CallTaxiFragment.EXTRA_REQUEST, request)
                .putExtra(CallTaxiFragment.EXTRA_ADDRESS, origin)
                .putExtra(CallTaxiFragment.EXTRA_DESTINATION, destination);
        return Robolectric.buildActivity(CallTaxiActivity.class, intent).setup().get();
    }

    private static Address address(String street, double latitude, double longitude) {
        Address address = new Address(new Locale("pt", "BR"));
        address.setThoroughfare(street);
        address.setSubAdminArea("São José dos Campos");
        address.setAdminArea("São Paulo");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    private CallTaxiActivity callNow() throws Exception {
        CallTaxiActivity screen = open(null);
        pay(screen, "Dinheiro");
        send(screen);
        return screen;
    }

    /** Taps the call button and confirms. */
    private static void send(CallTaxiActivity screen) throws Exception {
        screen.findViewById(R.id.btnNext).performClick();
        // Confirms the dialog the call button shows; settle then waits for the server's answer.
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    /** Taps the payment row, chooses the payment, taps OK and returns to the call screen. */
    private static void pay(CallTaxiActivity screen, String payment) {
        screen.findViewById(R.id.paymentLayout).performClick();
        Intent opened = nextScreen(screen);
        CallTaxiPaymentActivity paymentScreen =
                Robolectric.buildActivity(CallTaxiPaymentActivity.class, opened).setup().get();
        choose(paymentScreen.findViewById(R.id.spinner_payment), payment);
        paymentScreen.findViewById(R.id.okButton).performClick();
        giveBack(screen, opened, paymentScreen);
    }

    private static double amount(String price) {
        // Keeps the reais and the cents of the first R$ amount: "Estimativa: R$23,40 sem desconto"
        // becomes "23.40", so 23.4.
        return Double.parseDouble(price.replaceAll(".*R\\$(\\d+)[.,](\\d\\d).*", "$1.$2"));
    }

    /** Hands the child screen's result back to the screen that opened it. */
    public static void giveBack(Activity screen, Intent opened, Activity child) {
        // The child's result code and intent are delivered to the opener as if the child had
        // finished.
        shadowOf(screen).receiveResult(opened, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Compares by String.valueOf, so items that are not strings match on their text.
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                // Selects the first item with that text and idles so the selection listener's work
                // runs.
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        // Reached only when no item has that text.
        fail(item + " not offered");
    }

    public static String items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        // List.toString gives the form "[a, b]" that the assertions compare against.
        return items.toString();
    }

    /** Taps a button of the dialog shown last and returns its message. */
    public static String answer(int button) {
        // Idles first, so a dialog posted by the previous action is shown before it is looked up.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into "null" instead of throwing.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        // Runs what the click posted before the caller goes on.
        idle();
        return message;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void idle() {
        // Runs everything queued on the main looper up to the current clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
