/*
 * Builds the parameters for the corporate registry check: the base version and language plus
 * companyid and re. Each of these is put in as null when its setter was never called.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

/**
 * Requisição de verificação do cadastro corporativo.
 */
public class CheckCorporateRegistryRequest extends AndroidRequest {

    private String companyid;
    private String re;

    public CheckCorporateRegistryRequest() {
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        params.put("companyid", companyid);
        params.put("re", re);
        return params;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public void setRe(String re) {
        this.re = re;
    }
}
