package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Root;

/**
 * Resposta da avaliação de corrida.
 */
@Root(strict = false)
public class RatingResponse extends GenericResponse {
}
