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

    public GenericResponse() {
    }

    public boolean isStatusSuccess() {
        return "1".equals(status);
    }
}
