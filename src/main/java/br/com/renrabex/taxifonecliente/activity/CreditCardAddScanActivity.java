package br.com.renrabex.taxifonecliente.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;
import br.com.renrabex.taxifonecliente.repository.CreditCardRepository;
import br.com.renrabex.taxifonecliente.util.Preferences;

/**
 * Adds a credit card: the typed card is saved in the card repository and returned under EXTRA_OUT_CREDIT_CARD.
 */
public class CreditCardAddScanActivity extends AppCompatActivity {

    public static final String EXTRA_OUT_CREDIT_CARD = "extraOutCreditCard";

    private EditText aliasEditText;
    private Spinner networkSpinner;
    private EditText holderNameEditText;
    private EditText numberEditText;
    private EditText expirationDateEditText;
    private EditText securityCodeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_add_scan_activity);

        Toolbar toolbar = findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        aliasEditText = findViewById(R.id.aliasEditText);
        networkSpinner = findViewById(R.id.networkSpinner);
        holderNameEditText = findViewById(R.id.holderNameEditText);
        numberEditText = findViewById(R.id.numberEditText);
        expirationDateEditText = findViewById(R.id.expirationDateEditText);
        securityCodeEditText = findViewById(R.id.securityCodeEditText);

        // The brands the company accepts.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                Preferences.getConfigResponse().getBandeirasCCred());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        networkSpinner.setAdapter(adapter);

        findViewById(R.id.saveButton).setOnClickListener(view -> save());
    }

    private void save() {
        CreditCardValues card = new CreditCardValues();
        card.setAlias(text(aliasEditText));
        card.setNetwork((String) networkSpinner.getSelectedItem());
        card.setHolderName(text(holderNameEditText));
        card.setNumber(text(numberEditText).replaceAll("\\D", ""));
        card.setExpirationDate(text(expirationDateEditText));
        card.setSecurityCode(text(securityCodeEditText));

        CreditCardRepository repository = new CreditCardRepository();
        String error = null;
        if (card.getAlias().isEmpty() || card.getNetwork() == null || card.getHolderName().isEmpty()
                || card.getNumber().isEmpty() || card.getExpirationDate().isEmpty()
                || card.getSecurityCode().isEmpty()) {
            error = getString(R.string.ccard_fill_all_fields);
        } else if (repository.findByAlias(card.getAlias()) != null) {
            error = getString(R.string.ccard_alias_in_use);
        }
        if (error != null) {
            AppUtils.showSimpleDialog(this, getString(R.string.attention), error, "OK");
            return;
        }

        repository.save(card);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_OUT_CREDIT_CARD, card);
        setResult(RESULT_OK, intent);
        finish();
    }

    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
