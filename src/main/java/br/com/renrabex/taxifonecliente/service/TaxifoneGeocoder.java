/*
 * Looks up addresses by name, by coordinates or by place id, with the concrete lookups left to
 * subclasses. Every create overload ends in a GoogleWebTaxifoneGeocoder built from a key and an
 * optional current position. The base class adds joining of address parts and ordering of results
 * by distance from currentLatLng.
 */
package br.com.renrabex.taxifonecliente.service;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TaxifoneGeocoder {

    protected LatLng currentLatLng;

    public static TaxifoneGeocoder create(Context context) {
        return create(null, context);
    }

    public static TaxifoneGeocoder create( LatLng currentLatLng, Context context) {
        // The stored config must be present; the Google geocode key is preferred over the map key.
        ConfigResponse config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
        if(config.getGeocodeKeyGoogle() != null) {
            return create(config.getMapType(), config.getGeocodeKeyGoogle(), currentLatLng, context);
        }else{
            return create(config.getMapType(), config.getMapKey(), currentLatLng, context);
        }
    }

    public static TaxifoneGeocoder create(String key, LatLng currentLatLng, Context context) {
        return create(null, key, currentLatLng, context);
    }

    public static TaxifoneGeocoder create(String mapType, String key, LatLng currentLatLng, Context context) {
        // mapType is not used, so every caller gets the Google web geocoder.
        return new GoogleWebTaxifoneGeocoder( key, currentLatLng);
    }

    public TaxifoneGeocoder(LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;
    }

    public abstract List<Address> findFromLocationName(String name, int minResults);

    /**
     * Null parts are dropped, so ("Rua A", null, "Centro") is searched as "Rua A, Centro".
     */
    public List<Address> findFromLocationComponents(int minResults, String... components) {
        List<String> valids = new ArrayList<String>();
        for (String o : components) {
            if (o != null) {
                valids.add(o);
            }
        }
        String name = TextUtils.join(", ", valids);
        return this.findFromLocationName(name, minResults);
    }

    public abstract List<Address> findFromLocation(Double lat, Double lng);

    public abstract Address findFromPlaceId(String placeId);

    /**
     * Sorts in place, so the subclass must return a mutable list; without a current position the
     * order is left as it is.
     */
    public List<Address> findFromLocationNameAndSort(String destination, int minResults) {
        List<Address> addresses = this.findFromLocationName(destination, minResults);
        sort(addresses);
        return addresses;
    }

    private void sort(List<Address> addresses) {
        if (currentLatLng == null) {
            return;
        }
        final Location currentLocation = new Location("l0");
        currentLocation.setLatitude(currentLatLng.latitude);
        currentLocation.setLongitude(currentLatLng.longitude);

        // Orders results nearest first by straight-line distance from the current position.
        Collections.sort(addresses, new Comparator<Address>() {
            @Override
            public int compare(Address a1, Address a2) {
                Location l1 = new Location("l1");
                l1.setLatitude(a1.getLatitude());
                l1.setLongitude(a1.getLongitude());

                Float d1 = l1.distanceTo(currentLocation);

                Location l2 = new Location("l2");
                l2.setLatitude(a2.getLatitude());
                l2.setLongitude(a2.getLongitude());

                Float d2 = l2.distanceTo(currentLocation);

                return d1.compareTo(d2);
            }
        });
    }
}
