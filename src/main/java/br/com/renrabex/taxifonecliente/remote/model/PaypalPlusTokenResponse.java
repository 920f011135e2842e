package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta com o token de acesso do Paypal Plus.
 */
@Root(strict = false)
public class PaypalPlusTokenResponse {

    @Element(name = "token", required = false)
    private String token;

    public String getToken() {
        return token;
    }
}
