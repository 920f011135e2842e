/*
 * Runs the whole registration in one background task: it fetches an access token from the server,
 * asks PayPalBilling for the payer's approval with that token, then has the server execute the
 * validation payment using the stored login credentials. Each failed step records an error message
 * for onError's dialog and returns null. When every step succeeds, onSuccess stores the payer data
 * and the approval's remembered cards in preferences, then closes.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.model.PaypalPlusUserData;
import br.com.renrabex.taxifonecliente.remote.model.GenericResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.remote.model.PaypalPlusTokenResponse;
import br.com.renrabex.taxifonecliente.remote.service.TaxifoneServiceClient;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.paypal.billing.PayPalBilling;

import java.util.Arrays;

/**
 * Registers the payer's cards with PayPal Plus: the server gives a PayPal access token, the payer approves the R$5,00
 * validation payment at PayPal, and the server executes it. Returns RESULT_OK once the cards are remembered.
 */
public class PaypalPlusCardsActivity extends AppCompatActivity {

    /**
     * Intent extra key for the PaypalPlusUserData to register. onCreate reads it without a check,
     * so every caller must supply it.
     */
    public static final String EXTRA_IN_PAYPAL_PLUS_USER_DATA = "EXTRA_IN_PAYPAL_PLUS_USER_DATA";

    /**
     * Amount sent as a decimal-point string to executePaypalPayment for the validation payment.
     */
    private static final String VALIDATION_VALUE = "5.00";

    /**
     * Payer data taken from the intent. It is shown on screen, used for the approval email and
     * stored after success.
     */
    private PaypalPlusUserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paypal_plus_cards_activity);

        Toolbar toolbar = findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userData = (PaypalPlusUserData) getIntent().getSerializableExtra(EXTRA_IN_PAYPAL_PLUS_USER_DATA);
        TextView payerTextView = findViewById(R.id.payerTextView);
        // Shows name, email, phone and CPF as separate lines of one text view.
        payerTextView.setText(TextUtils.join("\n", Arrays.asList(
                userData.firstName + " " + userData.lastName, userData.email, userData.phone,
                StringUtils.notEmptyOrElse(userData.cpf, ""))));

        // Nothing contacts the server until the button is tapped.
        findViewById(R.id.registerButton).setOnClickListener(view -> register());
    }

    private void register() {
        new ProgressDialogAsyncTask<PayPalBilling.Approval>(this) {
            @Override
            protected PayPalBilling.Approval doInBackground() throws Exception {
                // One client serves both server calls of this attempt.
                TaxifoneServiceClient client = TaxifoneServiceClientFactory.create();
                PaypalPlusTokenResponse token = client.getPaypalPlusAccessToken();
                // A missing response or an empty token stops the task before PayPal is contacted.
                if (token == null || StringUtils.isNullOrEmpty(token.getToken())) {
                    setErrorMessage(R.string.msg_service_unavailable);
                    return null;
                }

                // The server's access token and the payer's email go to PayPalBilling. A null
                // approval is handled as not approved.
                PayPalBilling.Approval approval = PayPalBilling.requestApproval(token.getToken(), userData.email);
                if (approval == null) {
                    setErrorMessage(R.string.paypal_not_approved);
                    return null;
                }

                // The payment is executed with the stored login email and password, plus the
                // approval's id, payer id and remembered cards, and the fixed validation value.
                LoginRequest login = Preferences.user.getLoginRequest();
                GenericResponse response = client.executePaypalPayment(login.getEmail(), login.getPassword(),
                        approval.id, approval.payerId, VALIDATION_VALUE, approval.rememberedCards, "false");
                if (response == null || !response.isStatusSuccess()) {
                    // Prefers the server's own error text. A null response or an empty error falls
                    // back to the generic not-approved message.
                    setErrorMessage(response == null || StringUtils.isNullOrEmpty(response.getError())
                            ? getString(R.string.paypal_not_approved) : response.getError());
                    return null;
                }
                // The approval is passed to onSuccess so it can store the remembered cards.
                return approval;
            }

            @Override
            protected void onSuccess(PayPalBilling.Approval approval) {
                // Preferences are updated before RESULT_OK is set, so the caller finds the new
                // data once it gets the result.
                Preferences.paypal.setPaypalPlusUserData(userData);
                LoginResponse loginResponse = Preferences.user.getLoginResponse();
                // The login response is read, changed and written back, so the stored copy carries
                // the remembered cards.
                loginResponse.setPaypalPlusRememberedCards(approval.rememberedCards);
                Preferences.user.setLoginResponse(loginResponse);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onError() {
                AppUtils.showSimpleDialog(activity, getString(R.string.attention), errorMessage, "OK");
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
