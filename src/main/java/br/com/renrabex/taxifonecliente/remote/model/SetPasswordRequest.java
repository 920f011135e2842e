/*
 * Carries the fields for setting a user's password, filled through setters after the no-argument
 * constructor and put under fixed keys over the base AndroidRequest parameters.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

/**
 * Requisição de definição de senha do usuário.
 */
public class SetPasswordRequest extends AndroidRequest {

    private String companyId;
    private String re;
    private String mobile;
    private String email;
    private String password;

    public SetPasswordRequest() {
    }

    @Override
    public Map<String, Object> getParams() {
        // Every key is put on each call, even when its setter was never called, in which case the
        // value is null.
        Map<String, Object> params = super.getParams();
        params.put("companyid", companyId);
        params.put("re", re);
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("password", password);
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

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
