package br.com.renrabex.taxifonecliente.remote.util;

/**
 * Guarda um valor que pode ser alterado dentro de classes anônimas e lambdas.
 */
public class ValueWrapper<T> {

    public T val;

    public ValueWrapper(T val) {
        this.val = val;
    }
}
