/*
 * Lets the user pick how a taxi call will be paid by editing the CallTaxiRequest passed in the
 * launching intent and handing it back as the activity result. onCreate loads the stored config
 * and fills the payment spinner from the private or company payment list. The payment spinner's
 * listener then shows or hides the voucher number, e-ticket password and credit card sections.
 * Choosing the add-card entry, or PayPal with no billing agreement, starts setup screens; their
 * results come back in onActivityResult, which rebuilds the card list. save copies the widgets
 * into the request and sets it as the result, and the OK button, Up and Back each call it before
 * the activity closes.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.repository.CreditCardRepository;
import br.com.renrabex.taxifonecliente.util.LangUtil;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CallTaxiPaymentActivity extends AppCompatActivity {

    /**
     * Request codes that let onActivityResult tell apart the three child screens this activity
     * starts.
     */
    private static final int REQUEST_CODE_ADD_CREDIT_CARD = 0;
    private static final int REQUEST_CODE_SETUP_PAYPAL_PAYMENTS = 1;
    private static final int REQUEST_CODE_SETUP_PAYPAL_PLUS = 2;

    /**
     * The same key is used to read the request from the launching intent and to return it in the
     * result intent, so callers read the edited request back under the key they used to send it.
     */
    public static String EXTRA_CALL_TAXI_REQUEST = CallTaxiPaymentActivity.class.getSimpleName()
            + ".EXTRA_CALL_TAXI_REQUEST";

    private Spinner paymentSpinner;
    private LinearLayout numeroBoletoLayout;
    private EditText numeroBoletoEditText;

    private LinearLayout eticketPasswordLinearLayout;
    private EditText eticketPasswordEditText;

    private LinearLayout creditCardLayout;
    private Spinner creditCardSpinner;

    private LinearLayout promoCodeLayout;
    private EditText promoCodeEditText;

    private ImageView paypalImageView;
    private Toolbar toolbar;

    private LoginRequest loginRequest;
    private ConfigResponse config;
    /**
     * The request being edited: listeners take their default values from it and save writes into
     * it. onCreate dereferences it without a null check, so the launching intent must carry it.
     */
    private CallTaxiRequest request;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_taxi_payment_activity);

        toolbar = findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        paymentSpinner = findViewById(R.id.spinner_payment);
        numeroBoletoLayout = findViewById(R.id.layout_numero_boleto);
        numeroBoletoEditText = findViewById(R.id.text_numero_boleto);

        eticketPasswordLinearLayout = findViewById(R.id.eticketPasswordLinearLayout);
        eticketPasswordEditText = findViewById(R.id.eticketPasswordEditText);

        creditCardLayout = findViewById(R.id.credit_card_layout);
        creditCardSpinner = findViewById(R.id.credit_card_spinner);

        promoCodeLayout = findViewById(R.id.promoCodeLayout);
        promoCodeEditText = findViewById(R.id.promoCodeEditText);

        paypalImageView = findViewById(R.id.paypalImageView);

        // The config decides which payment methods, card options, promo field and PayPal banner
        // appear throughout the screen.
        config = Preferences.getConfigResponse();
        loginRequest = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
        request = (CallTaxiRequest) getIntent().getSerializableExtra(EXTRA_CALL_TAXI_REQUEST);

        // Fires for every selection, including the one made in code by showPayment or
        // onActivityResult, so restoring a saved payment also re-runs the section toggling below.
        paymentSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {

                String payment = (String) parent.getItemAtPosition(position);
                String boleto = getResources().getString(R.string.boleto);
                String voucher = getResources().getString(R.string.voucher);

                // Boleto and voucher share one number field, whose label is formatted with the
                // chosen payment name and which is prefilled from the request.
                if (payment.equalsIgnoreCase(boleto)
                        || payment.equalsIgnoreCase(voucher)) {
                    numeroBoletoLayout.setVisibility(View.VISIBLE);

                    String label = getResources().getString(R.string.voucher_number, payment);
                    TextView voucherNumberTextView = findViewById(R.id.voucherNumberTextView);
                    voucherNumberTextView.setText(label);

                    numeroBoletoEditText.setText(request.getNumeroBoleto());
                } else {
                    numeroBoletoLayout.setVisibility(View.GONE);
                    // save always copies this field, so clearing it here stores an empty number
                    // for payment types that have no number.
                    numeroBoletoEditText.setText("");
                }

                // Both branches build the same card list, and showCreditCard decides from the
                // config whether saved aliases or PayPal Plus entries are offered. If neither card
                // brands nor a PayPal Plus profile is configured, the card section keeps whatever
                // visibility it had.
                if (isPaymentCreditCard(payment)) {
                    if (!config.getBandeirasCCred().isEmpty()) {
                        List<CreditCardValues> list = new CreditCardRepository().list();
                        showCreditCard(list, 0);
                    } else if (!StringUtils.isNullOrEmpty(config.getPaypalPlusProfile())) {
                        List<CreditCardValues> list = new CreditCardRepository().list();
                        showCreditCard(list, 0);
                    }
                } else
                    creditCardLayout.setVisibility(View.GONE);

                // PayPal without a stored billing agreement opens the setup screen. If that setup
                // is cancelled, onActivityResult moves the spinner back to the first payment.
                if (payment.equalsIgnoreCase("paypal") &&
                        StringUtils.isNullOrEmpty(Preferences.paypal.getPaypalBillingAgreementId())) {
                    Intent i = new Intent(CallTaxiPaymentActivity.this, PaypalSetupActivity.class);
                    startActivityForResult(i, REQUEST_CODE_SETUP_PAYPAL_PAYMENTS);
                }

                // Unlike the boleto field, the password is not cleared when hidden; save only
                // copies it for e-ticket payments.
                if (isPaymentEticket(payment)) {
                    eticketPasswordLinearLayout.setVisibility(View.VISIBLE);
                    eticketPasswordEditText.setText(request.getSenhaEticket());
                } else {
                    eticketPasswordLinearLayout.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only the add-card label triggers anything here. It opens card entry when card brands are
        // configured and PayPal Plus setup otherwise. When remembered PayPal Plus cards exist,
        // that label is replaced by the pre-registered one, so this branch does not fire.
        creditCardSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String chosenCard = (String) creditCardSpinner.getSelectedItem();
                String addCardLabel = getResources().getString(R.string.ccard_activity_add_label);

                if (chosenCard.equals(addCardLabel)) {
                    if (!config.getBandeirasCCred().isEmpty()) {
                        Intent intent = new Intent(CallTaxiPaymentActivity.this,
                                CreditCardAddScanActivity.class);

                        startActivityForResult(intent, REQUEST_CODE_ADD_CREDIT_CARD);
                    } else if (!StringUtils.isNullOrEmpty(config.getPaypalPlusProfile())) {
                        Intent intent = new Intent(CallTaxiPaymentActivity.this,
                                PaypalPlusSetupActivity.class);

                        startActivityForResult(intent, REQUEST_CODE_SETUP_PAYPAL_PLUS);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // AllCaps is appended to the existing filters instead of replacing them, so any filters
        // already on the field stay in force.
        InputFilter[] filters = promoCodeEditText.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter.AllCaps();
        promoCodeEditText.setFilters(newFilters);

        paypalImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Find PayPal payment method and select it
                int paypalIndex = -1;
                // The loop does not break, so if several entries equal "paypal" ignoring case, the
                // last one is chosen. Selecting it runs the payment listener, which may start
                // PayPal setup.
                for (int i = 0; i < paymentSpinner.getCount(); i++) {
                    String item = (String) paymentSpinner.getItemAtPosition(i);
                    if (item.equalsIgnoreCase("paypal"))
                        paypalIndex = i;
                }
                if (paypalIndex > -1)
                    paymentSpinner.setSelection(paypalIndex);
            }
        });

        final CallTaxiPaymentActivity activity = this;

        // save runs before finish so the result intent is set before the activity closes.
        findViewById(R.id.okButton).setOnClickListener(view -> {
            activity.save();
            activity.finish();
        });

        // Private requests use the private payment list and show the promo code field only when
        // the config has a promo code. Company requests use the company list and never show it.
        if (request.getRequestType().equals("particular")) {
            List<String> list = config.getFormaPagamentoList();
            showPayment(list);

            if (!StringUtils.isNullOrEmpty(config.getPromoCode())) {
                promoCodeLayout.setVisibility(View.VISIBLE);
                promoCodeEditText.setText(request.getPromoCode());
            } else {
                promoCodeLayout.setVisibility(View.GONE);
            }
        } else if (request.getRequestType().equals("empresa")) {
            List<String> list = config.getFormaPgtoEmpresaList();
            showPayment(list);
            promoCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaced with a new Handler on every openSpinner call.
     */
    Handler handler;

    /**
     * The Handler is created on the calling UI thread, so the delayed click runs on that thread
     * about 100 ms later. The new thread only posts the runnable and does nothing else.
     */
    private void openSpinner(final Spinner spinner) {
        handler = new Handler();
        Thread sDropdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinner.performClick();
                    }
                }, 100);
            }
        });
        sDropdownThread.start();
    }

    /**
     * If the request already has a payment, that entry is reselected. Otherwise the dropdown is
     * opened so the user chooses one at once.
     */
    private void showPayment(List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list.toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(adapter);

        if (request.getPayment() != null) {
            // indexOf matches exactly and is case-sensitive, unlike the case-insensitive PayPal
            // checks elsewhere in this class.
            int index = list.indexOf(String.valueOf(request.getPayment()));
            paymentSpinner.setSelection(index);
        } else {
            openSpinner(paymentSpinner);
        }

        boolean hasPaypal = false;
        for (String entry : list) {
            if (entry.equalsIgnoreCase("paypal")) {
                hasPaypal = true;
                break;
            }
        }

        togglePaypalImage(hasPaypal);
    }

    /**
     * The banner is shown only when the config enables it and the current payment list contains
     * PayPal.
     */
    private void togglePaypalImage(boolean hasPaypal) {
        paypalImageView.setVisibility(
                config.isPaypalShowBanner() && hasPaypal ? View.VISIBLE : View.GONE);
    }

    /**
     * Matches four card labels through StringUtils.equalsIgnoreCaseAndAccents, so it decides both
     * whether the card section appears and what save stores.
     */
    public static boolean isPaymentCreditCard(String payment) {
        return StringUtils.equalsIgnoreCaseAndAccents(payment, "cartao app") ||
                StringUtils.equalsIgnoreCaseAndAccents(payment, "cartao de credito") ||
                StringUtils.equalsIgnoreCaseAndAccents(payment, "card app") ||
                StringUtils.equalsIgnoreCaseAndAccents(payment, "credit card");
    }

    /**
     * Returns false for null. Otherwise it is a plain case-insensitive comparison with no accent
     * handling.
     */
    public static boolean isPaymentEticket(String payment) {
        return payment != null && payment.equalsIgnoreCase("e-ticket");
    }

    /**
     * Index 0 is always the select placeholder. Saved aliases follow only when there is no PayPal
     * Plus profile, then the pay-the-driver entry, then the add or pre-registered label. For
     * example, with card brands configured, driver payment allowed and saved cards A and B, the
     * options are [select, A, B, pay driver, add].
     */
    private void showCreditCard(List<CreditCardValues> list, int defaultSelectedOption) {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.ccard_select));

        if (StringUtils.isNullOrEmpty(config.getPaypalPlusProfile())) {
            for (CreditCardValues ccv : list) {
                options.add(ccv.getAlias());
            }
        }

        // The pay-the-driver entry is left out when forcarInformarCartao is true.
        if (!config.forcarInformarCartao()) {
            options.add(getResources().getString(R.string.ccard_pay_the_driver));
        }

        if (!config.getBandeirasCCred().isEmpty()) {
            options.add(getResources().getString(R.string.ccard_activity_add_label));
        } else if (!StringUtils.isNullOrEmpty(config.getPaypalPlusProfile())) {
            // If the login response holds remembered PayPal Plus cards, the pre-registered label
            // is offered instead of the add label; save checks for this label to set the PayPal
            // Plus flag.
            if (!StringUtils.isNullOrEmpty(Preferences.user.getLoginResponse().getPaypalPlusRememberedCards())) {
                options.add(getResources().getString(R.string.ccard_use_pre_registered_card));
            } else {
                options.add(getResources().getString(R.string.ccard_activity_add_label));
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, options.toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        creditCardSpinner.setAdapter(adapter);
        // The dropdown opens each time the list is rebuilt, including after returning from a child
        // screen.
        openSpinner(creditCardSpinner);

        // The option saved in the request is consulted only when the caller passes 0, so an
        // explicit index from onActivityResult takes priority. With the example list above and a
        // saved option "B", the index becomes 2.
        if (defaultSelectedOption == 0) {
            if (request.getCreditCardOption() != null) {
                String option = LangUtil.valueOrElse(request.getCreditCardOption(), "");
                if (options.contains(option))
                    defaultSelectedOption = options.indexOf(option);
            }
        }

        // -1 stands for the last entry, which is the add or pre-registered label whenever a card
        // brand list or PayPal Plus profile is configured.
        if (defaultSelectedOption == -1)
            defaultSelectedOption = options.size() - 1;

        creditCardSpinner.setSelection(defaultSelectedOption);
        creditCardLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The repository list is read again so a newly added card appears. Its index is shifted by
        // one for the placeholder, so a card at list index 1 becomes option 2. A cancel, a null
        // card or a card not found (-1 + 1) all give 0, which falls back to the request's saved
        // option.
        if (requestCode == REQUEST_CODE_ADD_CREDIT_CARD) {
            List<CreditCardValues> list = new CreditCardRepository().list();

            int option = 0;
            if (resultCode == RESULT_OK) {
                CreditCardValues ccv = (CreditCardValues) data
                        .getSerializableExtra(CreditCardAddScanActivity.EXTRA_OUT_CREDIT_CARD);

                if (ccv != null) {
                    option = list.indexOf(ccv);
                    option++;
                }
            }
            showCreditCard(list, option);
        } else if (requestCode == REQUEST_CODE_SETUP_PAYPAL_PAYMENTS) {
            if (resultCode == RESULT_OK) {
                // Leading zeroes are stripped and at most the first three characters are shown. A
                // value shorter than three characters is shown whole rather than throwing.
                if (data.getExtras().containsKey(PaypalSetupActivity.EXTRA_OUT_PAYPAL_USER_CPF)) {
                    String cpfStr = data.getExtras().getString(PaypalSetupActivity.EXTRA_OUT_PAYPAL_USER_CPF);
                    cpfStr = StringUtils.removeLeadingZeroes(cpfStr);
                    cpfStr = cpfStr.substring(0, cpfStr.length() < 3 ? cpfStr.length() : 3);

                    new AlertDialog.Builder(this)
                            .setTitle(R.string.attention)
                            .setMessage("PayPal configurado com sucesso!\n\n" +
                                    "Você deverá utilizar os 3 primeiros dígitos do seu CPF na efetivação do" +
                                    " pagamento dentro do táxi: " + cpfStr)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    Toast.makeText(this, "Paypal configurado com sucesso.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Setup was cancelled or failed, so the first payment is selected instead of
                // leaving PayPal chosen without an agreement.
                paymentSpinner.setSelection(0);
            }
        } else if (requestCode == REQUEST_CODE_SETUP_PAYPAL_PLUS) {
            // After a successful PayPal Plus setup, the last entry is selected. Otherwise the
            // placeholder is selected, or the request's saved option if it is in the list.
            List<CreditCardValues> list = new CreditCardRepository().list();

            int option = 0;
            if (resultCode == RESULT_OK) {
                option = -1;
            }
            showCreditCard(list, option);
        }
    }

    private void save() {
        // The payment is stored first because the e-ticket check below reads it back from the
        // request.
        request.setPayment(paymentSpinner.getSelectedItem().toString());

        if (paymentSpinner.getSelectedItem().toString().equalsIgnoreCase("paypal")) {
            request.setPaypalBillingAgreementId(Preferences.paypal.getPaypalBillingAgreementId());
            request.setPaypalUserCpf(Preferences.paypal.getPaypalUserCpf());
        }

        request.setNumeroBoleto(numeroBoletoEditText.getText().toString());

        if (request.getPayment().equalsIgnoreCase("e-ticket")) {
            request.setSenhaEticket(eticketPasswordEditText.getText().toString());
        }

        CreditCardValues selectedCreditCard = null;
        // The card option and the card looked up by its alias are taken only while the card
        // section is visible; otherwise the request's previous option stays.
        if (creditCardLayout.getVisibility() == View.VISIBLE) {
            request.setCreditCardOption((String) creditCardSpinner.getSelectedItem());
            CreditCardRepository repository = new CreditCardRepository();
            selectedCreditCard = repository.findByAlias(request.getCreditCardOption());
        }

        // PayPal Plus is flagged only when the pre-registered label is selected, so any other
        // choice clears a flag saved before.
        request.setPaypalPlus(false);
        // For a card payment with brands configured, the looked-up card is stored. With only a
        // PayPal Plus profile, just the flag is set. Any other payment clears both the card and
        // the option.
        if (isPaymentCreditCard(paymentSpinner.getSelectedItem().toString())) {
            if (!config.getBandeirasCCred().isEmpty() && creditCardSpinner.getVisibility() == View.VISIBLE) {
                request.setCreditCard(selectedCreditCard);
            } else if (!StringUtils.isNullOrEmpty(config.getPaypalPlusProfile())
                    && creditCardSpinner.getVisibility() == View.VISIBLE
                    && creditCardSpinner.getSelectedItem().equals(
                    getResources().getString(R.string.ccard_use_pre_registered_card))) {
                request.setPaypalPlus(true);
            }
        } else {
            request.setCreditCard(null);
            request.setCreditCardOption(null);
        }

        // The promo code is stored only for private requests with a configured promo code;
        // otherwise the request's earlier value is kept.
        if (request.getRequestType().equals("particular")) {
            if (!StringUtils.isNullOrEmpty(config.getPromoCode()))
                request.setPromoCode(promoCodeEditText.getText().toString());
        }

        // The edited request is returned under the same key it arrived with, always with
        // RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CALL_TAXI_REQUEST, request);
        setResult(RESULT_OK, intent);
    }

    /**
     * Only saves; each caller finishes or goes back itself.
     */
    private void goBack() {
        save();
    }

    /**
     * Up saves and finishes, so it returns the edits with RESULT_OK just like the OK button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                goBack();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back also returns RESULT_OK with the current edits, because save sets the result before the
     * activity closes.
     */
    public void onBackPressed() {
        // The result must be set before the activity finishes
        goBack();
        super.onBackPressed();
    }

}
