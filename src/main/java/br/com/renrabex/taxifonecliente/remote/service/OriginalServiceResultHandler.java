package br.com.renrabex.taxifonecliente.remote.service;

/**
 * Recebe o resultado de uma chamada assíncrona ao servidor.
 */
public interface OriginalServiceResultHandler {

    void onSucess(Object result);

    void onFailure(String message);
}
