/*
 * Holds the identity fields for listing scheduled rides or the ride history; the same four keys
 * are sent in either case, so nothing in this request tells the two lists apart.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

/**
 * Requisição da lista de corridas agendadas ou do histórico de corridas.
 */
public class TaxiAgendaRequest extends AndroidRequest {

    private String companyId;
    private String name;
    private String re;
    private String mobile;

    public TaxiAgendaRequest() {
    }

    @Override
    public Map<String, Object> getParams() {
        // Unset fields are put as null values, and each call puts all four keys.
        Map<String, Object> params = super.getParams();
        params.put("companyid", companyId);
        params.put("name", name);
        params.put("re", re);
        params.put("mobile", mobile);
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
}
