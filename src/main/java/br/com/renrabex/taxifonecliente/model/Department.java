package br.com.renrabex.taxifonecliente.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A company department (JSON "departamentos").
 */
public class Department {

    private String id;
    @SerializedName("nome")
    private String name;

    /** Its cost centres, when the company nests them here; null when absent. */
    @SerializedName("centrosDeCusto")
    private List<String> costCenters;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getCostCenters() {
        return costCenters;
    }

    @Override
    public String toString() {
        return name;
    }
}
