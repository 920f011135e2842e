/*
 * Binds the new_call_taxi_company_activity layout to typed view fields and to two bindable
 * variables, a CallTaxiCompanyVM and a raw ArrayAdapter for the company spinner. The constructor
 * receives the views of the inflated hierarchy and keeps each one in a final field, so callers
 * reach the company, cost center, department, unit, level and extra widgets without findViewById.
 * The setters are abstract, and the getters return mVm and mCompanySpinnerAdapter, which hold null
 * until something assigns them. The static inflate and bind methods are the entry points, and each
 * one casts the DataBindingUtil result to this type.
 */
package br.com.renrabex.taxifonecliente.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM;

public abstract class NewCallTaxiCompanyActivityBinding extends ViewDataBinding {
    /**
     * Typed as a plain View rather than a toolbar, so any toolbar-specific call needs a cast
     * first.
     */
    @NonNull
    public final View actionbarToolbar;
    @NonNull
    public final LinearLayout companyLayout;
    @NonNull
    public final Spinner companySpinner;
    @NonNull
    public final LinearLayout costCenterLayout;
    @NonNull
    public final Spinner costCenterSpinner;
    @NonNull
    public final LinearLayout departmentLayout;
    @NonNull
    public final Spinner departmentSpinner;
    @NonNull
    public final EditText extra1EditText;
    @NonNull
    public final LinearLayout extra1Layout;
    @NonNull
    public final Spinner extra1Spinner;
    @NonNull
    public final TextView extra1TextView;
    @NonNull
    public final EditText extra2EditText;
    @NonNull
    public final LinearLayout extra2Layout;
    @NonNull
    public final Spinner extra2Spinner;
    @NonNull
    public final TextView extra2TextView;
    @NonNull
    public final LinearLayout level1Layout;
    @NonNull
    public final TextView level1NameTextView;
    @NonNull
    public final Spinner level1Spinner;
    @NonNull
    public final LinearLayout level2Layout;
    @NonNull
    public final TextView level2NameTextView;
    @NonNull
    public final Spinner level2Spinner;
    @NonNull
    public final TextView level3NameTextView;
    @NonNull
    public final TextView level4NameTextView;
    @NonNull
    public final TextView level5NameTextView;
    @NonNull
    public final Button okButton;
    @NonNull
    public final LinearLayout unitLayout;
    @NonNull
    public final Spinner unitSpinner;
    @Bindable
    protected CallTaxiCompanyVM mVm;
    /**
     * Raw ArrayAdapter, so the element type of the company spinner entries is not checked at
     * compile time.
     */
    @Bindable
    protected ArrayAdapter mCompanySpinnerAdapter;

    /**
     * The view arguments arrive in the same order as the fields and are stored one to one.
     * _localFieldCount is passed unchanged to ViewDataBinding, which uses it to size its tracking
     * of observable fields.
     */
    protected NewCallTaxiCompanyActivityBinding(DataBindingComponent _bindingComponent, View _root,
            int _localFieldCount, View actionbarToolbar, LinearLayout companyLayout,
            Spinner companySpinner, LinearLayout costCenterLayout, Spinner costCenterSpinner,
            LinearLayout departmentLayout, Spinner departmentSpinner, EditText extra1EditText,
            LinearLayout extra1Layout, Spinner extra1Spinner, TextView extra1TextView,
            EditText extra2EditText, LinearLayout extra2Layout, Spinner extra2Spinner,
            TextView extra2TextView, LinearLayout level1Layout, TextView level1NameTextView,
            Spinner level1Spinner, LinearLayout level2Layout, TextView level2NameTextView,
            Spinner level2Spinner, TextView level3NameTextView, TextView level4NameTextView,
            TextView level5NameTextView, Button okButton, LinearLayout unitLayout,
            Spinner unitSpinner) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionbarToolbar = actionbarToolbar;
        this.companyLayout = companyLayout;
        this.companySpinner = companySpinner;
        this.costCenterLayout = costCenterLayout;
        this.costCenterSpinner = costCenterSpinner;
        this.departmentLayout = departmentLayout;
        this.departmentSpinner = departmentSpinner;
        this.extra1EditText = extra1EditText;
        this.extra1Layout = extra1Layout;
        this.extra1Spinner = extra1Spinner;
        this.extra1TextView = extra1TextView;
        this.extra2EditText = extra2EditText;
        this.extra2Layout = extra2Layout;
        this.extra2Spinner = extra2Spinner;
        this.extra2TextView = extra2TextView;
        this.level1Layout = level1Layout;
        this.level1NameTextView = level1NameTextView;
        this.level1Spinner = level1Spinner;
        this.level2Layout = level2Layout;
        this.level2NameTextView = level2NameTextView;
        this.level2Spinner = level2Spinner;
        this.level3NameTextView = level3NameTextView;
        this.level4NameTextView = level4NameTextView;
        this.level5NameTextView = level5NameTextView;
        this.okButton = okButton;
        this.unitLayout = unitLayout;
        this.unitSpinner = unitSpinner;
    }

    /**
     * Abstract, so the concrete binding decides how the view model reaches the views; getVm only
     * returns the mVm field.
     */
    public abstract void setVm(@Nullable CallTaxiCompanyVM vm);

    @Nullable
    public CallTaxiCompanyVM getVm() {
        return mVm;
    }

    /**
     * Abstract like setVm; getCompanySpinnerAdapter returns the mCompanySpinnerAdapter field.
     */
    public abstract void setCompanySpinnerAdapter(@Nullable ArrayAdapter companySpinnerAdapter);

    @Nullable
    public ArrayAdapter getCompanySpinnerAdapter() {
        return mCompanySpinnerAdapter;
    }

    /**
     * Same as the four-argument inflate, but uses the process-wide default DataBindingComponent.
     */
    @NonNull
    public static NewCallTaxiCompanyActivityBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static NewCallTaxiCompanyActivityBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // When attachToRoot is true the inflated views are added to root. The cast needs the
        // layout to map to this binding type.
        return (NewCallTaxiCompanyActivityBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.new_call_taxi_company_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static NewCallTaxiCompanyActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // For use without a parent: it delegates with the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static NewCallTaxiCompanyActivityBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable DataBindingComponent bindingComponent) {
        // root is null and attachToRoot is false, so layout_* attributes on the layout's root
        // element are not resolved against any parent.
        return (NewCallTaxiCompanyActivityBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.new_call_taxi_company_activity, null, false, bindingComponent);
    }
    /**
     * Wraps a view that is already inflated. The view is expected to be the root of
     * new_call_taxi_company_activity.
     */
    public static NewCallTaxiCompanyActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static NewCallTaxiCompanyActivityBinding bind(@NonNull View view,
                                                         @Nullable DataBindingComponent bindingComponent) {
        // Passes the layout id together with the view so the binding resolves against that layout,
        // then casts the result.
        return (NewCallTaxiCompanyActivityBinding)bind(bindingComponent, view, R.layout.new_call_taxi_company_activity);
    }
}
