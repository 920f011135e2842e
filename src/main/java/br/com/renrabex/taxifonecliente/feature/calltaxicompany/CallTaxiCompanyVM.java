/*
 * Holds one observable list and one observable selection per level for data binding, and keeps
 * them consistent by cascading. Setting a selection at any level recomputes the next level's list
 * and selects its first entry, all the way down to the cost centre. Spinner callbacks enter the
 * cascade only when the picked item differs by reference from the current selection, so rebinding
 * after a list change does not reset lower levels. A null or empty list gives a null selection,
 * and the levels below then fall back to the company's own lists.
 */
package br.com.renrabex.taxifonecliente.feature.calltaxicompany;

import android.databinding.ObservableField;
import android.view.View;
import android.widget.AdapterView;

import br.com.renrabex.taxifonecliente.model.Company;
import br.com.renrabex.taxifonecliente.model.Department;
import br.com.renrabex.taxifonecliente.model.Level1;
import br.com.renrabex.taxifonecliente.model.Level2;
import br.com.renrabex.taxifonecliente.model.Unit;
import br.com.renrabex.taxifonecliente.util.LangUtil;

import java.util.List;

/**
 * The company choice: each selection narrows the lists below it (company, level 1, level 2, unit, department, cost
 * centre) and selects their first entry. A level's children come from the selected entry when it nests them, otherwise
 * from the company. Selected values are always elements of their lists, since the spinners match them by identity.
 */
public class CallTaxiCompanyVM {

    public final ObservableField<List<Company>> companyListObservable = new ObservableField<>();
    public final ObservableField<Company> companyObservable = new ObservableField<>();
    public final ObservableField<List<Level1>> level1ListObservable = new ObservableField<>();
    public final ObservableField<Level1> level1Observable = new ObservableField<>();
    public final ObservableField<List<Level2>> level2ListObservable = new ObservableField<>();
    public final ObservableField<Level2> level2Observable = new ObservableField<>();
    public final ObservableField<List<Unit>> unitListObservable = new ObservableField<>();
    public final ObservableField<Unit> unitObservable = new ObservableField<>();
    public final ObservableField<List<Department>> departmentListObservable = new ObservableField<>();
    public final ObservableField<Department> departmentObservable = new ObservableField<>();
    public final ObservableField<List<String>> costCenterListObservable = new ObservableField<>();
    public final ObservableField<String> costCenterObservable = new ObservableField<>();

    /**
     * The cascade runs at construction, so every level has its list and first selection before
     * binding. A null or empty company list leaves every list and selection null.
     */
    public CallTaxiCompanyVM(List<Company> companies) {
        companyListObservable.set(companies);
        selectCompany(first(companies));
    }

    /**
     * A row is hidden when its list is null or empty.
     */
    public int listSectionVisibility(List<?> list) {
        return LangUtil.isNullOrEmpty(list) ? View.GONE : View.VISIBLE;
    }

    /** A single company leaves nothing to choose, so its row is hidden. */
    public int companySectionVisibility(List<Company> list) {
        return list != null && list.size() > 1 ? View.VISIBLE : View.GONE;
    }

    public void companyOnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Company company = (Company) parent.getItemAtPosition(position);
        // Reference comparison: picking the current company again does nothing, so the choices
        // below it are kept.
        if (company != companyObservable.get()) {
            selectCompany(company);
        }
    }

    public void level1OnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Level1 level1 = (Level1) parent.getItemAtPosition(position);
        if (level1 != level1Observable.get()) {
            selectLevel1(level1);
        }
    }

    public void level2OnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Level2 level2 = (Level2) parent.getItemAtPosition(position);
        if (level2 != level2Observable.get()) {
            selectLevel2(level2);
        }
    }

    public void unitOnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Unit unit = (Unit) parent.getItemAtPosition(position);
        if (unit != unitObservable.get()) {
            selectUnit(unit);
        }
    }

    public void departmentOnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Department department = (Department) parent.getItemAtPosition(position);
        if (department != departmentObservable.get()) {
            selectDepartment(department);
        }
    }

    public void costCenterOnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Cost centres are the last level, so this only records the choice.
        costCenterObservable.set((String) parent.getItemAtPosition(position));
    }

    private void selectCompany(Company company) {
        companyObservable.set(company);
        // A null company gives no level-1 list. selectLevel1(null) then finds company() null too,
        // so every lower list becomes null.
        List<Level1> level1List = company == null ? null : company.getLevel1List();
        level1ListObservable.set(level1List);
        selectLevel1(first(level1List));
    }

    private void selectLevel1(Level1 level1) {
        level1Observable.set(level1);
        // An empty but non-null list on level 1 is used as it is, not replaced by the company's,
        // so the level-2 row hides and its selection is null. Example: a level 1 with three
        // entries shows those three and selects the first; a level 1 with a null list shows
        // company().getLevel2List().
        List<Level2> level2List = level1 != null && level1.getLevel2List() != null
                ? level1.getLevel2List() : company() == null ? null : company().getLevel2List();
        level2ListObservable.set(level2List);
        selectLevel2(first(level2List));
    }

    private void selectLevel2(Level2 level2) {
        level2Observable.set(level2);
        List<Unit> units = level2 != null && level2.getUnits() != null
                ? level2.getUnits() : company() == null ? null : company().getUnits();
        unitListObservable.set(units);
        selectUnit(first(units));
    }

    private void selectUnit(Unit unit) {
        unitObservable.set(unit);
        List<Department> departments = unit != null && unit.getDepartmentList() != null
                ? unit.getDepartmentList() : company() == null ? null : company().getDepartmentList();
        departmentListObservable.set(departments);
        selectDepartment(first(departments));
    }

    private void selectDepartment(Department department) {
        departmentObservable.set(department);
        List<String> costCenters = department != null && department.getCostCenters() != null
                ? department.getCostCenters() : company() == null ? null : company().getCostCenters();
        costCenterListObservable.set(costCenters);
        // The chain ends here: the first cost centre is selected with no further step.
        costCenterObservable.set(first(costCenters));
    }

    /**
     * Reads the current company selection, so selectCompany must set it before cascading, as it
     * does.
     */
    private Company company() {
        return companyObservable.get();
    }

    /**
     * Null for a null or empty list, which feeds the null case of the next select method.
     */
    private static <T> T first(List<T> list) {
        return LangUtil.isNullOrEmpty(list) ? null : list.get(0);
    }
}
