/*
 * Carries the identifiers for an authentication check and turns them into request parameters;
 * getParams starts from the map the parent request's getParams returns and adds this class's keys
 * to it, so both sets of parameters come back in one map.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

/**
 * Classe que representar a requisição de validação de autenticação
 *
 */
public class CheckAuthRequest extends AndroidRequest {

    private String companyId;
    private String re;
    private String mobile;
    private String facebookId;

    public CheckAuthRequest() {
    }

    public CheckAuthRequest(String companyId, String re, String mobile, String facebookId) {
        this.companyId = companyId;
        this.re = re;
        this.mobile = mobile;
        this.facebookId = facebookId;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        params.put("companyId", companyId);
        params.put("re", re);
        params.put("mobile", mobile);

        // companyId, re and mobile are put even when null, but fcbkid is added only for a
        // non-null, non-empty id, so a facebookId of "" sends no key at all.
        if (facebookId != null && !facebookId.isEmpty()) {
            params.put("fcbkid", facebookId);
        }

        return params;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
}
