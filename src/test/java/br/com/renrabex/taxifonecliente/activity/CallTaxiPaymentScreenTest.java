/*
 * Robolectric tests for CallTaxiPaymentActivity, the payment step of a taxi call. Each test opens
 * the screen with a CallTaxiRequest in its intent and picks a method in its spinner through
 * helpers from CallTaxiScreenTest. It then taps OK and reads back the request the screen returns.
 * Card and PayPal choices start other screens; the tests build those from the intent that was
 * started and hand their results back with giveBack. Request type "empresa" is used for voucher
 * and e-ticket, and "particular" for card and PayPal.
 */
package br.com.renrabex.taxifonecliente.activity;

import static br.com.renrabex.taxifonecliente.view.CallTaxiScreenTest.answer;
import static br.com.renrabex.taxifonecliente.view.CallTaxiScreenTest.choose;
import static br.com.renrabex.taxifonecliente.view.CallTaxiScreenTest.giveBack;
import static br.com.renrabex.taxifonecliente.view.CallTaxiScreenTest.items;
import static br.com.renrabex.taxifonecliente.view.CallTaxiScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.ScreenTest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.paypal.billing.PayPalBilling;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CallTaxiPaymentScreenTest extends ScreenTest {

    /** The app's background work (server calls, the price) runs at once, in order. */
    @Before
    public void runBackgroundWorkAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void voucherTakesItsNumberAndETicketItsPassword() throws Exception {
        // The screen reads the saved account and config, so each test logs in first.
        loggedIn();
        CallTaxiPaymentActivity screen = open("empresa");
        choose(screen.findViewById(R.id.spinner_payment), "Voucher");
        // Choosing Voucher relabels the number field, which shows the form switched to that
        // method.
        assertEquals("Número do Voucher", text(screen, R.id.voucherNumberTextView));
        type(screen, R.id.text_numero_boleto, "V-123");
        CallTaxiRequest request = ok(screen);
        // The typed voucher number comes back in numeroBoleto.
        assertEquals("Voucher V-123", request.getPayment() + " " + request.getNumeroBoleto());

        // ok finished the first screen, so a fresh one is opened for the second method.
        screen = open("empresa");
        choose(screen.findViewById(R.id.spinner_payment), "E-ticket");
        type(screen, R.id.eticketPasswordEditText, "4321");
        request = ok(screen);
        // For e-ticket the typed password comes back in senhaEticket.
        assertEquals("E-ticket 4321", request.getPayment() + " " + request.getSenhaEticket());
    }

    @Test
    public void creditCardAddedOnTheWayIsTheOneChosen() throws Exception {
        loggedIn();
        CallTaxiPaymentActivity screen = open("particular");
        choose(screen.findViewById(R.id.spinner_payment), "Cartão de Crédito");
        Spinner cards = screen.findViewById(R.id.credit_card_spinner);
        // Before any card is saved the spinner holds only its prompt, the pay-the-driver entry and
        // the add-card entry.
        assertEquals("[Selecione um cartão, Pagar com cartão ao motorista, Adicionar cartão…]", items(cards));
        choose(cards, "Adicionar cartão…");
        // Choosing the add entry starts CreditCardAddScanActivity, and nextScreen(screen) returns
        // the intent for it.
        Intent opened = nextScreen(screen);
        CreditCardAddScanActivity add = Robolectric.buildActivity(CreditCardAddScanActivity.class, opened).setup().get();
        type(add, R.id.aliasEditText, "Pessoal");
        type(add, R.id.holderNameEditText, "ANA SOUZA");
        // The number is typed with spaces, but the request later carries it with no spaces.
        type(add, R.id.numberEditText, "4111 1111 1111 1111");
        type(add, R.id.expirationDateEditText, "12/30");
        type(add, R.id.securityCodeEditText, "123");
        add.findViewById(R.id.saveButton).performClick();
        // Hands the add screen's result back to the payment screen, as when that screen finishes.
        giveBack(screen, opened, add);

        // The new card is selected by its alias with no second choice.
        assertEquals("Pessoal", cards.getSelectedItem());
        CallTaxiRequest request = ok(screen);
        // No network was typed, yet the request names one for this number.
        assertEquals("Cartão de Crédito Pessoal 4111111111111111 Visa", request.getPayment() + " "
                + request.getCreditCardOption() + " " + request.getCreditCard().getNumber() + " "
                + request.getCreditCard().getNetwork());
    }

    @Test
    public void payPalRefusedByPayPalLeavesTheFirstPayment() throws Exception {
        loggedIn();
        CallTaxiPaymentActivity screen = open("particular");
        // Choosing PayPal opens PaypalSetupActivity at once.
        choose(screen.findViewById(R.id.spinner_payment), "PayPal");
        Intent opened = nextScreen(screen);
        PaypalSetupActivity setup = Robolectric.buildActivity(PaypalSetupActivity.class, opened).setup().get();
        type(setup, R.id.cpfEditText, "123.456.789-09");
        setup.findViewById(R.id.continueButton).performClick();
        settle();
        // answer taps the dialog's positive button and returns its message, here the
        // paypal_not_approved text.
        assertEquals(setup.getString(R.string.paypal_not_approved), answer(DialogInterface.BUTTON_POSITIVE));

        // Leaving setup with back gives the payment screen a result with no billing agreement.
        setup.onBackPressed();
        giveBack(screen, opened, setup);
        // The spinner goes back to Dinheiro and no billing agreement id is stored.
        assertEquals("Dinheiro", ((Spinner) screen.findViewById(R.id.spinner_payment)).getSelectedItem());
        assertEquals("", Preferences.paypal.getPaypalBillingAgreementId());
    }

    @Test
    public void payPalPlusSetupRegistersTheCardsToPayWith() throws Exception {
        loggedIn();
        ConfigResponse config = Preferences.getConfigResponse();
        // An empty bandeirasCCred with a paypalPlusProfile set sends the add-card choice to
        // PaypalPlusSetupActivity instead of the card form.
        config.setBandeirasCCred("");
        config.setPaypalPlusProfile("perfil-app");
        Preferences.setConfigResponse(config);
        CallTaxiPaymentActivity screen = open("particular");
        choose(screen.findViewById(R.id.spinner_payment), "Cartão de Crédito");
        Spinner cards = screen.findViewById(R.id.credit_card_spinner);
        choose(cards, "Adicionar cartão…");
        Intent toSetup = nextScreen(screen);
        PaypalPlusSetupActivity setup = Robolectric.buildActivity(PaypalPlusSetupActivity.class, toSetup).setup().get();
        // Setup shows two dialogs on opening, and both are accepted before the CPF is typed.
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        type(setup, R.id.cpfEditText, "12345678909");
        setup.findViewById(R.id.continueButton).performClick();
        Intent toCards = nextScreen(setup);
        PaypalPlusCardsActivity register = Robolectric.buildActivity(PaypalPlusCardsActivity.class, toCards).setup().get();
        // approveNext makes the next approval return these payment, payer and cards ids.
        PayPalBilling.approveNext(new PayPalBilling.Approval("PAY-1", "PAYER-1", "CARDS-1"));
        register.findViewById(R.id.registerButton).performClick();
        settle();

        // The server received an executePaypalPayment call carrying the approved payment id.
        assertEquals("PAY-1", standIns.dispatch.received.get("executePaypalPayment").get("paymentid"));
        giveBack(setup, toCards, register);
        // Setup finishes itself once the cards screen gives back its result.
        assertTrue(setup.isFinishing());
        giveBack(screen, toSetup, setup);
        // The card spinner now selects the entry for cards registered with PayPal.
        assertEquals("Usar cartão cadastrado no PayPal", cards.getSelectedItem());
        CallTaxiRequest request = ok(screen);
        assertEquals(true, request.getParams().get("paypal_plus"));

        // Reopened, another payment no longer goes through PayPal Plus.
        screen = open(request);
        // Reopened with the returned request, which still has paypal_plus set; choosing Dinheiro
        // must turn it back to false.
        choose(screen.findViewById(R.id.spinner_payment), "Dinheiro");
        assertEquals(false, ok(screen).getParams().get("paypal_plus"));
    }

    // Helpers

    /** The payment screen as the call screen opens it for a request of this type. */
    private static CallTaxiPaymentActivity open(String requestType) {
        CallTaxiRequest request = new CallTaxiRequest();
        request.setRequestType(requestType);
        return open(request);
    }

    private static CallTaxiPaymentActivity open(CallTaxiRequest request) {
        // The request travels under EXTRA_CALL_TAXI_REQUEST.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallTaxiPaymentActivity.class)
                .putExtra(CallTaxiPaymentActivity.EXTRA_CALL_TAXI_REQUEST, request);
        // setup() runs create, start and resume, so the spinners are filled before a test chooses
        // from them.
        return Robolectric.buildActivity(CallTaxiPaymentActivity.class, intent).setup().get();
    }

    /** Taps OK and returns the request the screen gives back. */
    private static CallTaxiRequest ok(CallTaxiPaymentActivity screen) {
        screen.findViewById(R.id.okButton).performClick();
        // The screen must end with RESULT_OK. The request comes back as a Serializable extra under
        // the same key it was sent with.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return (CallTaxiRequest) shadowOf(screen).getResultIntent()
                .getSerializableExtra(CallTaxiPaymentActivity.EXTRA_CALL_TAXI_REQUEST);
    }

    /**
     * setText fires the field's TextWatchers as typing would.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
