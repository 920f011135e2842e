/*
 * Base for request objects: it holds the version and language and starts the parameter map, which
 * subclasses extend by calling super.getParams and adding their own keys.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base das requisições ao servidor; carrega versão e idioma do aplicativo.
 */
public abstract class AndroidRequest implements Serializable {

    private String version;
    private String language;

    /**
     * Each call builds a new HashMap, so changing one returned map does not affect the next one.
     * Values that were never set are put in as null.
     */
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("version", version);
        params.put("language", language);
        return params;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
