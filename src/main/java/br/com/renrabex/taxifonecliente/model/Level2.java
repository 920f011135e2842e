package br.com.renrabex.taxifonecliente.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A second-level entry of a company (JSON "niveis2").
 */
public class Level2 {

    private String id;
    @SerializedName("nome")
    private String name;

    /** Its units, when the company nests them here; null when absent. */
    @SerializedName("unidades")
    private List<Unit> units;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Unit> getUnits() {
        return units;
    }

    @Override
    public String toString() {
        return name;
    }
}
