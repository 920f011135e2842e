/*
 * Maps the common status/email/error XML reply and serves as base for replies that add fields;
 * unknown elements are ignored and missing ones stay null.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta simples do servidor, com o status da operação.
 */
@Root(strict = false)
public class GenericResponse {

    @Element(name = "status", required = false)
    private String status;

    @Element(name = "email", required = false)
    private String email;

    @Element(name = "error", required = false)
    private String error;

    public GenericResponse() {
    }

    public String getStatus() {
        return status;
    }

    /**
     * Only the exact text "1" counts as success; null, empty or any other status gives false.
     */
    public boolean isStatusSuccess() {
        return "1".equals(status);
    }

    public String getEmail() {
        return email;
    }

    public String getError() {
        return error;
    }
}
