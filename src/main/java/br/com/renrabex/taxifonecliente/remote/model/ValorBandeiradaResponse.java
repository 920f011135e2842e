/*
 * Maps a reply holding a status code, an erro text, a temCadastro flag and six optional Double
 * values parsed by Simple XML, which skips undeclared elements. Implementing Serializable lets an
 * instance travel through Java serialization as a whole.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ValorBandeiradaResponse implements Serializable {

    /**
     * Only STATUS_FAIL is tested by isErro; a status of "1", null or any other value gives false,
     * so a missing status does not count as an error.
     */
    public static final String STATUS_SUCCESS = "1";
    public static final String STATUS_FAIL = "2";

    @Element(required = false)
    private String status;

    /**
     * erro is kept as text and is independent of isErro, which reads status only.
     */
    @Element(required = false)
    private String erro;

    @Element(name = "tem_cadastro", required = false)
    private String temCadastro;

    /**
     * Declared as Double so an absent element leaves null rather than 0.0; unboxing one into a
     * double without a null check throws NullPointerException.
     */
    @Element(name = "valor_bandeirada", required = false)
    private Double valorBandeirada;

    @Element(name = "valor_km_b1", required = false)
    private Double valorKmB1;

    @Element(name = "valor_km_b2", required = false)
    private Double valorKmB2;

    /**
     * The three Moto values mirror the three above under separate element names, each equally
     * optional.
     */
    @Element(name = "valor_moto_bandeirada", required = false)
    private Double valorMotoBandeirada;

    @Element(name = "valor_moto_km_b1", required = false)
    private Double valorMotoKmB1;

    @Element(name = "valor_moto_km_b2", required = false)
    private Double valorMotoKmB2;

    public boolean isErro() {
        return status != null
                && status.equals(ValorBandeiradaResponse.STATUS_FAIL);
    }

    /**
     * Calls equals on the literal, so a null temCadastro returns false instead of throwing; only
     * exactly "1" counts.
     */
    public boolean temCadastro() {
        return "1".equals(temCadastro);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErro() {
        return erro;
    }

    public void setErro(String erro) {
        this.erro = erro;
    }

    public String getTemCadastro() {
        return temCadastro;
    }

    public void setTemCadastro(String temCadastro) {
        this.temCadastro = temCadastro;
    }

    public Double getValorBandeirada() {
        return valorBandeirada;
    }

    public void setValorBandeirada(Double valorBandeirada) {
        this.valorBandeirada = valorBandeirada;
    }

    public Double getValorKmB1() {
        return valorKmB1;
    }

    public void setValorKmB1(Double valorKmB1) {
        this.valorKmB1 = valorKmB1;
    }

    public Double getValorKmB2() {
        return valorKmB2;
    }

    public void setValorKmB2(Double valorKmB2) {
        this.valorKmB2 = valorKmB2;
    }

    public Double getValorMotoBandeirada() {
        return valorMotoBandeirada;
    }

    public void setValorMotoBandeirada(Double valorMotoBandeirada) {
        this.valorMotoBandeirada = valorMotoBandeirada;
    }

    public Double getValorMotoKmB1() {
        return valorMotoKmB1;
    }

    public void setValorMotoKmB1(Double valorMotoKmB1) {
        this.valorMotoKmB1 = valorMotoKmB1;
    }

    public Double getValorMotoKmB2() {
        return valorMotoKmB2;
    }

    public void setValorMotoKmB2(Double valorMotoKmB2) {
        this.valorMotoKmB2 = valorMotoKmB2;
    }
}
