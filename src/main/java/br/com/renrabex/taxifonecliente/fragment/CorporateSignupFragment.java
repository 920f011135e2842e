/*
 * Checks a company id and registry number against the service, then leads on to
 * ConfirmCorporateRegistryDataActivity. Both fields must be non-empty before the check runs on a
 * background thread behind a progress dialog that cannot be cancelled. If the call throws or
 * reports a failed status, a toast is shown. If the response carries a password, a prompt asks for
 * it and accepts either an exact match or the first 20 characters of the typed password's SHA-1
 * hash, compared without regard to case. Without a password, the confirmation screen opens at
 * once. In every successful path the typed id, registry and the response are passed as intent
 * extras.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.ConfirmCorporateRegistryDataActivity;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.CheckCorporateRegistryRequest;
import br.com.renrabex.taxifonecliente.remote.model.CheckCorporateRegistryResponse;
import br.com.renrabex.taxifonecliente.remote.service.TaxifoneServiceClient;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.StringUtils;

public class CorporateSignupFragment extends Fragment {
    private static final String TAG = "CorporateSignupFragment";

    /**
     * Input fields, looked up once in onCreateView and read when the validate button is tapped.
     */
    private EditText companyIdEditText;
    private EditText reEditText;

    /**
     * Takes no arguments; all input comes from the user.
     */
    public static CorporateSignupFragment newInstance() {
        return new CorporateSignupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.corporate_login_fragment, container, false);

        companyIdEditText = (EditText) view.findViewById(R.id.companyIdEditText);
        reEditText = (EditText) view.findViewById(R.id.reEditText);

        // Captured once and reused by every later dialog, toast and async callback.
        final Activity activity = getActivity();
        View validateButton = view.findViewById(R.id.validateButton);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order, company id first. Only the first empty field gets
                // an alert, and nothing is sent.
                final String companyId = companyIdEditText.getText().toString();

                if (companyId.isEmpty()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.attention)
                            .setMessage(R.string.company_id_required)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }

                final String re = reEditText.getText().toString();

                if (re.isEmpty()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.attention)
                            .setMessage(R.string.re_required)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }

                // The request is built on the UI thread from the already-checked values, so the
                // background step only makes the network call.
                final CheckCorporateRegistryRequest request = new CheckCorporateRegistryRequest();
                request.setCompanyid(companyId);
                request.setRe(re);

                new AsyncTask<Void, Void, CheckCorporateRegistryResponse>() {
                    // Set only when the call throws. The response is then null, so onPostExecute
                    // must test this flag before using the response.
                    private boolean isError;
                    private ProgressDialog progressDialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        // Created in onPreExecute on the UI thread. Because it cannot be
                        // cancelled, the back key does not hide it while the call runs.
                        progressDialog = new ProgressDialog(activity, 0);
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle(R.string.wait);
                        progressDialog.setMessage(activity.getResources().getString(R.string.loading));
                        progressDialog.show();
                    };

                    @Override
                    protected CheckCorporateRegistryResponse doInBackground(Void... params) {
                        try {
                            // A new client is created for each call. The synchronous call is
                            // allowed here because doInBackground runs off the UI thread.
                            return TaxifoneServiceClientFactory.create().checkCorporateRegistrySync(request);
                        } catch (Exception e) {
                            Log.e(LogUtil.getTag(TaxifoneServiceClient.class), "erro ao chamar serviço", e);
                            isError = true;
                            return null;
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        // onPostExecute is not called for a cancelled task, so the dialog has to
                        // be closed here.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    };

                    @Override
                    protected void onPostExecute(final CheckCorporateRegistryResponse response) {
                        // Nothing is shown once the screen is gone, as after a rotation.
                        if (isCancelled() || !isAdded())
                            return;

                        // Fecha diálogo de Carregando
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // isError is tested first, so the short-circuit stops a null response from
                        // being dereferenced.
                        if (isError || !response.isStatusSuccess()) {
                            Toast.makeText(activity, R.string.corporate_register_error, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // A non-null password means the account requires one. With a null
                            // password the prompt is skipped.
                            if (response.getPassword() != null) {
                                // Mostra prompt para solicitar senha
                                View promptView = LayoutInflater.from(activity).inflate(R.layout.password_prompt, null);

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setView(promptView);

                                final EditText passwordEditText = (EditText) promptView.findViewById(R.id.passwordEditText);

                                // The switch shows or masks the typed password through togglePass.
                                Switch passwordSwitch = (Switch) promptView.findViewById(R.id.passwordSwitch);
                                passwordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        togglePass(isChecked, passwordEditText);
                                    }
                                });

                                // The prompt cannot be cancelled, so only OK or Cancel closes it.
                                builder
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        String password = passwordEditText.getText().toString();

                                                        // AlertDialog buttons dismiss their dialog, so after
                                                        // this alert the prompt is already closed and the
                                                        // user must tap validate again to retry. The same is
                                                        // true after a wrong password.
                                                        if (password.isEmpty()) {
                                                            new AlertDialog.Builder(activity)
                                                                    .setTitle(R.string.attention)
                                                                    .setMessage(R.string.password_required)
                                                                    .setPositiveButton(android.R.string.ok, null)
                                                                    .show();
                                                            return;
                                                        }

                                                        // An exact match against the returned value is tried
                                                        // first, before any hashing.
                                                        if (password.equals(response.getPassword())) {
                                                            showConfirmCorporateRegistryDataActivity(companyId, re, response.getPassword(), response);
                                                        } else {
                                                            // Compara com os 20 primeiros caracteres do hash SHA-1 da senha
                                                            String encryptedPassword = StringUtils.toSha1Hash(password);

                                                            // A hash string longer than 20 characters is cut to
                                                            // its first 20; a shorter one is compared whole.
                                                            // Both sides are upper-cased, so letter case in the
                                                            // returned value does not matter.
                                                            if (encryptedPassword.length() > 20) {
                                                                encryptedPassword = encryptedPassword.substring(0, 20);
                                                            }

                                                            if (!encryptedPassword.toUpperCase().equals(response.getPassword().toUpperCase())) {
                                                                Toast.makeText(activity, R.string.incorrect_password, Toast.LENGTH_LONG)
                                                                        .show();
                                                                return;
                                                            } else {
                                                                // The password passed on is the value from the
                                                                // response, not the text the user typed.
                                                                showConfirmCorporateRegistryDataActivity(companyId, re, response.getPassword(), response);
                                                            }
                                                        }
                                                    }
                                                })
                                        .setNegativeButton(android.R.string.cancel,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });

                                // create alert dialog
                                AlertDialog alertDialog = builder.create();

                                // show it
                                alertDialog.show();
                            } else {
                                // No password prompt: the confirmation screen opens directly, and
                                // no password extra is added.
                                showConfirmCorporateRegistryDataActivity(companyId, re, null, response);
                            }
                        }

                    }
                }.execute((Void[]) null);
            }
        });

        return view;
    }

    /**
     * A null transformation method shows the text as typed; a new PasswordTransformationMethod
     * masks it again.
     */
    private void togglePass(boolean show, EditText passwordEditText) {
        if (show) {
            passwordEditText.setTransformationMethod(null);
        } else {
            passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * The account type extra is always the company constant. The password extra is added only when
     * it is non-null, so the receiver finds the key absent otherwise. This screen is not finished.
     */
    private void showConfirmCorporateRegistryDataActivity(String companyId, String registry, String password, CheckCorporateRegistryResponse response) {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, ConfirmCorporateRegistryDataActivity.class);
        intent.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_CHECK_CORPORATE_REGISTRY_RESPONSE, response);
        intent.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_ACCOUNT_TYPE, Constants.ACCOUNT_COMPANY);
        intent.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_COMPANY_ID, companyId);
        intent.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_RE, registry);
        if (password != null) {
            intent.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_PASSWORD, password);
        }
        startActivity(intent);
    }
}
