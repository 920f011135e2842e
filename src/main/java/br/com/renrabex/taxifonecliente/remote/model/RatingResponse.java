package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta da avaliação de corrida.
 */
@Root(strict = false)
public class RatingResponse {

    @Element(name = "status", required = false)
    private String status;

    @Element(name = "error", required = false)
    private String error;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }
}
