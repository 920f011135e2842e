/*
 * Holds this app's custom permission name as a string constant.
 */
package br.com.renrabex.taxifonecliente.vaidetaxi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.renrabex.taxifonecliente.vaidetaxi.permission.C2D_MESSAGE";
    }
}
