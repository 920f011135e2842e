package br.com.renrabex.taxifonecliente.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A first-level entry of a company (JSON "niveis1").
 */
public class Level1 {

    private String id;
    @SerializedName("nome")
    private String name;

    /** Its second-level entries, when the company nests them here; null when absent. */
    @SerializedName("niveis2")
    private List<Level2> level2List;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Level2> getLevel2List() {
        return level2List;
    }

    @Override
    public String toString() {
        return name;
    }
}
