/*
 * Maps the XML reply of login or signup into string fields, with no parsing or validation. strict
 * = false ignores unrecognised elements, and any missing element leaves its field null. Three
 * checks turn raw codes into booleans; the rest are plain getters, and only the remembered-cards
 * field can be changed after parsing.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta do login ou cadastro do usuário.
 */
@Root(strict = false)
public class LoginResponse {

    @Element(name = "status", required = false)
    private String status;

    @Element(name = "error", required = false)
    private String error;

    @Element(name = "pin", required = false)
    private String pin;

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "email", required = false)
    private String email;

    @Element(name = "gender", required = false)
    private String gender;

    @Element(name = "cpf", required = false)
    private String cpf;

    @Element(name = "mobile", required = false)
    private String mobile;

    @Element(name = "companyid", required = false)
    private String companyid;

    @Element(name = "re", required = false)
    private String re;

    @Element(name = "account_type", required = false)
    private String accountType;

    @Element(name = "empresas", required = false)
    private String empresas;

    @Element(name = "paypal_plus_balance", required = false)
    private String paypalPlusBalance;

    @Element(name = "paypal_plus_remcard", required = false)
    private String paypalPlusRememberedCards;

    public boolean isStatusSuccess() {
        return "1".equals(status);
    }

    /**
     * Status "4" is not a success: isStatusSuccess() returns false for it, so telling this case
     * apart from a plain failure takes this check.
     */
    public boolean isStatusPinNotValidated() {
        return "4".equals(status);
    }

    /**
     * Exact, case-sensitive match on "corporate"; null or "Corporate" gives false.
     */
    public boolean isAccountTypeCorporate() {
        return "corporate".equals(accountType);
    }

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getPin() {
        return pin;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getCpf() {
        return cpf;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCompanyid() {
        return companyid;
    }

    public String getRe() {
        return re;
    }

    public String getEmpresas() {
        return empresas;
    }

    public String getPaypalPlusBalance() {
        return paypalPlusBalance;
    }

    public String getPaypalPlusRememberedCards() {
        return paypalPlusRememberedCards;
    }

    /**
     * The only setter, letting the parsed value of paypal_plus_remcard be replaced after the reply
     * is read.
     */
    public void setPaypalPlusRememberedCards(String paypalPlusRememberedCards) {
        this.paypalPlusRememberedCards = paypalPlusRememberedCards;
    }
}
