/*
 * Builds the parameter map for the client's current-status query. The account identity is set once
 * in the constructor, and usage counters for the map and place services and the customer's
 * position come in through setters. Each value is put under a fixed key on top of the parameters
 * from AndroidRequest.getParams(). The setters have to run before getParams() for their values to
 * be sent.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

/**
 * Requisição do estado atual do cliente (pedido em andamento e pedidos agendados).
 */
public class CurrentStatusRequest extends AndroidRequest {

    private String companyId;
    private String re;
    private String mobile;
    /**
     * The four counters start at 0 and are sent as 0 when their setter is never called.
     */
    private long placeAutocompleteCallCount;
    private long geocodeWithKeyCallCount;
    private long geocodeWithoutKeyCallCount;
    private long foursquareVenuesSearchCallCount;
    /**
     * Boxed so that an unset position stays null; getParams() then puts null under customer_lat
     * and customer_lng rather than 0.
     */
    private Double customerLat;
    private Double customerLng;

    public CurrentStatusRequest(String companyId, String re, String mobile) {
        this.companyId = companyId;
        this.re = re;
        this.mobile = mobile;
    }

    @Override
    public Map<String, Object> getParams() {
        // Entries go into the map returned by the base class, so a key here with the same name as
        // a base parameter replaces its value.
        Map<String, Object> params = super.getParams();
        params.put("companyid", companyId);
        params.put("re", re);
        params.put("mobile", mobile);
        params.put("place_autocomplete_calls", placeAutocompleteCallCount);
        params.put("geocode_with_key_calls", geocodeWithKeyCallCount);
        params.put("geocode_without_key_calls", geocodeWithoutKeyCallCount);
        params.put("foursquare_venues_search_calls", foursquareVenuesSearchCallCount);
        params.put("customer_lat", customerLat);
        params.put("customer_lng", customerLng);
        return params;
    }

    public void setPlaceAutocompleteCallCount(long placeAutocompleteCallCount) {
        this.placeAutocompleteCallCount = placeAutocompleteCallCount;
    }

    public void setGeocodeWithKeyCallCount(long geocodeWithKeyCallCount) {
        this.geocodeWithKeyCallCount = geocodeWithKeyCallCount;
    }

    public void setGeocodeWithoutKeyCallCount(long geocodeWithoutKeyCallCount) {
        this.geocodeWithoutKeyCallCount = geocodeWithoutKeyCallCount;
    }

    public void setFoursquareVenuesSearchCallCount(long foursquareVenuesSearchCallCount) {
        this.foursquareVenuesSearchCallCount = foursquareVenuesSearchCallCount;
    }

    public void setCustomerLat(double customerLat) {
        this.customerLat = customerLat;
    }

    public void setCustomerLng(double customerLng) {
        this.customerLng = customerLng;
    }
}
