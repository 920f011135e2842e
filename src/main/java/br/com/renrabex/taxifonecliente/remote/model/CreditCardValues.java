/*
 * Mutable card record with six string fields, all of which take part in equality and the hash
 * code. values packs the fields in a fixed order, and equals and hashCode both work on that array
 * through Arrays, so the two stay consistent. CallTaxiRequest reads each field into its own ccard_
 * parameter.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Cartão de crédito salvo no aparelho.
 */
public class CreditCardValues implements Serializable {

    private String alias;
    private String network;
    private String holderName;
    private String number;
    private String expirationDate;
    private String securityCode;

    public CreditCardValues() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Arrays.equals compares element by element and treats two nulls as equal, so two cards
        // with all fields null are equal. The getClass check keeps subclasses unequal.
        return Arrays.equals(values(), ((CreditCardValues) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    /**
     * A setter changes the hash code, so a card must not be changed while it is a key in a
     * hash-based collection.
     */
    private Object[] values() {
        return new Object[] { alias, network, holderName, number, expirationDate, securityCode };
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
