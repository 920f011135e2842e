/*
 * Lets the user edit the options of a taxi call and hands the edited request back to the caller.
 * onCreate reads the server-driven ConfigResponse from Preferences and the CallTaxiRequest from
 * the launching intent. The config decides which spinners and checkboxes appear, and the request
 * supplies their starting values. On OK, Up or Back, save copies the visible controls back into
 * the same request and sets it as the RESULT_OK extra before the activity finishes.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import java.util.List;

public class CallTaxiPreferencesActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout layoutVolumes;
    private Spinner volumesSpinner;
    private LinearLayout layoutPassengers;
    private Spinner passengersSpinner;
    /**
     * Key for both the incoming request extra and the returned result extra, so a caller reads the
     * result under the same name it sent. It evaluates to
     * "CallTaxiPreferencesActivity.EXTRA_CALL_TAXI_REQUEST".
     */
    public static String EXTRA_CALL_TAXI_REQUEST = CallTaxiPreferencesActivity.class.getSimpleName() + ".EXTRA_CALL_TAXI_REQUEST";
    /**
     * The request is edited in place and then returned whole, so fields whose controls are hidden
     * keep the values the caller sent.
     */
    private CallTaxiRequest request;
    private CheckBox accessibilityCheckBox;
    private CheckBox airConditionerCheckBox;
    private CheckBox taxiOpcionalCheckbox;
    private CheckBox taxiEspecialCheckBox;
    private ConfigResponse config;
    private LinearLayout carTypeLayout;
    private Spinner carTypeSpinner;
    private LinearLayout driverLanguageLayout;
    private Spinner driverLanguageSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.call_taxi_preferences_activity);

        toolbar = findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutPassengers = findViewById(R.id.layout_passengers);
        passengersSpinner = findViewById(R.id.spinner_passengers);

        layoutVolumes = findViewById(R.id.layout_volumes);
        volumesSpinner = findViewById(R.id.spinner_volumes);

        accessibilityCheckBox = findViewById(R.id.checkBoxAccessibility);
        airConditionerCheckBox = findViewById(R.id.airConditionerCheckBox);
        taxiOpcionalCheckbox = findViewById(R.id.taxiOpcionalCheckBox);
        taxiEspecialCheckBox = findViewById(R.id.taxiEspecialCheckBox);
        carTypeLayout = findViewById(R.id.carTypeLayout);
        carTypeSpinner = findViewById(R.id.carTypeSpinner);
        driverLanguageLayout = findViewById(R.id.driverLanguageLayout);
        driverLanguageSpinner = findViewById(R.id.driverLanguageSpinner);

        config = Preferences.getConfigResponse();
        // The launching intent must carry a CallTaxiRequest under EXTRA_CALL_TAXI_REQUEST, because
        // request is read with no guard below.
        request = (CallTaxiRequest) getIntent().getSerializableExtra(EXTRA_CALL_TAXI_REQUEST);

        if (config.showQtdePassageiros()) {
            // Spinner items are the config's strings as they are. The saved selection is later
            // parsed with Integer.parseInt, so these entries are expected to be numeric text.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, config.getMaxpassageirosList().toArray(new String[0]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            passengersSpinner.setAdapter(adapter);
            // Selects the item whose text matches the current count. For example, with items
            // ["1","2","3","4"] and 2 passengers, indexOf("2") gives 1, so the second item is
            // shown.
            passengersSpinner.setSelection(config.getMaxpassageirosList().indexOf(String.valueOf(request.getPassangers())));
        } else {
            layoutPassengers.setVisibility(View.GONE);
        }
        if (config.showQtdeBagagens()) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, config.getMaxbagagensList().toArray(new String[0]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            volumesSpinner.setAdapter(adapter);
            volumesSpinner.setSelection(config.getMaxbagagensList().indexOf(String.valueOf(request.getVolumes())));
        } else {
            layoutVolumes.setVisibility(View.GONE);
        }

        // Server text, when present, replaces the layout's default label. Otherwise the layout's
        // own text stays.
        if (!StringUtils.isNullOrEmpty(config.getTaxiAcessivel())) {
            accessibilityCheckBox.setText(config.getTaxiAcessivel());
        }

        accessibilityCheckBox.setVisibility(config.showAccessibility() ? View.VISIBLE : View.GONE);
        accessibilityCheckBox.setChecked(request.isAccessibility());

        airConditionerCheckBox.setVisibility(config.showAirConditioner() ? View.VISIBLE : View.GONE);
        airConditionerCheckBox.setChecked(request.isAirConditioner());

        if (!StringUtils.isNullOrEmpty(config.getTaxiOpcional())) {
            taxiOpcionalCheckbox.setText(config.getTaxiOpcional());
        }

        taxiOpcionalCheckbox.setVisibility(config.showTaxiOpcional() ? View.VISIBLE : View.GONE);
        // The initial state is set before the listener is attached, so a request that arrives
        // already marked does not pop the notice dialog.
        taxiOpcionalCheckbox.setChecked(request.isTaxiOpcional());
        taxiOpcionalCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking the box shows a notice. Unchecking, including the programmatic
                // uncheck from the No button, falls through silently, so the dialog cannot
                // retrigger itself.
                if (isChecked) {
                    String msg = config.getTaxiOpcionalMsg();
                    if (StringUtils.isNullOrEmpty(msg)) {
                        return;
                    }
                    // A message containing "?" is treated as a question. Yes keeps the box
                    // checked, and No unchecks it. Any other message is an OK-only notice that
                    // leaves the box checked.
                    if (msg.contains("?")) {
                        new AlertDialog.Builder(CallTaxiPreferencesActivity.this)
                                .setTitle(R.string.attention)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.yes, null)
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        taxiOpcionalCheckbox.setChecked(false);
                                    }
                                })
                                .show();
                    } else {
                        new AlertDialog.Builder(CallTaxiPreferencesActivity.this)
                                .setTitle(R.string.attention)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                }
            }
        });

        if (!StringUtils.isNullOrEmpty(config.getTaxiEspecial())) {
            taxiEspecialCheckBox.setText(config.getTaxiEspecial());
        }

        taxiEspecialCheckBox.setVisibility(config.showTaxiEspecial() ? View.VISIBLE : View.GONE);
        // Same flow as the optional-taxi box: the state is set before the listener, and the server
        // message is shown only when the box becomes checked.
        taxiEspecialCheckBox.setChecked(request.isTaxiEspecial());
        taxiEspecialCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String msg = config.getTaxiEspecialMsg();
                    if (StringUtils.isNullOrEmpty(msg)) {
                        return;
                    }
                    if (msg.contains("?")) {
                        new AlertDialog.Builder(CallTaxiPreferencesActivity.this)
                                .setTitle(R.string.attention)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.yes, null)
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        taxiEspecialCheckBox.setChecked(false);
                                    }
                                })
                                .show();
                    } else {
                        new AlertDialog.Builder(CallTaxiPreferencesActivity.this)
                                .setTitle(R.string.attention)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                }
            }
        });

        List<String> carTypes = config.getCarTypeList();
        // An empty list hides the whole row. save checks the same list, so nothing is written for
        // a hidden row.
        if (carTypes.isEmpty()) {
            carTypeLayout.setVisibility(View.GONE);
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, carTypes.toArray(new String[0]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            carTypeSpinner.setAdapter(adapter);
            // With no car type in the request, no selection is made, so the spinner shows its
            // first item. Pressing OK then stores that first item in the request.
            if (request.getCarType() != null) {
                carTypeSpinner.setSelection(carTypes.indexOf(String.valueOf(request.getCarType())));
            }
        }

        List<String> driverLanguages = config.getDriverLanguageList();
        if (driverLanguages.isEmpty()) {
            driverLanguageLayout.setVisibility(View.GONE);
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, driverLanguages.toArray(new String[0]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            driverLanguageSpinner.setAdapter(adapter);
            // Same rule as car type: without a stored language, the first list item is the default
            // that save will write.
            if (request.getDriverLanguage() != null) {
                driverLanguageSpinner.setSelection(driverLanguages.indexOf(String.valueOf(request.getDriverLanguage())));
            }
        }

        View okButton = findViewById(R.id.okButton);
        // The result must be set by save before finish, so the caller receives the edited request.
        okButton.setOnClickListener(v -> {
            save();
            finish();
        });
    }

    /**
     * Writes back only the options whose controls were shown, using the same config checks as
     * onCreate. Hidden options keep the incoming values. The request ends up as the RESULT_OK
     * extra, even when nothing was changed.
     */
    private void save() {
        if (config.showQtdeBagagens()) {
            // The selected spinner text is turned back into the integer count. For example, the
            // item "3" sets volumes to 3.
            request.setVolumes(Integer.parseInt(volumesSpinner.getSelectedItem().toString()));
        }

        if (config.showQtdePassageiros()) {
            request.setPassangers(Integer.parseInt(passengersSpinner.getSelectedItem().toString()));
        }

        if (config.showAccessibility()) {
            request.setAccessibility(accessibilityCheckBox.isChecked());
        }

        if (config.showAirConditioner()) {
            request.setAirConditioner(airConditionerCheckBox.isChecked());
        }

        if (config.showTaxiOpcional()) {
            request.setTaxiOpcional(taxiOpcionalCheckbox.isChecked());
        }

        if (config.showTaxiEspecial()) {
            request.setTaxiEspecial(taxiEspecialCheckBox.isChecked());
        }

        if (!config.getCarTypeList().isEmpty()) {
            request.setCarType((String) carTypeSpinner.getSelectedItem());
        }

        if (!config.getDriverLanguageList().isEmpty()) {
            request.setDriverLanguage((String) driverLanguageSpinner.getSelectedItem());
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_CALL_TAXI_REQUEST, request);
        setResult(RESULT_OK, resultIntent);
    }

    /**
     * Every exit path goes through here, so Up and Back both return the edited request, just as
     * the OK button does.
     */
    private void goBack() {
        save();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back: the result is saved, then the activity finishes here
                // instead of navigating to a parent.
                goBack();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before the activity finishes
        goBack();
        super.onBackPressed();
    }
}
