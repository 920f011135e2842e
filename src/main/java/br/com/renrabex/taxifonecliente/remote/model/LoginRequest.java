/*
 * Builds the parameter map for a user request whose action string, meant to hold one of the
 * ACTION_ constants, is sent under the action key. Values come from the six-argument constructor
 * and the setters, and getParams writes them into the map returned by the parent request's
 * getParams.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

/**
 * Representa o model de requisicao de login de usuário aguardada pelo servidor
 *
 */
public class LoginRequest extends AndroidRequest {

    private String action; // LoginRequest.ACTION_...
    private String companyid;
    private String re, name, mobile, email, cpf, password, empresasSerializadas, newPassword, facebookUserId, gender;

    /**
     * Values for gender; getParams sends the field as it stands and does not check it against
     * these.
     */
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";

    /**
     * Nothing in this class rejects an action outside these three strings.
     */
    public static final String ACTION_REGISTRY = "registry";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_LOGIN = "login";

    public LoginRequest() {
    }

    /**
     * this() does nothing extra, so cpf, password, gender, newPassword and facebookUserId start
     * null until their setters are called.
     */
    public LoginRequest(String action, String companyid, String re, String name, String mobile, String email) {
        this();
        this.action = action;
        this.companyid = companyid;
        this.re = re;
        this.name = name;
        this.mobile = mobile;
        this.email = email;
    }

    /**
     * Every key from action to password is put unconditionally, so a null field goes in as a null
     * value rather than being left out.
     */
    public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        params.put("action", getAction());
        // The key is spelled companyid here, while CheckAuthRequest uses companyId.
        params.put("companyid", getCompanyid());
        params.put("re", getRe());
        params.put("name", getName());
        params.put("gender", gender);
        params.put("mobile", getMobile());
        params.put("email", getEmail());
        params.put("cpf", getCpf());
        params.put("password", password);

        // new_pswrd and fcbkid appear only for non-null, non-empty values, so setNewPassword("")
        // behaves exactly as if no new password had been set.
        if (newPassword != null && !newPassword.isEmpty()) {
            params.put("new_pswrd", newPassword);
        }

        if (facebookUserId != null && !facebookUserId.isEmpty()) {
            params.put("fcbkid", facebookUserId);
        }

        return params;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmpresasSerializadas() {
        return empresasSerializadas;
    }

    public void setEmpresasSerializadas(String empresasSerializadas) {
        this.empresasSerializadas = empresasSerializadas;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
