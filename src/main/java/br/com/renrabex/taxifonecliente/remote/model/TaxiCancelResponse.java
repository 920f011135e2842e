package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Root;

/**
 * Resposta do cancelamento de corrida.
 */
@Root(strict = false)
public class TaxiCancelResponse extends GenericResponse {
}
