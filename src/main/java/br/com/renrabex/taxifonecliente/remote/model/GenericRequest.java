/*
 * Request whose parameters are free key/value pairs collected with put() and added after the base
 * parameters.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requisição com parâmetros livres, informados por chave e valor.
 */
public class GenericRequest extends AndroidRequest {

    private Map<String, Object> values = new LinkedHashMap<String, Object>();

    public GenericRequest() {
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        // putAll runs after the base parameters, so a key given to put() with a base parameter's
        // name overrides it.
        params.putAll(values);
        return params;
    }
}
