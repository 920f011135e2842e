/*
 * Prefills the email from the stored login, and the CPF from the stored PayPal CPF or else the
 * login's CPF. It also shows whether a billing agreement id is already stored. Continue checks
 * both fields, then a background task asks PayPalBilling for approval against the merchant user
 * named in the config. Success stores the agreement id and CPF in preferences and returns the CPF
 * to the caller.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.paypal.billing.PayPalBilling;

/**
 * Sets up payment by PayPal: the payer approves a billing agreement at PayPal, which is stored with the payer's CPF.
 * Returns RESULT_OK with the CPF under EXTRA_OUT_PAYPAL_USER_CPF once approved.
 */
public class PaypalSetupActivity extends AppCompatActivity {

    /**
     * Result extra key. The value it carries holds the CPF digits only.
     */
    public static final String EXTRA_OUT_PAYPAL_USER_CPF = "EXTRA_OUT_PAYPAL_USER_CPF";

    private TextView statusTextView;
    private EditText emailEditText;
    private EditText cpfEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paypal_setup_activity);

        Toolbar toolbar = findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusTextView = findViewById(R.id.statusTextView);
        emailEditText = findViewById(R.id.emailEditText);
        cpfEditText = findViewById(R.id.cpfEditText);

        LoginRequest login = Preferences.user.getLoginRequest();
        // With no stored login, the email starts empty for the user to type.
        emailEditText.setText(login == null ? null : login.getEmail());
        String cpf = Preferences.paypal.getPaypalUserCpf();
        // The stored PayPal CPF wins. Only when it is null or empty and a login exists is the
        // login's CPF shown, e.g. stored "" with login CPF "123" shows "123".
        cpfEditText.setText(StringUtils.isNullOrEmpty(cpf) && login != null ? login.getCpf() : cpf);
        showStatus();

        findViewById(R.id.continueButton).setOnClickListener(view -> setup());
    }

    /**
     * Status depends only on the stored billing agreement id: null or empty shows not configured.
     */
    private void showStatus() {
        statusTextView.setText(StringUtils.isNullOrEmpty(Preferences.paypal.getPaypalBillingAgreementId())
                ? R.string.paypal_not_configured : R.string.paypal_configured);
    }

    private void setup() {
        // The email is trimmed. The CPF keeps only its digits, so "12.3-4" becomes "1234".
        final String email = emailEditText.getText().toString().trim();
        final String cpf = cpfEditText.getText().toString().replaceAll("\\D", "");
        // Either field empty after cleaning stops here with a dialog and no network call. A CPF
        // typed with only punctuation counts as empty.
        if (email.isEmpty() || cpf.isEmpty()) {
            AppUtils.showSimpleDialog(this, getString(R.string.attention), getString(R.string.paypal_fill_email_cpf), "OK");
            return;
        }

        new ProgressDialogAsyncTask<PayPalBilling.Approval>(this) {
            @Override
            protected PayPalBilling.Approval doInBackground() {
                // Approval is asked for the config's merchant user and the typed email, which may
                // differ from the login email.
                String merchant = Preferences.getConfigResponse().getPaypalUser();
                PayPalBilling.Approval approval = PayPalBilling.requestApproval(merchant, email);
                // A null approval records the not-approved message and is still returned as null.
                if (approval == null) {
                    setErrorMessage(R.string.paypal_not_approved);
                }
                return approval;
            }

            @Override
            protected void onSuccess(PayPalBilling.Approval approval) {
                // The agreement id and cleaned CPF are stored before finishing, so showStatus
                // reports configured on the next visit.
                Preferences.paypal.setPaypalBillingAgreementId(approval.id);
                Preferences.paypal.setPaypalUserCpf(cpf);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_OUT_PAYPAL_USER_CPF, cpf);
                setResult(RESULT_OK, intent);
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
        // The up arrow closes with no result extra.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
