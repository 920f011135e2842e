/*
 * Sets the email and password of the account saved in preferences through a server call. The save
 * button checks the input, hashes the password and builds a SetPasswordRequest that carries the
 * saved company id, re and mobile. It then runs the request in an AsyncTask behind a progress
 * dialog. Only after the server reports success is the updated account written to preferences; the
 * screen then closes and the map screen opens.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.GenericResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.SetPasswordRequest;
import br.com.renrabex.taxifonecliente.remote.service.TaxifoneServiceClient;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.ApplicationNavigator;
import br.com.renrabex.taxifonecliente.util.StringUtils;

public class SetPasswordActivity extends AppCompatActivity {

    /**
     * Optional extra key; when present, its value prefills the email field.
     */
    public static final String EXTRA_IN_EMAIL = "email";

    private Toolbar toolbar;

    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText passwordConfirmationEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password_activity);
        final Activity activity = this;

        this.toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(this.toolbar);

        emailEditText = (EditText) findViewById(R.id.emailEditText);

        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            String email = extras.getString(SetPasswordActivity.EXTRA_IN_EMAIL);

            if (email != null) {
                emailEditText.setText(email);
            }
        }

        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        passwordConfirmationEditText = (EditText) findViewById(R.id.passwordConfirmationEditText);

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View eventSource) {
                // The checks run in a fixed order (email present, email format, password present,
                // confirmation equal), and the first failure shows its dialog and stops the click.
                String email = emailEditText.getText().toString();

                if (email.isEmpty()) {
                    new AlertDialog.Builder(activity)
                        .setTitle(R.string.attention)
                        .setMessage(R.string.email_required)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                    return;
                }

                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    new AlertDialog.Builder(activity)
                        .setTitle(R.string.attention)
                        .setMessage(R.string.email_invalid)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                    return;
                }

                String password = passwordEditText.getText().toString();
                String confirmation = passwordConfirmationEditText.getText().toString();

                if (password.isEmpty()) {
                    new AlertDialog.Builder(activity)
                        .setTitle(R.string.attention)
                        .setMessage(R.string.password_required)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                    return;
                }

                // The comparison is exact, so the confirmation must match the password in case and
                // spacing.
                if (!confirmation.equals(password)) {
                    new AlertDialog.Builder(activity)
                        .setTitle(R.string.attention)
                        .setMessage(R.string.password_confirmation_incorrect)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                    return;
                }

                // The saved account supplies the company id, re and mobile copied into the request
                // below; with none saved, those values come from a new, empty LoginRequest.
                LoginRequest account = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
                final LoginRequest loginRequest = account != null ? account : new LoginRequest();
                loginRequest.setEmail(email);
                // From here on, the stored and sent password is the hash, never the typed text.
                password = StringUtils.toSha1Hash(password);

                // Only a hash longer than 20 characters is cut to its first 20 and upper-cased; a
                // hash of 20 or fewer characters keeps its case.
                if (password.length() > 20) {
                    // limita o tamanho do password em 20 caracteres
                    password = password.substring(0, 20).toUpperCase();
                }

                // The account changes here only in memory; it reaches preferences only in
                // onPostExecute after success.
                loginRequest.setPassword(password);

                final SetPasswordRequest setPasswordRequest = new SetPasswordRequest();
                setPasswordRequest.setCompanyId(loginRequest.getCompanyid());
                setPasswordRequest.setRe(loginRequest.getRe());
                setPasswordRequest.setMobile(loginRequest.getMobile());
                setPasswordRequest.setEmail(email);
                setPasswordRequest.setPassword(password);

                AsyncTask<Void, Void, GenericResponse> task = new AsyncTask<Void, Void, GenericResponse>() {
                    // Set in the background when the call throws, so onPostExecute can tell a
                    // failed call from a server refusal.
                    private boolean isError;
                    private ProgressDialog progressDialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The dialog cannot be cancelled, so the user cannot act again until the
                        // call ends.
                        progressDialog = new ProgressDialog(activity, 0);
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle(R.string.wait);
                        progressDialog.setMessage(
                            activity.getResources().getString(R.string.loading));
                        progressDialog.show();
                    }

                    @Override
                    protected GenericResponse doInBackground(Void... param) {
                        try {
                            return TaxifoneServiceClientFactory.create().setPasswordSync(setPasswordRequest);

                        } catch (Exception e) {
                            Log.e(LogUtil.getTag(TaxifoneServiceClient.class), "erro ao chamar serviço", e);
                            isError = true;
                            return null;
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        // The null check covers a cancel that comes before onPreExecute has
                        // created the dialog.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    protected void onPostExecute(GenericResponse result) {
                        // A cancelled task leaves the dismissal to onCancelled and shows no
                        // message.
                        if (isCancelled()) {
                            return;
                        }

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // isError is checked first, so the null result from a thrown call is never
                        // dereferenced.
                        if (isError || !result.isStatusSuccess()) {
                            Toast.makeText(activity, R.string.set_password_error, Toast.LENGTH_SHORT).show();

                        } else {
                            // Persisting only now means a failed call leaves the saved account as
                            // it was.
                            PreferencesUtils.setObject(Constants.PREF_ACCOUNT, loginRequest);

                            Toast.makeText(activity, R.string.set_password_success, Toast.LENGTH_SHORT).show();
                            activity.finish();

                            // The map screen is opened after this screen is told to finish, so
                            // this screen is not kept to return to.
                            new ApplicationNavigator(activity).showMapScreen();
                        }
                    }
                };

                task.execute();
            }
        });
    }

}
