/*
 * Reads the taxi order reply with Simple XML. Every element is optional, so absent ones stay null.
 * Callers branch on status and read error, code, obs and question for the details.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta do pedido de táxi.
 */
@Root(strict = false)
public class CallTaxiResponse {

    @Element(name = "status", required = false)
    private String status;

    @Element(name = "error", required = false)
    private String error;

    @Element(name = "code", required = false)
    private String code;

    @Element(name = "obs", required = false)
    private String obs;

    @Element(name = "question", required = false)
    private String question;

    /**
     * A null status yields false instead of throwing. Only the exact text "9" matches.
     */
    public boolean isStatusAuthenticationError() {
        return status != null
                && status.equals("9"); // Erro de autenticação
    }

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getCode() {
        return code;
    }

    public String getObs() {
        return obs;
    }

    public String getQuestion() {
        return question;
    }
}
