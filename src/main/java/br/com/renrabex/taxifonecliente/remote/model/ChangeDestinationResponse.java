/*
 * Adds the optional msg element to the fields inherited from GenericResponse. msg stays null when
 * the reply lacks it.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta da troca de destino da corrida.
 */
@Root(strict = false)
public class ChangeDestinationResponse extends GenericResponse {

    @Element(name = "msg", required = false)
    private String msg;

    public String getMsg() {
        return msg;
    }
}
