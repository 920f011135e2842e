/*
 * Six card fields with getters only. With no setters or argument constructor, the values reach it
 * through Java deserialization. Its fields match CreditCardValues, the mutable and comparable form
 * that CallTaxiRequest sends.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.io.Serializable;

/**
 * Cartão de crédito no formato antigo, gravado por serialização Java.
 */
public class CreditCard implements Serializable {

    private String alias;
    private String network;
    private String holderName;
    private String number;
    private String expirationDate;
    private String securityCode;

    public String getAlias() {
        return alias;
    }

    public String getNetwork() {
        return network;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getNumber() {
        return number;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
