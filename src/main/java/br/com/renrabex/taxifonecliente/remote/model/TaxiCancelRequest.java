/*
 * Holds what the server needs to cancel a ride: the customer's identity plus the ride code and a
 * reason, set through setters and put under fixed keys over the base parameters.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

/**
 * Requisição de cancelamento de corrida.
 */
public class TaxiCancelRequest extends AndroidRequest {

    private String companyId;
    private String re;
    private String name;
    private String mobile;
    private String code;
    private String reason;

    public TaxiCancelRequest() {
    }

    @Override
    public Map<String, Object> getParams() {
        // Every key is put even when its setter was never called, then with a null value; the
        // reason is sent as given, with no check for empty text.
        Map<String, Object> params = super.getParams();
        params.put("companyid", companyId);
        params.put("re", re);
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("reason", reason);
        return params;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
