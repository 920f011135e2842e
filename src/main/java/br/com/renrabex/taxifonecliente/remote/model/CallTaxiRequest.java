/*
 * Gathers the choices of a taxi order through setters: passenger, pickup, destination, payment,
 * company cost allocation, car options and card. getParams then flattens them into the server's
 * key names, starting from the base version and language map. All setters must run before
 * getParams is called. Fields that were never set are sent as null, 0 or false, and the date is
 * the one exception. setOrigin fills every pickup field, including the coordinates, from an
 * Android Address in one step.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import android.location.Address;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Requisição de chamada de táxi, montada ao longo das telas de pedido.
 */
public class CallTaxiRequest extends AndroidRequest {

    private int seq;
    private String email, password, re, cpf, name, mobile;
    private String address, addressNumber, reference, district, city, state;
    /**
     * Primitive doubles, so a request whose origin was never set sends latlng as "0.0,0.0".
     */
    private double latitude, longitude;
    private String destination, destinationLatLng;
    private String requestType;
    private String payment, numeroBoleto, senhaEticket;
    /**
     * Only companyId is sent, under "companyid". getParams never adds companyName, which is kept
     * here only for callers that read it back.
     */
    private String companyId, companyName;
    private String level1Id, level2Id, centroCustoUnidadeId, centroCustoDepartamentoId, centroCusto;
    private String extra1, extra2;
    private String promoCode;
    /**
     * Boxed on purpose: an unchosen discount, distance or time goes into the map as null, while
     * the primitive flags below always send true or false.
     */
    private Boolean discount;
    private Double routeDistanceInKm;
    private Integer routeTimeInMinutes;
    /**
     * getParams does not send valorBandeiradaResponse or creditCardOption, which is declared
     * below. Both travel only with this object.
     */
    private ValorBandeiradaResponse valorBandeiradaResponse;
    private Double estimatedValue;
    private Date date;
    /**
     * Defaults to 1, so an order that never calls setPassangers sends passengers=1. Note that the
     * key is spelled "passengers".
     */
    private int passangers = 1;
    private int volumes;
    private boolean accessibility, airConditioner, taxiOpcional, taxiEspecial;
    private String carType, driverLanguage;
    private String creditCardOption;
    private CreditCardValues creditCard;
    private boolean paypalPlus;
    private String paypalBillingAgreementId, paypalUserCpf;
    private String answer;

    public CallTaxiRequest() {
    }

    @Override
    public Map<String, Object> getParams() {
        // super.getParams supplies a new map that already holds version and language, and every
        // entry below is added to it.
        Map<String, Object> params = super.getParams();
        params.put("seq", seq);
        params.put("email", email);
        params.put("password", password);
        params.put("re", re);
        params.put("cpf", cpf);
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("address", address);
        // The key "number" carries addressNumber, which setOrigin takes from the Address's
        // subThoroughfare.
        params.put("number", addressNumber);
        params.put("reference", reference);
        params.put("district", district);
        params.put("city", city);
        params.put("state", state);
        // Joined with Double's string form: -23.5 and -46.6 give "-23.5,-46.6". Values whose
        // magnitude is below 0.001 come out in exponent form, for example 1.0E-4.
        params.put("latlng", latitude + "," + longitude);
        params.put("destination", destination);
        params.put("destination_latlng", destinationLatLng);
        params.put("request_type", requestType);
        params.put("payment", payment);
        params.put("numero_boleto", numeroBoleto);
        params.put("senha_eticket", senhaEticket);
        params.put("companyid", companyId);
        // The cost-allocation ids go under the server's Portuguese keys: nivel1_id, nivel2_id,
        // unidade_id and departamento_id.
        params.put("nivel1_id", level1Id);
        params.put("nivel2_id", level2Id);
        params.put("unidade_id", centroCustoUnidadeId);
        params.put("departamento_id", centroCustoDepartamentoId);
        params.put("centro_custo", centroCusto);
        params.put("extra1", extra1);
        params.put("extra2", extra2);
        params.put("promo_code", promoCode);
        params.put("discount", discount);
        params.put("distance", routeDistanceInKm);
        params.put("time", routeTimeInMinutes);
        params.put("estimated_value", estimatedValue);
        // Unlike every other field, an unset date leaves its key out of the map altogether. A set
        // date is written in the same yyyyMMddHHmm form that AgendaItem reads, using the device's
        // default time zone.
        if (date != null) {
            params.put("date", new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(date));
        }
        params.put("passengers", passangers);
        params.put("volumes", volumes);
        params.put("accessibility", accessibility);
        params.put("arcondicionado", airConditioner);
        params.put("taxi_opcional", taxiOpcional);
        params.put("taxi_especial", taxiEspecial);
        params.put("car_type", carType);
        params.put("driver_language", driverLanguage);
        // The six ccard_ entries are added only when a card is set, and all of them are added
        // together. Their values are read from the card at this moment.
        if (creditCard != null) {
            params.put("ccard_alias", creditCard.getAlias());
            params.put("ccard_network", creditCard.getNetwork());
            params.put("ccard_holder", creditCard.getHolderName());
            params.put("ccard_number", creditCard.getNumber());
            params.put("ccard_expiration", creditCard.getExpirationDate());
            params.put("ccard_cvv", creditCard.getSecurityCode());
        }
        // paypal_plus is always sent as a boolean, while the agreement id and CPF go in as null
        // when they were never set.
        params.put("paypal_plus", paypalPlus);
        params.put("paypal_billing_agreement_id", paypalBillingAgreementId);
        params.put("paypal_user_cpf", paypalUserCpf);
        params.put("answer", answer);
        return params;
    }

    /**
     * Overwrites all pickup fields at once: thoroughfare becomes address, subThoroughfare the
     * number, featureName the reference, subLocality the district, subAdminArea rather than
     * locality the city, and adminArea the state. Set a custom reference after this call, or it is
     * replaced. getLatitude and getLongitude throw IllegalStateException when the Address has no
     * coordinates.
     */
    public void setOrigin(Address origin) {
        address = origin.getThoroughfare();
        addressNumber = origin.getSubThoroughfare();
        reference = origin.getFeatureName();
        district = origin.getSubLocality();
        city = origin.getSubAdminArea();
        state = origin.getAdminArea();
        latitude = origin.getLatitude();
        longitude = origin.getLongitude();
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDestinationLatLng(String destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getNumeroBoleto() {
        return numeroBoleto;
    }

    public void setNumeroBoleto(String numeroBoleto) {
        this.numeroBoleto = numeroBoleto;
    }

    public String getSenhaEticket() {
        return senhaEticket;
    }

    public void setSenhaEticket(String senhaEticket) {
        this.senhaEticket = senhaEticket;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setLevel1Id(String level1Id) {
        this.level1Id = level1Id;
    }

    public void setLevel2Id(String level2Id) {
        this.level2Id = level2Id;
    }

    public void setCentroCustoUnidadeId(String centroCustoUnidadeId) {
        this.centroCustoUnidadeId = centroCustoUnidadeId;
    }

    public void setCentroCustoDepartamentoId(String centroCustoDepartamentoId) {
        this.centroCustoDepartamentoId = centroCustoDepartamentoId;
    }

    public String getCentroCusto() {
        return centroCusto;
    }

    public void setCentroCusto(String centroCusto) {
        this.centroCusto = centroCusto;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public Boolean getDiscount() {
        return discount;
    }

    public void setDiscount(Boolean discount) {
        this.discount = discount;
    }

    public Double getRouteDistanceInKm() {
        return routeDistanceInKm;
    }

    public void setRouteDistanceInKm(Double routeDistanceInKm) {
        this.routeDistanceInKm = routeDistanceInKm;
    }

    public Integer getRouteTimeInMinutes() {
        return routeTimeInMinutes;
    }

    public void setRouteTimeInMinutes(Integer routeTimeInMinutes) {
        this.routeTimeInMinutes = routeTimeInMinutes;
    }

    public ValorBandeiradaResponse getValorBandeiradaResponse() {
        return valorBandeiradaResponse;
    }

    public void setValorBandeiradaResponse(ValorBandeiradaResponse valorBandeiradaResponse) {
        this.valorBandeiradaResponse = valorBandeiradaResponse;
    }

    public void setEstimatedValue(Double estimatedValue) {
        this.estimatedValue = estimatedValue;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Only the Date reference is stored. It is formatted when getParams runs, so the value it
     * holds at that moment is the one sent.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public int getPassangers() {
        return passangers;
    }

    public void setPassangers(int passangers) {
        this.passangers = passangers;
    }

    public int getVolumes() {
        return volumes;
    }

    public void setVolumes(int volumes) {
        this.volumes = volumes;
    }

    public boolean isAccessibility() {
        return accessibility;
    }

    public void setAccessibility(boolean accessibility) {
        this.accessibility = accessibility;
    }

    public boolean isAirConditioner() {
        return airConditioner;
    }

    public void setAirConditioner(boolean airConditioner) {
        this.airConditioner = airConditioner;
    }

    public boolean isTaxiOpcional() {
        return taxiOpcional;
    }

    public void setTaxiOpcional(boolean taxiOpcional) {
        this.taxiOpcional = taxiOpcional;
    }

    public boolean isTaxiEspecial() {
        return taxiEspecial;
    }

    public void setTaxiEspecial(boolean taxiEspecial) {
        this.taxiEspecial = taxiEspecial;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getDriverLanguage() {
        return driverLanguage;
    }

    public void setDriverLanguage(String driverLanguage) {
        this.driverLanguage = driverLanguage;
    }

    public String getCreditCardOption() {
        return creditCardOption;
    }

    public void setCreditCardOption(String creditCardOption) {
        this.creditCardOption = creditCardOption;
    }

    public CreditCardValues getCreditCard() {
        return creditCard;
    }

    /**
     * The card is kept by reference, so changes made to it before getParams are what the server
     * receives.
     */
    public void setCreditCard(CreditCardValues creditCard) {
        this.creditCard = creditCard;
    }

    public void setPaypalPlus(boolean paypalPlus) {
        this.paypalPlus = paypalPlus;
    }

    public void setPaypalBillingAgreementId(String paypalBillingAgreementId) {
        this.paypalBillingAgreementId = paypalBillingAgreementId;
    }

    public void setPaypalUserCpf(String paypalUserCpf) {
        this.paypalUserCpf = paypalUserCpf;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
