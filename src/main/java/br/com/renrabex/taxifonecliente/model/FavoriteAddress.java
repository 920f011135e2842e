/*
 * Keeps a named address as plain fields copied from an Android Address so Gson can store it, and
 * rebuilds an Address from them when asked. The constructor copies nine text parts and the
 * coordinates. getAddress builds a fresh Address from those fields each time, so changing the
 * returned object leaves this one unchanged. Two favourites are the same favourite exactly when
 * their names match.
 */
package br.com.renrabex.taxifonecliente.model;

import android.location.Address;

import java.util.Locale;

/**
 * A named address, stored with Gson as plain fields; getAddress builds a new Address each call.
 */
public class FavoriteAddress {

    /**
     * The name is the only field used by equals and hashCode.
     */
    private String name;
    private String addressNumber;
    /**
     * The constructor does not set reference, so it stays null until setReference is called.
     */
    private String reference;

    private String featureName;
    private String thoroughfare;
    private String subThoroughfare;
    private String subLocality;
    private String locality;
    private String subAdminArea;
    private String adminArea;
    private String postalCode;
    private String countryName;
    /**
     * Boxed Doubles, so null marks a coordinate the source Address lacked, instead of storing 0.0.
     */
    private Double latitude;
    private Double longitude;

    public FavoriteAddress(String name, Address address, String number) {
        this.name = name;
        this.addressNumber = number;
        this.featureName = address.getFeatureName();
        this.thoroughfare = address.getThoroughfare();
        this.subThoroughfare = address.getSubThoroughfare();
        this.subLocality = address.getSubLocality();
        this.locality = address.getLocality();
        this.subAdminArea = address.getSubAdminArea();
        this.adminArea = address.getAdminArea();
        this.postalCode = address.getPostalCode();
        this.countryName = address.getCountryName();
        // The hasLatitude and hasLongitude checks are needed because Address.getLatitude and
        // getLongitude throw IllegalStateException when the value was never set.
        if (address.hasLatitude()) {
            this.latitude = address.getLatitude();
        }
        if (address.hasLongitude()) {
            this.longitude = address.getLongitude();
        }
    }

    public String getName() {
        return name;
    }

    public Address getAddress() {
        // The locale is not stored, so the rebuilt address takes the device's current locale. Only
        // the nine copied parts and the coordinates come back; address lines and any other Address
        // data are not kept.
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(featureName);
        address.setThoroughfare(thoroughfare);
        address.setSubThoroughfare(subThoroughfare);
        address.setSubLocality(subLocality);
        address.setLocality(locality);
        address.setSubAdminArea(subAdminArea);
        address.setAdminArea(adminArea);
        address.setPostalCode(postalCode);
        address.setCountryName(countryName);
        // Coordinates are set only when they were stored, so the rebuilt address reports
        // hasLatitude and hasLongitude just as the source did.
        if (latitude != null) {
            address.setLatitude(latitude);
        }
        if (longitude != null) {
            address.setLongitude(longitude);
        }
        return address;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FavoriteAddress that = (FavoriteAddress) o;
        // Two favourites with the same name are equal even if their addresses differ, and two with
        // null names are equal too.
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
