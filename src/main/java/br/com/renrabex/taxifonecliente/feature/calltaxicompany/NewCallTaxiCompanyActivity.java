/*
 * Builds the companies from the serialized list stored with the login request and puts a select
 * placeholder at the head of each non-empty extra-value list. It then binds a CallTaxiCompanyVM so
 * the spinners drive the cascading choice. Level labels come from the config when it names them.
 * On OK the chosen ids, cost centre and extra values are written into the CallTaxiRequest received
 * in the intent, which goes back with RESULT_OK.
 */
package br.com.renrabex.taxifonecliente.feature.calltaxicompany;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.databinding.NewCallTaxiCompanyActivityBinding;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.model.Company;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.LangUtil;
import br.com.renrabex.taxifonecliente.util.Preferences;

import java.util.List;

/**
 * Chooses the company of a company request and its cost centre. OK returns the request under EXTRA_CALL_TAXI_REQUEST;
 * leaving any other way raises Constants.resetCompany, so the call screen drops the company request type.
 */
public class NewCallTaxiCompanyActivity extends AppCompatActivity {

    /**
     * The same key carries the request in the start intent and back in the result.
     */
    public static String EXTRA_CALL_TAXI_REQUEST = NewCallTaxiCompanyActivity.class.getSimpleName()
            + ".EXTRA_CALL_TAXI_REQUEST";

    private NewCallTaxiCompanyActivityBinding binding;
    private CallTaxiCompanyVM vm;
    private CallTaxiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = NewCallTaxiCompanyActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar((Toolbar) binding.actionbarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The request must come with the intent, because save writes into it and returns it.
        request = (CallTaxiRequest) getIntent().getSerializableExtra(EXTRA_CALL_TAXI_REQUEST);

        // A list of extra values starts with the "select" placeholder, which the call screen refuses.
        List<Company> companies = Company.parseCompanies(Preferences.user.getLoginRequest().getEmpresasSerializadas());
        for (Company company : companies) {
            // add(0, ...) changes the parsed list in place, so the placeholder comes before every
            // real value.
            if (!LangUtil.isNullOrEmpty(company.getExtra1List()))
                company.getExtra1List().add(0, getString(R.string.select));
            if (!LangUtil.isNullOrEmpty(company.getExtra2List()))
                company.getExtra2List().add(0, getString(R.string.select));
        }
        vm = new CallTaxiCompanyVM(companies);
        binding.setVm(vm);
        binding.executePendingBindings();

        ConfigResponse config = Preferences.getConfigResponse();
        // The five configured names label the five level rows, in order.
        showLevelName(binding.level1NameTextView, config.getLevel1Name());
        showLevelName(binding.level2NameTextView, config.getLevel2Name());
        showLevelName(binding.level3NameTextView, config.getLevel3Name());
        showLevelName(binding.level4NameTextView, config.getLevel4Name());
        showLevelName(binding.level5NameTextView, config.getLevel5Name());

        binding.okButton.setOnClickListener(view -> save());
    }

    /** Keeps the layout's label when the config names no level. */
    private static void showLevelName(TextView textView, String name) {
        if (!LangUtil.isNullOrEmpty(name))
            textView.setText(name);
    }

    private void save() {
        Company company = vm.companyObservable.get();
        // With no company chosen, the request keeps whatever company id and name it arrived with.
        if (company != null) {
            request.setCompanyId(company.getId());
            request.setCompanyName(company.getName());
        }
        // A missing selection is written as null, which clears any id the request already had.
        request.setLevel1Id(vm.level1Observable.get() == null ? null : vm.level1Observable.get().getId());
        request.setLevel2Id(vm.level2Observable.get() == null ? null : vm.level2Observable.get().getId());
        request.setCentroCustoUnidadeId(vm.unitObservable.get() == null ? null : vm.unitObservable.get().getId());
        request.setCentroCustoDepartamentoId(
                vm.departmentObservable.get() == null ? null : vm.departmentObservable.get().getId());
        request.setCentroCusto(vm.costCenterObservable.get());
        // Extra values are read from the views, not from the VM.
        request.setExtra1(extraValue(binding.extra1Layout, binding.extra1EditText, binding.extra1Spinner));
        request.setExtra2(extraValue(binding.extra2Layout, binding.extra2EditText, binding.extra2Spinner));

        Intent intent = new Intent();
        intent.putExtra(EXTRA_CALL_TAXI_REQUEST, request);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** The typed text, or the chosen list value; null when the field is hidden or left empty. */
    private static String extraValue(View layout, EditText editText, Spinner spinner) {
        if (layout.getVisibility() != View.VISIBLE)
            return null;
        // A visible spinner takes precedence over the text field. A selected placeholder is
        // returned like any other value.
        String value = spinner.getVisibility() == View.VISIBLE
                ? (String) spinner.getSelectedItem() : editText.getText().toString().trim();
        return LangUtil.isNullOrEmpty(value) ? null : value;
    }

    /**
     * The flag is set before finishing so the screen shown next can read it. No result is set, so
     * the caller gets RESULT_CANCELED.
     */
    private void leaveWithoutChoosing() {
        Constants.resetCompany = true;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            leaveWithoutChoosing();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        leaveWithoutChoosing();
    }
}
