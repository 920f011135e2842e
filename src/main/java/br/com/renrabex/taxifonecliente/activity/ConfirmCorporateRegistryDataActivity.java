package br.com.renrabex.taxifonecliente.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.fragment.LoginFragment;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.CheckCorporateRegistryResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.ApplicationNavigator;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.UiUtils;

/**
 * Shows the registry data found for a corporate employee (or for an account without a mobile),
 * lets the user complete it and registers the account. A password is asked only when none is
 * given.
 */
public class ConfirmCorporateRegistryDataActivity extends AppCompatActivity {

    public static final String EXTRA_IN_CHECK_CORPORATE_REGISTRY_RESPONSE = ConfirmCorporateRegistryDataActivity.class.getName() + ".EXTRA_IN_CHECK_CORPORATE_REGISTRY_RESPONSE";
    public static final String EXTRA_IN_COMPANY_ID = ConfirmCorporateRegistryDataActivity.class.getName() + ".EXTRA_IN_COMPANY_ID";
    public static final String EXTRA_IN_RE = ConfirmCorporateRegistryDataActivity.class.getName() + ".EXTRA_IN_RE";
    public static final String EXTRA_IN_PASSWORD = ConfirmCorporateRegistryDataActivity.class.getName() + ".EXTRA_IN_PASSWORD";
    /** The starters put the account type (1 corporate, 2 common) under this bare key. */
    public static final String EXTRA_IN_ACCOUNT_TYPE = ".EXTRA_IN_ACCOUNT_TYPE";

    private static final int REQUEST_CODE_VALIDATE_PIN = 0;

    private EditText textName;
    private EditText textEmail;
    private EditText textMobilePrefix;
    private EditText textMobilePosfix;
    private EditText passwordEditText;
    private EditText passwordConfirmationEditText;

    private String companyId;
    private String re;
    private String password;
    private int accountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_corporate_registry_data_activity);
        setTitle(R.string.confirm_registry_data_title);

        Intent intent = getIntent();
        CheckCorporateRegistryResponse data = (CheckCorporateRegistryResponse) intent.getSerializableExtra(EXTRA_IN_CHECK_CORPORATE_REGISTRY_RESPONSE);
        companyId = intent.getStringExtra(EXTRA_IN_COMPANY_ID);
        re = intent.getStringExtra(EXTRA_IN_RE);
        password = intent.getStringExtra(EXTRA_IN_PASSWORD);
        accountType = intent.getIntExtra(EXTRA_IN_ACCOUNT_TYPE, Constants.ACCOUNT_COMPANY);

        textName = (EditText) findViewById(R.id.text_name);
        textEmail = (EditText) findViewById(R.id.text_email);
        textMobilePrefix = (EditText) findViewById(R.id.text_mobile_prefix);
        textMobilePosfix = (EditText) findViewById(R.id.text_mobile_posfix);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        passwordConfirmationEditText = (EditText) findViewById(R.id.passwordConfirmationEditText);

        if (data != null) {
            textName.setText(data.getName());
            textEmail.setText(data.getEmail());
        }

        if (accountType == Constants.ACCOUNT_COMPANY) {
            ((EditText) findViewById(R.id.companyEditText)).setText(companyId);
            ((EditText) findViewById(R.id.reEditText)).setText(re);
        } else {
            findViewById(R.id.companyFieldsLayout).setVisibility(View.GONE);
        }

        if (password != null) {
            findViewById(R.id.passwordLayout).setVisibility(View.GONE);
        }

        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideKeyboard(ConfirmCorporateRegistryDataActivity.this);
                if (validateForm()) {
                    doRegistry();
                }
            }
        });
    }

    private boolean validateForm() {
        if (textMobilePrefix.getText().toString().trim().isEmpty() || textMobilePosfix.getText().toString().trim().isEmpty()) {
            return showError(R.string.mobile_field_required);
        }
        if (textName.getText().toString().trim().isEmpty()) {
            return showError(R.string.name_field_required);
        }
        String email = textEmail.getText().toString().trim();
        if (email.isEmpty()) {
            return showError(R.string.email_field_required);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return showError(R.string.email_invalid);
        }
        if (password == null) {
            if (passwordEditText.getText().toString().isEmpty()) {
                return showError(R.string.password_required);
            }
            if (!passwordConfirmationEditText.getText().toString().equals(passwordEditText.getText().toString())) {
                return showError(R.string.password_confirmation_incorrect);
            }
        }
        return true;
    }

    private boolean showError(int messageId) {
        AppUtils.showSimpleDialog(this, getString(R.string.attention), getString(messageId), "OK");
        return false;
    }

    private void doRegistry() {
        final LoginRequest request = new LoginRequest();
        request.setAction(LoginRequest.ACTION_REGISTRY);
        request.setCompanyid(companyId);
        request.setRe(re);
        request.setName(textName.getText().toString().trim());
        request.setEmail(textEmail.getText().toString().trim());
        request.setMobile(textMobilePrefix.getText().toString() + textMobilePosfix.getText().toString());

        String passwordHash = password;
        if (passwordHash == null) {
            passwordHash = StringUtils.toSha1Hash(passwordEditText.getText().toString());
            if (passwordHash.length() > 20) {
                passwordHash = passwordHash.substring(0, 20).toUpperCase();
            }
        }
        request.setPassword(passwordHash);

        new ProgressDialogAsyncTask<LoginResponse>(this, getString(R.string.signup_wait)) {
            @Override
            protected LoginResponse doInBackground() throws Exception {
                LoginResponse response = TaxifoneServiceClientFactory.create().loginSync(request);
                if (response == null) {
                    throw new Exception("sem resposta do serviço");
                }
                return response;
            }

            @Override
            protected String getDefaultErrorMessage() {
                return getString(R.string.msg_service_unavailable);
            }

            @Override
            protected void onSuccess(LoginResponse response) {
                onRegistryResponse(request, response);
            }
        }.execute();
    }

    private void onRegistryResponse(LoginRequest request, LoginResponse response) {
        if (!response.isStatusSuccess()) {
            AppUtils.showSimpleDialog(this, getString(R.string.attention),
                    String.format(getString(R.string.signup_error), response.getError()), "OK");
            return;
        }
        PreferencesUtils.setObject(Constants.PREF_ACCOUNT, request);
        PreferencesUtils.setInt(Constants.PREF_ACCOUNT_TYPE, response.isAccountTypeCorporate() ? Constants.ACCOUNT_COMPANY : accountType);
        Preferences.user.setLoginResponse(response);
        TaxifoneClientApplication.setLoginDoneInCurrentSession(true);
        Preferences.user.setLoginDoneOnce(true);

        String pin = response.getPin();
        PreferencesUtils.setString(Constants.PREF_PIN, pin);
        if (pin == null || pin.equals("") || pin.equals("0") || pin.equals("0000")) {
            PreferencesUtils.setInt(Constants.PREF_ACCOUNT_STATUS, Constants.STATUS_PIN_CHECKED);
            showMapScreen();
        } else {
            PreferencesUtils.setInt(Constants.PREF_ACCOUNT_STATUS, Constants.STATUS_PIN_NOT_CHECKED);
            startActivityForResult(new Intent(this, PinValidationActivity.class), REQUEST_CODE_VALIDATE_PIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VALIDATE_PIN && resultCode == RESULT_OK) {
            showMapScreen();
        }
    }

    /**
     * The broadcast closes the login screen, if it is open.
     */
    private void showMapScreen() {
        sendBroadcast(new Intent(LoginFragment.AUTHENTICATION_COMPLETED_ACTION));
        new ApplicationNavigator(this).showMapScreen();
        finish();
    }
}
