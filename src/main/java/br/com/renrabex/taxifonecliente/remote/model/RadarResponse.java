package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta do radar com os táxis próximos e o tempo estimado de chegada.
 */
@Root(strict = false)
public class RadarResponse {

    @Element(name = "carlist", required = false)
    private String carlist;

    @Element(name = "eta", required = false)
    private String eta;

    public String getCarlist() {
        return carlist;
    }

    public String getEta() {
        return eta;
    }
}
