package br.com.renrabex.taxifonecliente.model;

import java.io.Serializable;

/**
 * PayPal Plus payer data, stored with Gson and passed as an Intent extra.
 */
public class PaypalPlusUserData implements Serializable {

    public String firstName;
    public String lastName;
    public String cpf;
    public String email;
    public String phone;
}
