/*
 * Builds the parameter map for the configuration request by adding companyid, re and mobile to the
 * base version and language entries. Setters that were never called leave their key in the map
 * with a null value.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

/**
 * Requisição das configurações do aplicativo.
 */
public class ConfigRequest extends AndroidRequest {

    private String companyId;
    private String re;
    private String mobile;

    public ConfigRequest() {
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        // The companyId field is sent under the all-lowercase key "companyid".
        params.put("companyid", companyId);
        params.put("re", re);
        params.put("mobile", mobile);
        return params;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
