package br.com.renrabex.taxifonecliente.model;

import com.google.gson.annotations.SerializedName;

/**
 * A company unit (JSON "unidades").
 */
public class Unit {

    private String id;
    @SerializedName("nome")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
