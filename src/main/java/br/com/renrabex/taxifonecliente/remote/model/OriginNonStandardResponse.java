/*
 * Adds the special conditions of a chosen origin (message, discount, fixed price and ride cost
 * descriptions) to the status, email and error fields inherited from GenericResponse, so
 * isStatusSuccess() applies here too.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta com as condições especiais da origem escolhida.
 */
@Root(strict = false)
public class OriginNonStandardResponse extends GenericResponse {

    @Element(name = "msg", required = false)
    private String msg;

    /**
     * The discount fields and fixed_price stay as server text; no number parsing happens here, and
     * a missing element leaves null.
     */
    @Element(name = "desconto", required = false)
    private String desconto;

    @Element(name = "desconto_msg", required = false)
    private String descontoMsg;

    @Element(name = "desconto_valor", required = false)
    private String descontoValor;

    @Element(name = "fixed_price", required = false)
    private String fixedPrice;

    /**
     * Separate cost descriptions for private and company rides, read from two elements.
     */
    @Element(name = "ride_cost_descr_particular", required = false)
    private String rideCostDescrParticular;

    @Element(name = "ride_cost_descr_company", required = false)
    private String rideCostDescrCompany;

    public String getMsg() {
        return msg;
    }

    public String getDesconto() {
        return desconto;
    }

    public String getDescontoMsg() {
        return descontoMsg;
    }

    public String getDescontoValor() {
        return descontoValor;
    }

    public String getFixedPrice() {
        return fixedPrice;
    }

    public String getRideCostDescrParticular() {
        return rideCostDescrParticular;
    }

    public String getRideCostDescrCompany() {
        return rideCostDescrCompany;
    }
}
