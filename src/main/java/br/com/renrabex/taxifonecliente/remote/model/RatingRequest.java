/*
 * Collects a ride rating and turns it into request parameters added to the map from the parent
 * request's getParams; the six string fields always produce keys, and wontRateNow produces one
 * only when set.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

/**
 * Classe que representa a requisição feita ao servidor para avaliação de corrida
 *
 */
public class RatingRequest extends AndroidRequest {

	/**
	 * rating is held as text; nothing here checks its range or format.
	 */
	private String companyId, re, mobile, code, rating, obs;

	/**
	 * A Boolean, not boolean, so null can mean unset, which getParams then omits.
	 */
	private Boolean wontRateNow;

	public RatingRequest() {
	}

	public RatingRequest(String companyId, String re, String mobile, String code, String rating, String obs) {
		this.companyId = companyId;
		this.re = re;
		this.mobile = mobile;
		this.code = code;
		this.rating = rating;
		this.obs = obs;
	}

    @Override
	public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
		// Key spelled companyid, as in LoginRequest.
		params.put("companyid", getCompanyId());
		params.put("re", getRe());
		params.put("mobile", getMobile());
		params.put("code", getCode());
		params.put("rating", getRating());
		params.put("obs", getObs());
        // Sent as the text "true" or "false" from toString; a null field adds no wontRateNow key.
        if (wontRateNow != null) {
            params.put("wontRateNow", wontRateNow.toString());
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

    public Boolean getWontRateNow() {
        return wontRateNow;
    }

    public void setWontRateNow(Boolean wontRateNow) {
        this.wontRateNow = wontRateNow;
    }
}
