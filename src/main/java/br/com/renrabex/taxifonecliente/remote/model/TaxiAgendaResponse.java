package br.com.renrabex.taxifonecliente.remote.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Resposta com a lista de corridas agendadas ou do histórico.
 */
@Root(strict = false)
public class TaxiAgendaResponse {

    @ElementList(name = "agenda", entry = "taxi", required = false)
    private List<AgendaItem> agendaItems;

    public List<AgendaItem> getAgendaItems() {
        return agendaItems;
    }
}
