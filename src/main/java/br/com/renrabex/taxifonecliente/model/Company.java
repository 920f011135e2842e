/*
 * Models a company as Gson parses it from JSON, with its level, unit, department, cost-center and
 * extra-field lists. parseCompanies turns a JSON array into a list of companies, and the isShow
 * methods derive display flags from which fields hold data.
 */
package br.com.renrabex.taxifonecliente.model;

import android.support.annotation.Nullable;

import br.com.renrabex.taxifonecliente.util.LangUtil;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe que representa uma empresa.
 */
public class Company {

	/**
	 * Mapped under its own name in JSON, like extra1 and extra2; the annotated fields below use
	 * Portuguese keys such as nome and niveis1.
	 */
	private String id;
	@SerializedName("nome")
	private String name;

	private String extra1;
	private String extra2;

	/**
	 * Lists start empty, and Gson keeps that value when the key is absent. An explicit JSON null
	 * replaces it with null, so readers of these fields must allow for null.
	 */
	@Nullable
	private List<String> extra1List = new ArrayList<>();
	@Nullable
	private List<String> extra2List = new ArrayList<>();

	@SerializedName("niveis1")
	@Nullable
	private List<Level1> level1List = new ArrayList<>();

	@SerializedName("niveis2")
	@Nullable
	private List<Level2> level2List = new ArrayList<>();

    @SerializedName("unidades")
    @Nullable
    private List<Unit> units = new ArrayList<>();

	@SerializedName("departamentos")
	@Nullable
	private List<Department> departmentList = new ArrayList<>();

	@SerializedName("centrosDeCusto")
	@Nullable
	private List<String> costCenters = new ArrayList<>();

	/**
	 * Never returns null for null, empty, "null" or malformed input. All give a new empty list, so
	 * callers can iterate without a check.
	 */
	public static List<Company> parseCompanies(String jsonCompanies) {
		if(jsonCompanies == null) {
			return new ArrayList<>();
		}

		try {
			Type type = new TypeToken<ArrayList<Company>>() {}.getType();
			Gson gson = new GsonBuilder().serializeNulls().create();
			// Gson returns null for an empty or whitespace-only string, and that case falls
			// through to the empty list below.
			List<Company> companies = gson.fromJson(jsonCompanies, type);
			if (companies != null) {
				return companies;
			}
		} catch (Exception e) {
			// invalid JSON yields an empty list
		}

		return new ArrayList<>();
	}

	//----- getters/setters -----
    public boolean isShowExtra1() {
        // Each extra field is shown only when its text is neither null nor empty.
        return !StringUtils.isNullOrEmpty(extra1);
    }

	public boolean isShowExtra2() {
        return !StringUtils.isNullOrEmpty(extra2);
    }

	public boolean isShowUnits() {
		// True only when units is non-null and has at least one element.
		return !LangUtil.isNullOrEmpty(units) && units.size() > 0;
	}

	@Override
	public String toString() {
		// Views that render items through toString show the company name, which is null when no
		// nome key was parsed.
		return name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExtra1() {
		return extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public String getExtra2() {
		return extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	public List<String> getCostCenters() {
		return costCenters;
	}

	public void setCostCenters(List<String> costCenters) {
		this.costCenters = costCenters;
	}

	public List<String> getExtra1List() {
		return extra1List;
	}

	public List<String> getExtra2List() {
		return extra2List;
	}

    /**
     * May return null after a JSON null or after setUnits(null).
     */
    public List<Unit> getUnits() {
        return units;
    }

	public void setExtra1List(@Nullable List<String> extra1List) {
		this.extra1List = extra1List;
	}

	public void setExtra2List(@Nullable List<String> extra2List) {
		this.extra2List = extra2List;
	}

	@Nullable
	public List<Level1> getLevel1List() {
		return level1List;
	}

	public void setLevel1List(@Nullable List<Level1> level1List) {
		this.level1List = level1List;
	}

	@Nullable
	public List<Level2> getLevel2List() {
		return level2List;
	}

	public void setLevel2List(@Nullable List<Level2> level2List) {
		this.level2List = level2List;
	}

	public void setUnits(@Nullable List<Unit> units) {
		this.units = units;
	}

	@Nullable
	public List<Department> getDepartmentList() {
		return departmentList;
	}

	public void setDepartmentList(@Nullable List<Department> departmentList) {
		this.departmentList = departmentList;
	}
}
