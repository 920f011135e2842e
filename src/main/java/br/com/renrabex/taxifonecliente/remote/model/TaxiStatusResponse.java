/*
 * Maps the server's XML reply about a ride into string fields with Simple XML: strict = false
 * skips undeclared elements and every element is optional, so any missing value stays null. Two
 * codes sit side by side, status, read by isStatusAuthenticationError, and rideStatus, which this
 * class returns as text without comparing it to the RIDE_STATUS_ constants. The coordinate getters
 * hand each stored latitude and longitude pair of strings to Coordinate.createFrom, so no numeric
 * conversion is done in this class.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Response from server with the status of a ride.
 *
 */
@Root(strict = false)
public class TaxiStatusResponse {

    /**
     * Exact upper-case texts; String.equals is case-sensitive, so a value of "aberta" would not
     * match RIDE_STATUS_OPEN.
     */
    public static final String RIDE_STATUS_OPEN = "ABERTA";
    public static final String RIDE_STATUS_FORWARDED = "ENCAMINHADA";
    public static final String RIDE_STATUS_CANCELED = "CANCELADA";
    public static final String RIDE_STATUS_STARTED = "INICIADA";
    public static final String RIDE_STATUS_FINISHED = "CONCLUIDA";
    public static final String RIDE_STATUS_RATE = "AVALIAR";
    public static final String RIDE_STATUS_CLOSE = "FECHAR";

    /**
     * status and ride_status are separate elements; only status is interpreted in this class.
     */
    @Element(name = "status", required = false)
    private String status;

    @Element(name = "obs", required = false)
    private String obs;

    @Element(name = "prefix", required = false)
    private String prefix;

    @Element(name = "phone", required = false)
    private String phone;

    @Element(name = "coop", required = false)
    private String coop;

    @Element(name = "model", required = false)
    private String model;

    /**
     * Latitudes and longitudes stay as the text received; the Coordinate getters below read them
     * in pairs at call time.
     */
    @Element(name = "lat_passenger", required = false)
    private String latPassenger;

    @Element(name = "lng_passenger", required = false)
    private String lngPassenger;

    @Element(name = "lat_taxi", required = false)
    private String latTaxi;

    @Element(name = "lng_taxi", required = false)
    private String lngTaxi;

    /**
     * code is read from the code element as text and not interpreted here.
     */
    @Element(name = "code", required = false)
    private String code;

    @Element(name = "company_id", required = false)
    private String companyId;

    /**
     * Free text as sent; the RIDE_STATUS_ constants above list the values named in this class, but
     * nothing here enforces them.
     */
    @Element(name = "ride_status", required = false)
    private String rideStatus;

    @Element(name = "phone_motorista", required = false)
    private String phoneMotorista;

    @Element(name = "nome_motorista", required = false)
    private String nomeMotorista;

    @Element(name = "phone_cooperativa", required = false)
    private String phoneCooperativa;

    /**
     * The element name Msg_client starts with a capital M; XML names are case-sensitive, so a
     * msg_client element would not bind and the field would stay null.
     */
    @Element(name = "Msg_client", required = false)
    private String msgClient;

    @Element(name = "nome_cooperativa", required = false)
    private String nomeCooperativa;

    @Element(name = "title", required = false)
    private String title;

    /**
     * destination text is separate from the lat_destination and lng_destination pair used by
     * getDestinationCoordinate.
     */
    @Element(name = "destination", required = false)
    private String destination;

    @Element(name = "lat_destination", required = false)
    private String latDestination;

    @Element(name = "lng_destination", required = false)
    private String lngDestination;

    /**
     * The field is named priceGross but binds to the price_gross element through the name
     * attribute, so renaming the field keeps the binding. Prices stay as the text the server sent,
     * unlike the Double fares in ValorBandeiradaResponse.
     */
    @Element(name = "price_gross", required = false)
    private String priceGross;

    /**
     * priceDiscount and priceTotal are kept as text like priceGross; nothing here checks that the
     * total equals gross minus discount.
     */
    @Element(name = "price_discount", required = false)
    private String priceDiscount;

    @Element(name = "price_total", required = false)
    private String priceTotal;

    /**
     * Only the exact text "9" matches; null, " 9" or "09" all give false, and no other status code
     * is interpreted here.
     */
    public boolean isStatusAuthenticationError() {
        return status != null
                && status.equals("9"); // Erro de autenticação
    }

    /**
     * Each call reads the current latPassenger and lngPassenger, so a value changed by a setter
     * shows up on the next call; null or malformed text is passed on for createFrom to handle.
     */
    public Coordinate getPassengerCoordinate() {
        return Coordinate.createFrom(latPassenger, lngPassenger);
    }

    /**
     * Same pairing as getPassengerCoordinate, using the lat_taxi and lng_taxi text.
     */
    public Coordinate getTaxiCoordinate() {
        return Coordinate.createFrom(latTaxi, lngTaxi);
    }

    /**
     * Pair from lat_destination and lng_destination; both are optional, so a reply without them
     * passes nulls.
     */
    public Coordinate getDestinationCoordinate() {
        return Coordinate.createFrom(latDestination, lngDestination);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCoop() {
        return coop;
    }

    public void setCoop(String coop) {
        this.coop = coop;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getLatPassenger() {
        return latPassenger;
    }

    public void setLatPassenger(String latPassenger) {
        this.latPassenger = latPassenger;
    }

    public String getLngPassenger() {
        return lngPassenger;
    }

    public void setLngPassenger(String lngPassenger) {
        this.lngPassenger = lngPassenger;
    }

    public String getLatTaxi() {
        return latTaxi;
    }

    public void setLatTaxi(String latTaxi) {
        this.latTaxi = latTaxi;
    }

    public String getLngTaxi() {
        return lngTaxi;
    }

    public void setLngTaxi(String lngTaxi) {
        this.lngTaxi = lngTaxi;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRideStatus() {
        return rideStatus;
    }

    public void setRideStatus(String rideStatus) {
        this.rideStatus = rideStatus;
    }

    public String getPhoneMotorista() {
        return phoneMotorista;
    }

    public void setPhoneMotorista(String phoneMotorista) {
        this.phoneMotorista = phoneMotorista;
    }

    public String getNomeMotorista() {
        return nomeMotorista;
    }

    public void setNomeMotorista(String nomeMotorista) {
        this.nomeMotorista = nomeMotorista;
    }

    public String getPhoneCooperativa() {
        return phoneCooperativa;
    }

    public void setPhoneCooperativa(String phoneCooperativa) {
        this.phoneCooperativa = phoneCooperativa;
    }

    public String getMsgClient() {
        return msgClient;
    }

    public void setMsgClient(String msgClient) {
        this.msgClient = msgClient;
    }

    public String getNomeCooperativa() {
        return nomeCooperativa;
    }

    public void setNomeCooperativa(String nomeCooperativa) {
        this.nomeCooperativa = nomeCooperativa;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getLatDestination() {
        return latDestination;
    }

    public void setLatDestination(String latDestination) {
        this.latDestination = latDestination;
    }

    public String getLngDestination() {
        return lngDestination;
    }

    public void setLngDestination(String lngDestination) {
        this.lngDestination = lngDestination;
    }

    /**
     * Price getters return the raw text, null when the element was absent; this class does no
     * conversion to a number.
     */
    public String getPriceGross() {
        return priceGross;
    }

    public void setPriceGross(String priceGross) {
        this.priceGross = priceGross;
    }

    public String getPriceDiscount() {
        return priceDiscount;
    }

    public void setPriceDiscount(String priceDiscount) {
        this.priceDiscount = priceDiscount;
    }

    public String getPriceTotal() {
        return priceTotal;
    }

    public void setPriceTotal(String priceTotal) {
        this.priceTotal = priceTotal;
    }

    /**
     * companyId maps the company_id element, declared with the other fields above.
     */
    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}
