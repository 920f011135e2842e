/*
 * Lets the user rewrite the company id, re and mobile of the account saved in preferences,
 * starting from fixed default values in the fields. Sending merges these into the saved
 * LoginRequest, or a new one when none is saved, and clears its password. It then stores the
 * account again, shows a confirmation toast and closes.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;

public class RestoreUserActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private EditText companyEditText;
    private EditText reEditText;
    private EditText mobileEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_user_activity);

        toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);

        // Each field starts with a fixed default value that the user can edit before sending.
        this.companyEditText = (EditText) findViewById(R.id.companyEditText);
        this.companyEditText.setText("3");
        this.reEditText = (EditText) findViewById(R.id.reEditText);
        this.reEditText.setText("1");
        this.mobileEditText = (EditText) findViewById(R.id.mobileEditText);
        this.mobileEditText.setText("11900000000");

        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View eventSource) {
                // Starting from the saved account keeps the fields this screen does not edit, such
                // as the email.
                LoginRequest loginRequest = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);

                if (loginRequest == null) {
                    loginRequest = new LoginRequest();
                }
                // altera os dados do usuário e facilita a restauração do usuário
                loginRequest.setCompanyid(companyEditText.getText().toString());
                loginRequest.setRe(reEditText.getText().toString());
                loginRequest.setMobile(mobileEditText.getText().toString());
                // The password is cleared, so the stored account has none until
                // SetPasswordActivity stores a new one.
                loginRequest.setPassword(null);

                PreferencesUtils.setObject(Constants.PREF_ACCOUNT, loginRequest);

                Toast.makeText(RestoreUserActivity.this, "Usuário restaurado com sucesso.", Toast.LENGTH_SHORT).show();

                // The screen closes without setting a result.
                RestoreUserActivity.this.finish();
            }
        });
    }
}
