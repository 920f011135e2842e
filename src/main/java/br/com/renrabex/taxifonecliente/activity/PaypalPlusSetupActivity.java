/*
 * Collects card holder data for PayPal Plus billing and hands it to the cards screen, or shows the
 * saved-card state with any balance when the login response already has remembered cards. onCreate
 * binds the views and buttons, then alternateStateAndShowData fills the form from the stored login
 * response and picks one of two layouts. Continue packs the field values into a PaypalPlusUserData
 * and starts PaypalPlusCardsActivity for a result. A RESULT_OK from that screen is passed back to
 * this screen's caller, and this screen then closes.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.model.PaypalPlusUserData;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

/**
 * Tela para configurar informações para cobrança via PayPal.
 */
public class PaypalPlusSetupActivity extends ConfigTrackingActivity {

    private static final String TAG = PaypalPlusSetupActivity.class.getSimpleName();

    /**
     * Request code for the cards screen; onActivityResult matches on it to decide whether to pass
     * success on.
     */
    private static final int REQUEST_CODE_MANAGE_CARDS = 0;

    private Toolbar toolbar;
    private LinearLayout setupCardsLayout;
    private LinearLayout changeCardsLayout;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText phoneNumberEditText;
    private EditText cpfEditText;
    private TextView balanceTextView;

    /**
     * Views must be bound before alternateStateAndShowData runs at the end, because it writes into
     * the fields and switches the layouts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paypal_plus_setup_activity);

        toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupCardsLayout = (LinearLayout) findViewById(R.id.setupCardsLayout);
        firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
        cpfEditText = (EditText) findViewById(R.id.cpfEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        phoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        changeCardsLayout = (LinearLayout) findViewById(R.id.changeCardsLayout);
        balanceTextView = (TextView) findViewById(R.id.balanceTextView);

        Button continueButton = (Button) findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaypalPlusSetupActivity.this,
                        PaypalPlusCardsActivity.class);

                // The holder data is taken from whatever the fields hold at click time, so edits
                // to the prefilled values are sent.
                PaypalPlusUserData userData = new PaypalPlusUserData();
                userData.firstName = firstNameEditText.getText().toString();
                userData.lastName = lastNameEditText.getText().toString();
                String cpf = cpfEditText.getText().toString();
                // An empty CPF leaves userData.cpf unset; any other input is padded on the left
                // with "0".
                if (!cpf.isEmpty()) {
                    // o CPF precisa ter 11 digitos
                    userData.cpf = StringUtils.padLeft(cpf, 11, "0");
                }

                userData.email = emailEditText.getText().toString();
                userData.phone = phoneNumberEditText.getText().toString();

                intent.putExtra(PaypalPlusCardsActivity.EXTRA_IN_PAYPAL_PLUS_USER_DATA, userData);

                // Started for a result so that a finished card setup can also close this screen;
                // see onActivityResult.
                PaypalPlusSetupActivity.this.startActivityForResult(intent, REQUEST_CODE_MANAGE_CARDS);
            }
        });

        Button newButton = (Button) findViewById(R.id.newButton);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches from the saved-card layout back to the setup form and shows the fee
                // dialog again.
                showSetupCardsLayout(true);
            }
        });

        alternateStateAndShowData(true);
    }

    /**
     * Prefills the form from the stored login response, then shows the setup form when there are
     * no remembered cards, or the change layout with an optional balance. showDialog only matters
     * for the setup form.
     */
    private void alternateStateAndShowData(boolean showDialog) {
        Preferences.paypal.getPaypalPlusUserData();

        LoginResponse loginResponse = Preferences.user.getLoginResponse();

        String rememberedCards = loginResponse.getPaypalPlusRememberedCards();

        // The last space-separated word becomes the last name, e.g. "first middle last" gives
        // firstName "first middle" and lastName "last"; a single word stays whole in firstName.
        String name = loginResponse.getName().trim();
        String firstName = name;
        String lastName = "";
        // separa o último nome do restante quando houver mais de uma palavra
        if (name.trim().split("\\s+").length > 1) {
            lastName = name.substring(name.lastIndexOf(" ") + 1);
            firstName = name.substring(0, name.lastIndexOf(' '));
        }

        // Email and mobile come straight from the login response and replace any text already in
        // those fields.
        emailEditText.setText(loginResponse.getEmail());
        phoneNumberEditText.setText(loginResponse.getMobile());

        if (TaxifoneClientApplication.isDebuggable()) {
            // um CPF válido para testes
            cpfEditText.setText("11144477735");
        }
        firstNameEditText.setText(firstName);
        lastNameEditText.setText(lastName);

        if (StringUtils.isNullOrEmpty(rememberedCards)) {
            showSetupCardsLayout(showDialog);

        } else {
            // The balance stays null when the value is empty or fails to parse, and a null balance
            // hides the text instead of showing zero.
            Double balance = null;

            try {
                if (!StringUtils.isNullOrEmpty(loginResponse.getPaypalPlusBalance())) {
                    balance = Double.parseDouble(loginResponse.getPaypalPlusBalance());
                }
            } catch (Exception e) {
                // ignora saldo inválido
            }

            if (balance == null) {
                balanceTextView.setVisibility(View.GONE);

            } else {
                balanceTextView.setVisibility(View.VISIBLE);
                // The balance is shown with two decimals, e.g. 12.5 becomes 12.50, using the
                // default locale's decimal separator.
                balanceTextView.setText(
                        String.format("Você possui um saldo de R$%.2f, que será abatido no seu próximo pedido.", balance));
            }

            setupCardsLayout.setVisibility(View.GONE);
            changeCardsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the setup form and hides the change layout; when showDialog is true it asks the user
     * to accept the validation charge first.
     */
    private void showSetupCardsLayout(boolean showDialog) {
        setupCardsLayout.setVisibility(View.VISIBLE);
        changeCardsLayout.setVisibility(View.GONE);

        if (showDialog) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.attention)
                    .setMessage(
                            "Será cobrado R$5,00 para validação do cartão. Esse valor será descontado ao final da primeira corrida. Deseja continuar?")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // Accepting only leads to a second, informational dialog; the form stays
                        // on screen for input.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            new AlertDialog.Builder(PaypalPlusSetupActivity.this)
                                    .setTitle(R.string.attention)
                                    .setMessage(
                                            "Insira os dados do titular do cartão. Esses dados são necessários para validação junto a operadora do cartão. Nenhum dado dos cartões será armazenado neste dispositivo ou nos nossos servidores."
                                    )
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the charge closes the screen without setting a result.
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_MANAGE_CARDS:
                // Only RESULT_OK is passed on; a cancelled cards screen leaves this one open for
                // another attempt.
                if (resultCode == RESULT_OK) {
                    // repassa o sucesso da tela de cartões
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            default:
                // ignora pois esta tela não faz nada com o resultado
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow, enabled in onCreate, just closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
