/*
 * Checks a PIN typed by the user against the one kept in preferences. On a match it confirms the
 * validation with the server, using the saved account's email and password. A confirmed validation
 * stores the PIN-checked account status and closes the screen with RESULT_OK, and the cancel
 * button closes it with RESULT_CANCELED. The resend link calls login again with the saved account,
 * and validatePin then checks against whatever PIN is stored at that moment.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.GenericResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.UiUtils;

public class PinValidationActivity extends AppCompatActivity {

    private static final String TAG = PinValidationActivity.class.getSimpleName();

    private Toolbar toolbar;

    private EditText textPin;

    private Button buttonValidatePin;
    private Button buttonValidatePinCancel;
    private TextView textResendPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_validation_activity);
        // Set up the toolbar
        toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);
        this.textPin = (EditText) this.findViewById(R.id.text_pin_code);
        this.buttonValidatePin = (Button) this.findViewById(R.id.btnValidatePin);
        this.buttonValidatePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View eventSource) {
                UiUtils.hideKeyboard(PinValidationActivity.this);
                // The input is trimmed, so an entry of only spaces counts as empty and gets the
                // prompt dialog instead of a check.
                if (!PinValidationActivity.this.textPin.getText().toString().trim().equals("")) {
                    PinValidationActivity.this.validatePin();
                } else {
                    AppUtils.showSimpleDialog(
                            PinValidationActivity.this,
                            PinValidationActivity.this.getResources().getString(R.string.attention),
                            PinValidationActivity.this.getResources().getString(R.string.pin_enter),
                            "OK");
                }
            }
        });
        this.buttonValidatePinCancel = (Button) this.findViewById(R.id.btnValidatePinCancel);
        this.buttonValidatePinCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View eventSource) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        this.textResendPin = (TextView) this.findViewById(R.id.link_to_resend_pin);
        this.textResendPin.setOnClickListener(view -> resendPin());
    }

    /**
     * The check happens in two steps: a local comparison first, and a server call only after a
     * local match. A mismatch only shows the error dialog and makes no request.
     */
    private void validatePin() {
        String storedPin = PreferencesUtils.getString(Constants.PREF_PIN);
        String enteredPin = this.textPin.getText().toString().trim();
        // The comparison ignores case, e.g. a stored "ab12" accepts "AB12" typed in.
        if (storedPin.equalsIgnoreCase(enteredPin)) {
            new ProgressDialogAsyncTask<GenericResponse>(this, "Carregando...") {
                @Override
                protected GenericResponse doInBackground() {
                    try {
                        // The same saved account that resendPin logs in with supplies the
                        // credentials the server checks.
                        LoginRequest request = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
                        return TaxifoneServiceClientFactory.create()
                                .pinValidated(request.getEmail(), request.getPassword());
                    } catch (Exception e) {
                        // Any failure becomes a null result, which onSuccess treats the same as a
                        // non-success status: a short toast, and the screen stays open.
                        Log.e(TAG, "erro inesperado", e);
                        return null;
                    }
                }

                @Override
                protected void onSuccess(GenericResponse result) {
                    if (result == null || !result.isStatusSuccess()) {
                        Toast.makeText(
                                PinValidationActivity.this,
                                "Não foi possível validar PIN.",
                                Toast.LENGTH_SHORT
                        ).show();
                    } else {
                        // The status is written to preferences before finishing, so it outlasts
                        // this screen.
                        PreferencesUtils.setInt(Constants.PREF_ACCOUNT_STATUS, Constants.STATUS_PIN_CHECKED);
                        AppUtils.showToastLong(
                                PinValidationActivity.this,
                                PinValidationActivity.this.getResources().getString(R.string.pin_success)
                        );
                        // RESULT_OK tells the caller the PIN was accepted by the server, not just
                        // matched locally.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }.execute();
        } else {
            AppUtils.showSimpleDialog(
                    PinValidationActivity.this,
                    getResources().getString(R.string.attention),
                    getResources().getString(R.string.pin_error),
                    "OK");
        }
    }

    /**
     * Requests a new PIN by repeating the login with the account saved in preferences; the reply
     * arrives through the handler callbacks.
     */
    private void resendPin() {
        LoginRequest request = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
        TaxifoneServiceClientFactory.create().login(request, new OriginalServiceResultHandler() {
            @Override
            public void onSucess(Object result) {
                // The PIN sent anew replaces the stored one, which validatePin compares with.
                LoginResponse response = (LoginResponse) result;
                if (response != null && !StringUtils.isNullOrEmpty(response.getPin())) {
                    PreferencesUtils.setString(Constants.PREF_PIN, response.getPin());
                }
                // The success toast is shown even when the response carried no PIN and the stored
                // one was kept.
                AppUtils.showToastLong(
                        PinValidationActivity.this,
                        PinValidationActivity.this.getResources().getString(R.string.pin_new_success));
            }

            @Override
            public void onFailure(String msg) {
                // On failure only a message is shown; the stored PIN stays as it was.
                AppUtils.showToastLong(
                        PinValidationActivity.this,
                        PinValidationActivity.this.getResources().getString(R.string.msg_service_unavailable));
            }

        });
    }
}
