/*
 * Maps the XML reply of the current-status query; strict = false skips unknown elements and each
 * missing element leaves its field null.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta do estado atual do cliente.
 */
@Root(strict = false)
public class CurrentStatusResponse {

    @Element(name = "TemPedidoEmAndamento", required = false)
    private String temPedidoEmAndamento;

    /**
     * Kept as raw text and not parsed here, so turning it into a count is left to the caller.
     */
    @Element(name = "QtdePedidosAgendados", required = false)
    private String qtdePedidosAgendados;

    @Element(name = "Msg_client", required = false)
    private String msgClient;

    public String getTemPedidoEmAndamento() {
        return temPedidoEmAndamento;
    }

    public String getQtdePedidosAgendados() {
        return qtdePedidosAgendados;
    }

    public String getMsgClient() {
        return msgClient;
    }
}
