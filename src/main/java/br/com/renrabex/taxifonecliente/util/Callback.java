/*
 * Single action with no arguments and no result, run through execute().
 */
package br.com.renrabex.taxifonecliente.util;

public interface Callback {

    void execute();
}
