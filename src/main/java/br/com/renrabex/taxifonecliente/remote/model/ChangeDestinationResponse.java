package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta da troca de destino da corrida.
 */
@Root(strict = false)
public class ChangeDestinationResponse {

    @Element(name = "status", required = false)
    private String status;

    @Element(name = "error", required = false)
    private String error;

    @Element(name = "msg", required = false)
    private String msg;

    public boolean isStatusSuccess() {
        return "1".equals(status);
    }

    public String getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }
}
