package br.com.renrabex.taxifonecliente.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A company unit (JSON "unidades").
 */
public class Unit {

    private String id;
    @SerializedName("nome")
    private String name;

    /** Its departments, when the company nests them here; null when absent. */
    @SerializedName("departamentos")
    private List<Department> departmentList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Department> getDepartmentList() {
        return departmentList;
    }

    @Override
    public String toString() {
        return name;
    }
}
