/*
 * Turns Google geocoding web service JSON into android.location.Address objects. The three public
 * lookups only build a query string (address text, coordinates or place id) and hand it to
 * doRequest. doRequest adds the base URL, a fixed pt-BR language and the key when one is set, and
 * counts the call in the application-wide State counters. It then fetches the reply and maps each
 * result through createAddress. A reply whose status is not OK is reported to the taxi server when
 * the stored configuration asks for it.
 */
package br.com.renrabex.taxifonecliente.service;

import android.location.Address;
import android.text.TextUtils;
import android.util.Log;

import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google's geocoding web service: by text, by coordinates and by place id. Any failure gives an
 * empty list; minResults is not sent, the service decides how many results come back.
 */
public class GoogleWebTaxifoneGeocoder extends TaxifoneGeocoder {

    private static final String TAG = GoogleWebTaxifoneGeocoder.class.getSimpleName();

    /**
     * May be null; requests then go without a key and are counted as key-less calls.
     */
    private final String key;

    public GoogleWebTaxifoneGeocoder(String key, LatLng currentLatLng) {
        super(currentLatLng);
        this.key = key;
    }

    @Override
    public List<Address> findFromLocationName(String name, int minResults) {
        return doRequest("address=" + StringUtils.urlEncode(name));
    }

    @Override
    public List<Address> findFromLocation(Double lat, Double lng) {
        // Double.toString on the boxed arguments unboxes them, so a null lat or lng throws
        // NullPointerException before any request; for example -23.5 and -46.6 give
        // latlng=-23.5,-46.6.
        return doRequest("latlng=" + Double.toString(lat) + "," + Double.toString(lng));
    }

    /**
     * Never null: when nothing is found the Address is empty, with empty premises.
     */
    @Override
    public Address findFromPlaceId(String placeId) {
        List<Address> addresses = doRequest("place_id=" + StringUtils.urlEncode(placeId));
        if (addresses.isEmpty()) {
            Address address = new Address(Locale.getDefault());
            address.setPremises("");
            return address;
        }
        return addresses.get(0);
    }

    private List<Address> doRequest(String query) {
        List<Address> addresses = new ArrayList<>();
        String url = GooglePlaceService.getApiUrl() + "geocode/json?language=pt-BR&" + query;
        // The counter grows before the request is made, so calls that later fail still count.
        if (key != null) {
            url += "&key=" + key;
            TaxifoneClientApplication.State.geocodeWithKeyCalls++;
        } else {
            TaxifoneClientApplication.State.geocodeWithoutKeyCalls++;
        }

        // The regex replaces the key value up to the next '&', so the key itself does not appear
        // in the log.
        Log.d(TAG, "chamando serviço geocode; url: " + url.replaceAll("key=[^&]*", "key=***"));

        try {
            HttpRequest get = HttpRequest.get(url);
            // Any HTTP code other than 200 returns the empty list without reporting a service
            // error.
            if (!get.ok()) {
                return addresses;
            }

            JSONObject json = new JSONObject(get.body());
            String status = json.getString("status");

            // Statuses such as ZERO_RESULTS also land here, so an address with no match is
            // reported as a service error when reporting is on.
            if (!status.equals("OK")) {
                if (Preferences.getConfigResponse().isReportServiceError()) {
                    TaxifoneServiceClientFactory.create().serviceError("google_geocode", key, status, null);
                }
                return addresses;
            }

            JSONArray results = json.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                addresses.add(createAddress(results.getJSONObject(i)));
            }
        } catch (Exception e) {
            // Network errors and missing JSON keys (createAddress uses getters that throw) end up
            // here and are only logged.
            Log.e(TAG, "erro inesperado", e);
        }

        return addresses;
    }

    /**
     * The city is the level-2 area, else the locality. featureName is only set for places such as
     * an airport, so plain street addresses keep it empty.
     */
    private Address createAddress(JSONObject result) throws Exception {
        Address address = new Address(Locale.getDefault());

        JSONArray components = result.getJSONArray("address_components");
        for (int i = 0; i < components.length(); i++) {
            JSONObject component = components.getJSONObject(i);
            String name = component.getString("long_name");
            String types = component.getJSONArray("types").toString();

            // Matches against the types array printed as JSON text; the quotes stop, for example,
            // "locality" from matching inside "sublocality". The first matching branch wins for
            // each component, so one typed both administrative_area_level_2 and locality only sets
            // subAdminArea.
            if (types.contains("\"street_number\"")) {
                address.setSubThoroughfare(name);
            } else if (types.contains("\"route\"")) {
                address.setThoroughfare(name);
            } else if (types.contains("\"sublocality")) {
                address.setSubLocality(name);
            } else if (types.contains("\"administrative_area_level_2\"")) {
                address.setSubAdminArea(name);
            } else if (types.contains("\"locality\"")) {
                address.setLocality(name);
            } else if (types.contains("\"administrative_area_level_1\"")) {
                address.setAdminArea(name);
            } else if (types.contains("\"country\"")) {
                address.setCountryName(name);
                address.setCountryCode(component.getString("short_name"));
            } else if (types.contains("\"postal_code\"")) {
                address.setPostalCode(name);
            } else if (types.contains("\"establishment\"") || types.contains("\"point_of_interest\"")) {
                address.setFeatureName(name);
            }
        }
        // Falls back to the locality when no level-2 area came; if neither came, subAdminArea
        // stays null.
        if (address.getSubAdminArea() == null) {
            address.setSubAdminArea(address.getLocality());
        }

        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
        address.setLatitude(location.getDouble("lat"));
        address.setLongitude(location.getDouble("lng"));

        // The result's own types are joined with commas into premises, e.g. "street_address" or
        // "airport,establishment,point_of_interest"; findFromPlaceId's empty premises mark a
        // lookup with no result.
        JSONArray types = result.getJSONArray("types");
        List<String> premises = new ArrayList<>();
        for (int i = 0; i < types.length(); i++) {
            premises.add(types.getString(i));
        }
        address.setPremises(TextUtils.join(",", premises));
        if (result.has("formatted_address")) {
            address.setAddressLine(0, result.getString("formatted_address"));
        }

        return address;
    }
}
