/*
 * Holds the corporate registry check reply parsed by Simple XML: a status code plus the name,
 * email and password that come with it. Every element is optional, so missing ones stay null. It
 * implements Serializable, so it can be written with Java serialization.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta da verificação do cadastro corporativo.
 */
@Root(strict = false)
public class CheckCorporateRegistryResponse implements Serializable {

    @Element(name = "status", required = false)
    private String status;

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "email", required = false)
    private String email;

    @Element(name = "password", required = false)
    private String password;

    public CheckCorporateRegistryResponse() {
    }

    /**
     * Only the exact text "1" counts as success. A null status, an empty one or any other code
     * returns false.
     */
    public boolean isStatusSuccess() {
        return "1".equals(status);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
