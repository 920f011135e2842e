/*
 * Maps an authentication check reply from XML with Simple XML; strict = false skips elements not
 * declared here, and every element is optional, so an absent one leaves its field null.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta de validação de autenticação
 *
 */
@Root(strict = false)
public class CheckAuthResponse {

    @Element(name = "email", required = false)
    private String email;

    @Element(required = false)
    private String error;

    @Element(name = "password_status", required = false)
    private String passwordStatus;

    /**
     * True only when password_status is exactly "1" and email is non-null and non-empty; "1" with
     * an empty email still yields false.
     */
    public boolean isAuthDataOk() {
        return passwordStatus != null
                && passwordStatus.equals("1") // Status OK
                && email != null
                && email.length() != 0;
    }

    public String getPasswordStatus() {
        return passwordStatus;
    }

    public void setPasswordStatus(String passwordStatus) {
        this.passwordStatus = passwordStatus;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
