package br.com.renrabex.taxifonecliente.remote.model;

/**
 * Linha da tabela de preços por distância, lida em JSON da configuração.
 */
public class PriceTableItem {

    public int km;
    public double b1;
    public double b2;
}
