/*
 * Holds the identity fields of a status query for the ride in progress, plus an optional message
 * for the driver under msg_driver.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

/**
 * Requisição do status da corrida em andamento.
 */
public class TaxiStatusRequest extends AndroidRequest {

    private String companyId;
    private String name;
    private String re;
    private String mobile;
    private String msgDriver;

    public TaxiStatusRequest() {
    }

    @Override
    public Map<String, Object> getParams() {
        // All five keys are put on each call; an unset msgDriver goes as null, so a status query
        // with no message still sends the key.
        Map<String, Object> params = super.getParams();
        params.put("companyid", companyId);
        params.put("name", name);
        params.put("re", re);
        params.put("mobile", mobile);
        params.put("msg_driver", msgDriver);
        return params;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMsgDriver(String msgDriver) {
        this.msgDriver = msgDriver;
    }
}
