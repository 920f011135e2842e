package br.com.renrabex.taxifonecliente.model;

import android.location.Address;

/**
 * Static holder for state passed between screens.
 */
public class ModelLocator {

    public static Address addressModified;

    private ModelLocator() {
    }
}
