package br.com.renrabex.taxifonecliente.model;

import com.google.gson.annotations.SerializedName;

/**
 * A first-level entry of a company (JSON "niveis1").
 */
public class Level1 {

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
