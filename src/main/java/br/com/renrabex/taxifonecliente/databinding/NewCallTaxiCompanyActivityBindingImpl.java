/*
 * Keeps a company taxi-call form in step with a CallTaxiCompanyVM and sends each spinner's item
 * selection back to it. The form has cascading spinners for company, two levels, unit, department
 * and cost center, plus two optional extra fields. Each of the view model's twelve
 * ObservableFields is registered under a local id, and a change sets that id's bit in mDirtyFlags.
 * executeBindings takes and clears those bits, re-reads only the affected fields, re-registers for
 * the current observables and pushes options, selections, visibility and text into the views.
 */
package br.com.renrabex.taxifonecliente.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.AdapterViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import br.com.renrabex.taxifonecliente.vaidetaxi.BR;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM;
import br.com.renrabex.taxifonecliente.generated.callback.OnItemSelected;
import br.com.renrabex.taxifonecliente.model.Company;
import br.com.renrabex.taxifonecliente.model.Department;
import br.com.renrabex.taxifonecliente.model.Level1;
import br.com.renrabex.taxifonecliente.model.Level2;
import br.com.renrabex.taxifonecliente.model.Unit;
import br.com.renrabex.taxifonecliente.util.LangUtil;
import br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding;

import java.util.List;

/**
 * Implements OnItemSelected.Listener so each callback built in the constructor can report back
 * here with its numeric source id, which _internalCallbackOnItemSelected turns into the matching
 * view-model handler.
 */
public class NewCallTaxiCompanyActivityBindingImpl extends NewCallTaxiCompanyActivityBinding implements OnItemSelected.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The layout includes no other binding layouts, so mapBindings receives null for them.
        sIncludes = null;
        // Views that carry an id but no binding expression, each given a fixed slot from 21 to 27
        // in the bindings array. mapBindings fills those slots by id so the private constructor
        // can hand them to the superclass as typed fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.actionbar_toolbar, 21);
        sViewsWithIds.put(R.id.level1NameTextView, 22);
        sViewsWithIds.put(R.id.level2NameTextView, 23);
        sViewsWithIds.put(R.id.level3NameTextView, 24);
        sViewsWithIds.put(R.id.level4NameTextView, 25);
        sViewsWithIds.put(R.id.level5NameTextView, 26);
        sViewsWithIds.put(R.id.okButton, 27);
    }

    // views
    @NonNull
    private final LinearLayout mboundView0;
    // listeners
    @Nullable
    private final AdapterViewBindingAdapter.OnItemSelected mCallback2;
    /**
     * Each callback's source id matches its name suffix: 1 company, 2 level1, 3 level2, 4 unit, 5
     * department, 6 cost center. executeBindings attaches them to the spinners of the same names.
     */
    @Nullable
    private final AdapterViewBindingAdapter.OnItemSelected mCallback1;
    @Nullable
    private final AdapterViewBindingAdapter.OnItemSelected mCallback6;
    @Nullable
    private final AdapterViewBindingAdapter.OnItemSelected mCallback5;
    @Nullable
    private final AdapterViewBindingAdapter.OnItemSelected mCallback4;
    @Nullable
    private final AdapterViewBindingAdapter.OnItemSelected mCallback3;
    /**
     * Pending-work bit set. Bits 0x1 to 0x800 are the twelve observable fields by local id (bit =
     * 1 << id), 0x1000 is the vm variable and 0x4000 asks for a full rebind. Starting at -1 makes
     * hasPendingBindings report true even before the constructor's invalidateAll replaces it with
     * 0x4000.
     */
    private long mDirtyFlags = -1L;

    /**
     * Public entry point. mapBindings walks the inflated root and returns one slot per bound or
     * id-bearing view, which the private constructor casts into the typed fields of the
     * superclass.
     */
    public NewCallTaxiCompanyActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 28 slots cover indexes 0 to 27; 27, the ok button in sViewsWithIds, is the highest index
        // used.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }

    /**
     * Every cast below must match the view type at that slot in the layout; a mismatch throws
     * ClassCastException here, before any binding runs.
     */
    private NewCallTaxiCompanyActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 12 tells the superclass how many observables it can register, matching local ids 0
        // to 11 used by updateRegistration in executeBindings and by onFieldChange.
        super(bindingComponent, root, 12
                , (android.view.View) bindings[21]
                , (android.widget.LinearLayout) bindings[1]
                , (android.widget.Spinner) bindings[2]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.Spinner) bindings[12]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.Spinner) bindings[10]
                , (android.widget.EditText) bindings[15]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.Spinner) bindings[16]
                , (android.widget.TextView) bindings[14]
                , (android.widget.EditText) bindings[19]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.Spinner) bindings[20]
                , (android.widget.TextView) bindings[18]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.TextView) bindings[22]
                , (android.widget.Spinner) bindings[4]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.TextView) bindings[23]
                , (android.widget.Spinner) bindings[6]
                , (android.widget.TextView) bindings[24]
                , (android.widget.TextView) bindings[25]
                , (android.widget.TextView) bindings[26]
                , (android.widget.Button) bindings[27]
                , (android.widget.LinearLayout) bindings[7]
                , (android.widget.Spinner) bindings[8]
        );
        // Clearing the tags removes the markers the layout carried so mapBindings could find the
        // bound views.
        this.companyLayout.setTag(null);
        this.companySpinner.setTag(null);
        this.costCenterLayout.setTag(null);
        this.costCenterSpinner.setTag(null);
        this.departmentLayout.setTag(null);
        this.departmentSpinner.setTag(null);
        this.extra1EditText.setTag(null);
        this.extra1Layout.setTag(null);
        this.extra1Spinner.setTag(null);
        this.extra1TextView.setTag(null);
        this.extra2EditText.setTag(null);
        this.extra2Layout.setTag(null);
        this.extra2Spinner.setTag(null);
        this.extra2TextView.setTag(null);
        this.level1Layout.setTag(null);
        this.level1Spinner.setTag(null);
        this.level2Layout.setTag(null);
        this.level2Spinner.setTag(null);
        // The root LinearLayout, slot 0, has no field in the superclass, so this class keeps its
        // own reference.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.unitLayout.setTag(null);
        this.unitSpinner.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // listeners
        this.mCallback2 = new OnItemSelected(this, 2);
        // Callbacks are created once per binding and only attached to spinners in a pass that sees
        // the 0x4000 bit.
        this.mCallback1 = new OnItemSelected(this, 1);
        this.mCallback6 = new OnItemSelected(this, 6);
        this.mCallback5 = new OnItemSelected(this, 5);
        this.mCallback4 = new OnItemSelected(this, 4);
        this.mCallback3 = new OnItemSelected(this, 3);
        // Schedules the first pass with the full-rebind bit, which reads every field and attaches
        // all six listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs, so any pending field bits are dropped. Nothing is lost, because
        // 0x4000 is part of every mask executeBindings tests and every field is re-read anyway.
        synchronized (this) {
            mDirtyFlags = 0x4000L;
        }
        // The views are updated in a later executeBindings pass, not during this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Every read and write of mDirtyFlags takes this lock, so this check cannot interleave
        // with the copy-and-clear in executeBindings.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any variable id this layout does not declare. A wrong object type for
        // a known id fails with ClassCastException in the cast.
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((CallTaxiCompanyVM) variable);
        } else if (BR.companySpinnerAdapter == variableId) {
            setCompanySpinnerAdapter((ArrayAdapter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVm(@Nullable CallTaxiCompanyVM VM) {
        this.mVm = VM;
        synchronized (this) {
            mDirtyFlags |= 0x1000L;
        }
        // Lets observers of this binding's own vm property hear of the new value before the views
        // are refreshed.
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    public void setCompanySpinnerAdapter(@Nullable ArrayAdapter CompanySpinnerAdapter) {
        this.mCompanySpinnerAdapter = CompanySpinnerAdapter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeVmLevel1Observable((android.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Level1>) object, fieldId);
            case 1:
                return onChangeVmLevel2Observable((android.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Level2>) object, fieldId);
            case 2:
                return onChangeVmUnitListObservable((android.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Unit>>) object, fieldId);
            case 3:
                return onChangeVmDepartmentObservable((android.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Department>) object, fieldId);
            case 4:
                return onChangeVmCostCenterListObservable((android.databinding.ObservableField<java.util.List<java.lang.String>>) object, fieldId);
            case 5:
                return onChangeVmLevel2ListObservable((android.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Level2>>) object, fieldId);
            case 6:
                return onChangeVmCostCenterObservable((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7:
                return onChangeVmCompanyObservable((android.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Company>) object, fieldId);
            case 8:
                return onChangeVmCompanyListObservable((android.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Company>>) object, fieldId);
            case 9:
                return onChangeVmUnitObservable((android.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Unit>) object, fieldId);
            case 10:
                return onChangeVmLevel1ListObservable((android.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Level1>>) object, fieldId);
            case 11:
                return onChangeVmDepartmentListObservable((android.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Department>>) object, fieldId);
        }
        return false;
    }

    /**
     * Sets bit 0x1 only for a whole-value change (BR._all), which is how an ObservableField
     * reports a new value; any other field id is ignored and no rebind is requested. The handlers
     * below differ only in the bit, 1 << local id. For example, id 6 (cost center) sets 0x40.
     */
    private boolean onChangeVmLevel1Observable(android.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Level1> VmLevel1Observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmLevel2Observable(android.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Level2> VmLevel2Observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmUnitListObservable(android.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Unit>> VmUnitListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmDepartmentObservable(android.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Department> VmDepartmentObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmCostCenterListObservable(android.databinding.ObservableField<java.util.List<java.lang.String>> VmCostCenterListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmLevel2ListObservable(android.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Level2>> VmLevel2ListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmCostCenterObservable(android.databinding.ObservableField<java.lang.String> VmCostCenterObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmCompanyObservable(android.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Company> VmCompanyObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmCompanyListObservable(android.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Company>> VmCompanyListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmUnitObservable(android.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Unit> VmUnitObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmLevel1ListObservable(android.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Level1>> VmLevel1ListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 11 gives the highest field bit, 0x800. The next id's bit, 0x1000, is already taken by the
     * vm variable.
     */
    private boolean onChangeVmDepartmentListObservable(android.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Department>> VmDepartmentListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every read below starts at null, 0 or false, and that default is what the views receive
        // when vm or one of its observables is null.
        ObservableField<Level1> vmLevel1Observable = null;
        Level1 vmLevel1ObservableGet = null;
        ObservableField<Level2> vmLevel2Observable = null;
        Level2 vmLevel2ObservableGet = null;
        ObservableField<List<Unit>> vmUnitListObservable = null;
        List<Unit> vmUnitListObservableGet = null;
        int vmListSectionVisibilityVmUnitListObservableGet = 0;
        ObservableField<Department> vmDepartmentObservable = null;
        Department vmDepartmentObservableGet = null;
        ObservableField<List<String>> vmCostCenterListObservable = null;
        List<String> vmCostCenterListObservableGet = null;
        int vmListSectionVisibilityVmCostCenterListObservableGet = 0;
        ObservableField<List<Level2>> vmLevel2ListObservable = null;
        List<Level2> vmLevel2ListObservableGet = null;
        int vmListSectionVisibilityVmLevel2ListObservableGet = 0;
        ObservableField<String> vmCostCenterObservable = null;
        String vmCostCenterObservableGet = null;
        ObservableField<Company> vmCompanyObservable = null;
        Company vmCompanyObservableGet = null;
        ObservableField<List<Company>> vmCompanyListObservable = null;
        List<Company> vmCompanyListObservableGet = null;
        int vmCompanySectionVisibilityVmCompanyListObservableGet = 0;
        ObservableField<Unit> vmUnitObservable = null;
        Unit vmUnitObservableGet = null;
        ObservableField<List<Level1>> vmLevel1ListObservable = null;
        List<Level1> vmLevel1ListObservableGet = null;
        int vmListSectionVisibilityVmLevel1ListObservableGet = 0;
        ObservableField<List<Department>> vmDepartmentListObservable = null;
        List<Department> vmDepartmentListObservableGet = null;
        int vmListSectionVisibilityVmDepartmentListObservableGet = 0;
        java.util.List<java.lang.String> vmExtra2ListString = null;
        java.util.List<java.lang.String> vmExtra1ListString = null;
        java.lang.String vmExtra2 = null;
        java.lang.String vmExtra1 = null;
        boolean vmShowExtra1 = false;
        boolean vmShowExtra2 = false;
        boolean vmExtra1ListEmpty = false;
        boolean vmExtra2ListEmpty = false;
        boolean vmExtra1ListNotEmpty = false;
        boolean vmExtra2ListNotEmpty = false;
        int vmExtra1EditTextVisibility = 0;
        int vmExtra1LayoutViewGONEViewVISIBLE = 0;
        int vmExtra1ListEmptyVmExtra1ListViewGONEViewVISIBLE = 0;
        int vmExtra2ListEmptyVmExtra2EditTextViewVISIBLEViewGONE = 0;
        int vmShowExtra2ViewVISIBLEViewGONE = 0;
        int vmExtra2ListViewGONEViewVISIBLE = 0;
        // Reads mVm once, so the whole pass works against one view model even if setVm runs
        // meanwhile.
        br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;

        // 0x5fff covers the twelve field bits, the vm bit and the full-rebind bit. If none is set,
        // every read is skipped and only the listener block can still run.
        if ((dirtyFlags & 0x5fffL) != 0) {

            // Each field mask is its own bit plus 0x5000 (vm and full rebind). For example, 0x5001
            // for level1 means a new level1 value, a new view model or invalidateAll all take this
            // branch.
            if ((dirtyFlags & 0x5001L) != 0) {

                    if (vm != null) {
                        // read vm.level1Observable
                        vmLevel1Observable = vm.level1Observable;
                    }
                    // Re-registering with whatever object vm now holds moves the listener to a
                    // replaced ObservableField; a null here ends the registration for id 0.
                    updateRegistration(0, vmLevel1Observable);


                    if (vmLevel1Observable != null) {
                        // read vm.level1Observable.get()
                        vmLevel1ObservableGet = vmLevel1Observable.get();
                    }
            }
            // Example: only level2Observable changed, so the flags are 0x2. 0x2 & 0x5fff and 0x2 &
            // 0x5002 are non-zero but 0x2 & 0x5001 is zero, so only this read runs and only
            // level2Spinner's selection is updated later.
            if ((dirtyFlags & 0x5002L) != 0) {

                    if (vm != null) {
                        // read vm.level2Observable
                        vmLevel2Observable = vm.level2Observable;
                    }
                    updateRegistration(1, vmLevel2Observable);


                    if (vmLevel2Observable != null) {
                        // read vm.level2Observable.get()
                        vmLevel2ObservableGet = vmLevel2Observable.get();
                    }
            }
            if ((dirtyFlags & 0x5004L) != 0) {

                    if (vm != null) {
                        // read vm.unitListObservable
                        vmUnitListObservable = vm.unitListObservable;
                    }
                    updateRegistration(2, vmUnitListObservable);


                    if (vmUnitListObservable != null) {
                        // read vm.unitListObservable.get()
                        vmUnitListObservableGet = vmUnitListObservable.get();
                    }


                    // The unit section's visibility is computed by the view model from the list
                    // just read, so it is recomputed exactly when the list is.
                    if (vm != null) {
                        // read vm.listSectionVisibility(vm.unitListObservable.get())
                        vmListSectionVisibilityVmUnitListObservableGet = vm.listSectionVisibility(vmUnitListObservableGet);
                    }
            }
            if ((dirtyFlags & 0x5008L) != 0) {

                    if (vm != null) {
                        // read vm.departmentObservable
                        vmDepartmentObservable = vm.departmentObservable;
                    }
                    updateRegistration(3, vmDepartmentObservable);


                    if (vmDepartmentObservable != null) {
                        // read vm.departmentObservable.get()
                        vmDepartmentObservableGet = vmDepartmentObservable.get();
                    }
            }
            if ((dirtyFlags & 0x5010L) != 0) {

                    if (vm != null) {
                        // read vm.costCenterListObservable
                        vmCostCenterListObservable = vm.costCenterListObservable;
                    }
                    updateRegistration(4, vmCostCenterListObservable);


                    if (vmCostCenterListObservable != null) {
                        // read vm.costCenterListObservable.get()
                        vmCostCenterListObservableGet = vmCostCenterListObservable.get();
                    }


                    if (vm != null) {
                        // read vm.listSectionVisibility(vm.costCenterListObservable.get())
                        vmListSectionVisibilityVmCostCenterListObservableGet = vm.listSectionVisibility(vmCostCenterListObservableGet);
                    }
            }
            if ((dirtyFlags & 0x5020L) != 0) {

                    if (vm != null) {
                        // read vm.level2ListObservable
                        vmLevel2ListObservable = vm.level2ListObservable;
                    }
                    updateRegistration(5, vmLevel2ListObservable);


                    if (vmLevel2ListObservable != null) {
                        // read vm.level2ListObservable.get()
                        vmLevel2ListObservableGet = vmLevel2ListObservable.get();
                    }


                    if (vm != null) {
                        // read vm.listSectionVisibility(vm.level2ListObservable.get())
                        vmListSectionVisibilityVmLevel2ListObservableGet = vm.listSectionVisibility(vmLevel2ListObservableGet);
                    }
            }
            if ((dirtyFlags & 0x5040L) != 0) {

                    if (vm != null) {
                        // read vm.costCenterObservable
                        vmCostCenterObservable = vm.costCenterObservable;
                    }
                    updateRegistration(6, vmCostCenterObservable);


                    if (vmCostCenterObservable != null) {
                        // read vm.costCenterObservable.get()
                        vmCostCenterObservableGet = vmCostCenterObservable.get();
                    }
            }
            // A new selected company also re-derives both extra fields, because their text, option
            // lists and visibility are all read from that Company.
            if ((dirtyFlags & 0x5080L) != 0) {

                    if (vm != null) {
                        // read vm.companyObservable
                        vmCompanyObservable = vm.companyObservable;
                    }
                    updateRegistration(7, vmCompanyObservable);


                    if (vmCompanyObservable != null) {
                        // read vm.companyObservable.get()
                        vmCompanyObservableGet = vmCompanyObservable.get();
                    }


                // With no company, every extra value keeps its default: the show flags stay false,
                // so both extra layouts end up GONE.
                if (vmCompanyObservableGet != null) {
                    // read vm.companyObservable.get().Extra2
                    vmExtra2 = vmCompanyObservableGet.getExtra2();
                    // read vm.companyObservable.get().Extra2List
                    vmExtra2ListString = vmCompanyObservableGet.getExtra2List();
                    // read vm.companyObservable.get().isShowExtra1()
                    vmShowExtra1 = vmCompanyObservableGet.isShowExtra1();
                    // read vm.companyObservable.get().Extra1
                    vmExtra1 = vmCompanyObservableGet.getExtra1();
                    // read vm.companyObservable.get().Extra1List
                    vmExtra1ListString = vmCompanyObservableGet.getExtra1List();
                    // read vm.companyObservable.get().isShowExtra2()
                    vmShowExtra2 = vmCompanyObservableGet.isShowExtra2();
                }
                    // These high bits record which branch applies, but only on the local copy;
                    // mDirtyFlags was already cleared, so they last for this pass alone.
                    if((dirtyFlags & 0x5080L) != 0) {
                        if(vmShowExtra1) {
                                dirtyFlags |= 0x10000L;
                        }
                        else {
                                dirtyFlags |= 0x8000L;
                        }
                    }
                    if((dirtyFlags & 0x5080L) != 0) {
                        if(vmShowExtra2) {
                                dirtyFlags |= 0x1000000L;
                        }
                        else {
                                dirtyFlags |= 0x800000L;
                        }
                    }


                // read LangUtil.isNullOrEmpty(vm.companyObservable.get().Extra2List)
                vmExtra2ListEmpty = LangUtil.isNullOrEmpty(vmExtra2ListString);

                    // read vm.companyObservable.get().isShowExtra1() ? View.VISIBLE : View.GONE
                    vmExtra1LayoutViewGONEViewVISIBLE = ((vmShowExtra1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                // read LangUtil.isNullOrEmpty(vm.companyObservable.get().Extra1List)
                vmExtra1ListEmpty = LangUtil.isNullOrEmpty(vmExtra1ListString);

                    // read vm.companyObservable.get().isShowExtra2() ? View.VISIBLE : View.GONE
                    vmShowExtra2ViewVISIBLEViewGONE = (vmShowExtra2) ? (android.view.View.VISIBLE) : (android.view.View.GONE);

                // When LangUtil.isNullOrEmpty reports an extra list as empty, that extra's
                // EditText is shown; otherwise its Spinner is. Both visibilities come from one
                // flag and its negation, so exactly one of each pair is VISIBLE.
                if((dirtyFlags & 0x5080L) != 0) {
                    if(vmExtra2ListEmpty) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
                    if((dirtyFlags & 0x5080L) != 0) {
                        if(vmExtra1ListEmpty) {
                                dirtyFlags |= 0x100000L;
                        }
                        else {
                                dirtyFlags |= 0x80000L;
                        }
                    }


                    // read LangUtil.isNullOrEmpty(vm.companyObservable.get().Extra2List) ? View.VISIBLE : View.GONE
                    vmExtra2ListEmptyVmExtra2EditTextViewVISIBLEViewGONE = ((vmExtra2ListEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read !LangUtil.isNullOrEmpty(vm.companyObservable.get().Extra2List)
                    vmExtra2ListNotEmpty = !vmExtra2ListEmpty;

                    // read LangUtil.isNullOrEmpty(vm.companyObservable.get().Extra1List) ? View.VISIBLE : View.GONE
                    vmExtra1EditTextVisibility = ((vmExtra1ListEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read !LangUtil.isNullOrEmpty(vm.companyObservable.get().Extra1List)
                    vmExtra1ListNotEmpty = !vmExtra1ListEmpty;

                    if((dirtyFlags & 0x5080L) != 0) {
                        if(vmExtra2ListNotEmpty) {
                                dirtyFlags |= 0x4000000L;
                        }
                        else {
                                dirtyFlags |= 0x2000000L;
                        }
                    }
                    if((dirtyFlags & 0x5080L) != 0) {
                        if(vmExtra1ListNotEmpty) {
                                dirtyFlags |= 0x400000L;
                        }
                        else {
                                dirtyFlags |= 0x200000L;
                        }
                    }


                    // read !LangUtil.isNullOrEmpty(vm.companyObservable.get().Extra2List) ? View.VISIBLE : View.GONE
                    vmExtra2ListViewGONEViewVISIBLE = ((vmExtra2ListNotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read !LangUtil.isNullOrEmpty(vm.companyObservable.get().Extra1List) ? View.VISIBLE : View.GONE
                    vmExtra1ListEmptyVmExtra1ListViewGONEViewVISIBLE = ((vmExtra1ListNotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

            }
            // Company section visibility comes from the view model's companySectionVisibility for
            // the list just read, not from the list's size directly.
            if ((dirtyFlags & 0x5100L) != 0) {

                    if (vm != null) {
                        // read vm.companyListObservable
                        vmCompanyListObservable = vm.companyListObservable;
                    }
                    updateRegistration(8, vmCompanyListObservable);


                    if (vmCompanyListObservable != null) {
                        // read vm.companyListObservable.get()
                        vmCompanyListObservableGet = vmCompanyListObservable.get();
                    }


                    if (vm != null) {
                        // read vm.companySectionVisibility(vm.companyListObservable.get())
                        vmCompanySectionVisibilityVmCompanyListObservableGet = vm.companySectionVisibility(vmCompanyListObservableGet);
                    }
            }
            // The unit selection has its own bit, 0x200, separate from the unit list's 0x4. A new
            // selection therefore leaves the unit options and the section visibility untouched.
            if ((dirtyFlags & 0x5200L) != 0) {

                    if (vm != null) {
                        // read vm.unitObservable
                        vmUnitObservable = vm.unitObservable;
                    }
                    updateRegistration(9, vmUnitObservable);


                    if (vmUnitObservable != null) {
                        // read vm.unitObservable.get()
                        vmUnitObservableGet = vmUnitObservable.get();
                    }
            }
            if ((dirtyFlags & 0x5400L) != 0) {

                    if (vm != null) {
                        // read vm.level1ListObservable
                        vmLevel1ListObservable = vm.level1ListObservable;
                    }
                    updateRegistration(10, vmLevel1ListObservable);


                    if (vmLevel1ListObservable != null) {
                        // read vm.level1ListObservable.get()
                        vmLevel1ListObservableGet = vmLevel1ListObservable.get();
                    }


                    if (vm != null) {
                        // read vm.listSectionVisibility(vm.level1ListObservable.get())
                        vmListSectionVisibilityVmLevel1ListObservableGet = vm.listSectionVisibility(vmLevel1ListObservableGet);
                    }
            }
            if ((dirtyFlags & 0x5800L) != 0) {

                    if (vm != null) {
                        // read vm.departmentListObservable
                        vmDepartmentListObservable = vm.departmentListObservable;
                    }
                    updateRegistration(11, vmDepartmentListObservable);


                    if (vmDepartmentListObservable != null) {
                        // read vm.departmentListObservable.get()
                        vmDepartmentListObservableGet = vmDepartmentListObservable.get();
                    }


                    if (vm != null) {
                        // read vm.listSectionVisibility(vm.departmentListObservable.get())
                        vmListSectionVisibilityVmDepartmentListObservableGet = vm.listSectionVisibility(vmDepartmentListObservableGet);
                    }
            }
        }
        // View updates use the same masks as the reads. For each spinner, the option list is
        // applied before the selection, so the selection goes to a spinner already holding the
        // current options.
        if ((dirtyFlags & 0x5100L) != 0) {

            this.companyLayout.setVisibility(vmCompanySectionVisibilityVmCompanyListObservableGet);
            SpinnerOptionBinding.setspinnerOptionList(this.companySpinner, vmCompanyListObservableGet);
        }
        // extra1Layout and extra2Layout follow the company's show flags, while the EditText and
        // Spinner inside each follow the list. A hidden layout therefore hides both children
        // whatever the list holds.
        if ((dirtyFlags & 0x5080L) != 0) {

            SpinnerOptionBinding.setspinnerOption(this.companySpinner, vmCompanyObservableGet);
            this.extra1EditText.setVisibility(vmExtra1EditTextVisibility);
            this.extra1Layout.setVisibility(vmExtra1LayoutViewGONEViewVISIBLE);
            this.extra1Spinner.setVisibility(vmExtra1ListEmptyVmExtra1ListViewGONEViewVISIBLE);
            SpinnerOptionBinding.setspinnerOptionList(this.extra1Spinner, vmExtra1ListString);
            // Sets the text view to the company's Extra1 string, or to null when no company is
            // selected.
            TextViewBindingAdapter.setText(this.extra1TextView, vmExtra1);
            this.extra2EditText.setVisibility(vmExtra2ListEmptyVmExtra2EditTextViewVISIBLEViewGONE);
            this.extra2Layout.setVisibility(vmShowExtra2ViewVISIBLEViewGONE);
            this.extra2Spinner.setVisibility(vmExtra2ListViewGONEViewVISIBLE);
            SpinnerOptionBinding.setspinnerOptionList(this.extra2Spinner, vmExtra2ListString);
            TextViewBindingAdapter.setText(this.extra2TextView, vmExtra2);
        }
        // item-selected listeners are attached only on a full rebind
        if ((dirtyFlags & 0x4000L) != 0) {

            // Listeners are not re-attached when setVm runs, and they need not be, because each
            // callback looks up mVm when it fires. The null arguments leave nothing-selected and
            // inverse binding unhandled.
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.companySpinner, mCallback1, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.costCenterSpinner, mCallback6, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.departmentSpinner, mCallback5, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.level1Spinner, mCallback2, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.level2Spinner, mCallback3, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.unitSpinner, mCallback4, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
        }
        if ((dirtyFlags & 0x5010L) != 0) {

            this.costCenterLayout.setVisibility(vmListSectionVisibilityVmCostCenterListObservableGet);
            SpinnerOptionBinding.setspinnerOptionList(this.costCenterSpinner, vmCostCenterListObservableGet);
        }
        // The cost center selection has its own mask, 0x5040, so a new value updates only the
        // spinner's selection and not its options or section.
        if ((dirtyFlags & 0x5040L) != 0) {

            SpinnerOptionBinding.setspinnerOption(this.costCenterSpinner, vmCostCenterObservableGet);
        }
        if ((dirtyFlags & 0x5800L) != 0) {

            this.departmentLayout.setVisibility(vmListSectionVisibilityVmDepartmentListObservableGet);
            SpinnerOptionBinding.setspinnerOptionList(this.departmentSpinner, vmDepartmentListObservableGet);
        }
        if ((dirtyFlags & 0x5008L) != 0) {

            SpinnerOptionBinding.setspinnerOption(this.departmentSpinner, vmDepartmentObservableGet);
        }
        if ((dirtyFlags & 0x5400L) != 0) {

            this.level1Layout.setVisibility(vmListSectionVisibilityVmLevel1ListObservableGet);
            SpinnerOptionBinding.setspinnerOptionList(this.level1Spinner, vmLevel1ListObservableGet);
        }
        if ((dirtyFlags & 0x5001L) != 0) {

            SpinnerOptionBinding.setspinnerOption(this.level1Spinner, vmLevel1ObservableGet);
        }
        if ((dirtyFlags & 0x5020L) != 0) {

            this.level2Layout.setVisibility(vmListSectionVisibilityVmLevel2ListObservableGet);
            SpinnerOptionBinding.setspinnerOptionList(this.level2Spinner, vmLevel2ListObservableGet);
        }
        if ((dirtyFlags & 0x5002L) != 0) {

            SpinnerOptionBinding.setspinnerOption(this.level2Spinner, vmLevel2ObservableGet);
        }
        if ((dirtyFlags & 0x5004L) != 0) {

            this.unitLayout.setVisibility(vmListSectionVisibilityVmUnitListObservableGet);
            SpinnerOptionBinding.setspinnerOptionList(this.unitSpinner, vmUnitListObservableGet);
        }
        if ((dirtyFlags & 0x5200L) != 0) {

            SpinnerOptionBinding.setspinnerOption(this.unitSpinner, vmUnitObservableGet);
        }
    }

    /**
     * Dispatches on the source id fixed when the callback was built and passes the four
     * AdapterView arguments through unchanged. An id outside 1 to 6 matches no case and does
     * nothing.
     */
    @Override
    public final void _internalCallbackOnItemSelected(int sourceId, android.widget.AdapterView callbackArg_0, android.view.View callbackArg_1, int callbackArg_2, long callbackArg_3) {
        switch (sourceId) {
            // Source 2 comes from level1Spinner.
            case 2: {
                // localize variables for thread safety
                boolean vmJavaLangObjectNull = false;
                br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;



                // With no view model set, the selection is dropped.
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.level1OnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3);
                }
                break;
            }
            // Source 1 comes from companySpinner.
            case 1: {
                // localize variables for thread safety
                boolean vmJavaLangObjectNull = false;
                br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.companyOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3);
                }
                break;
            }
            // Source 6 comes from costCenterSpinner.
            case 6: {
                // localize variables for thread safety
                boolean vmJavaLangObjectNull = false;
                br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.costCenterOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3);
                }
                break;
            }
            // Source 5 comes from departmentSpinner.
            case 5: {
                // localize variables for thread safety
                boolean vmJavaLangObjectNull = false;
                br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.departmentOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3);
                }
                break;
            }
            // Source 3 comes from level2Spinner.
            case 3: {
                // localize variables for thread safety
                boolean vmJavaLangObjectNull = false;
                br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.level2OnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3);
                }
                break;
            }
            // Source 4 comes from unitSpinner.
            case 4: {
                // localize variables for thread safety
                boolean vmJavaLangObjectNull = false;
                br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.unitOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3);
                }
                break;
            }
        }
    }
}
