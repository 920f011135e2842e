/*
 * Reverse-geocodes one map position in the background and sets the result as the map's origin. The
 * first geocoder match takes the exact coordinates passed in. Non-empty feature name, street and
 * number from baseAddress override the geocoded ones. The passed activity is used, or the current
 * one if it is null. A valid address goes to setOrigin, while an invalid one produces an error
 * toast.
 */
package br.com.renrabex.taxifonecliente.asyncTask;

import android.app.Activity;
import android.location.Address;
import android.os.AsyncTask;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;
import br.com.renrabex.taxifonecliente.util.ActivityUtils;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.ToastUtil;
import br.com.renrabex.taxifonecliente.view.MapFragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class ReverseGeocodeAndShowAddressTask extends AsyncTask<LatLng, Void, Void> {
    private Activity activity;
    private MapFragment mapFragment;
    private Address baseAddress;

    public ReverseGeocodeAndShowAddressTask(Activity activity, MapFragment mapFragment, Address baseAddress) {
        this.activity = activity;
        this.mapFragment = mapFragment;
        this.baseAddress = baseAddress;
    }

    @Override
    protected Void doInBackground(LatLng... params) {
        // Only the first position passed to execute is used.
        LatLng latLng = params[0];
        TaxifoneGeocoder geocoder = TaxifoneGeocoder.create(null, TaxifoneClientApplication.getContext());
        List<Address> addresses = geocoder.findFromLocation(latLng.latitude, latLng.longitude);

        // With no match nothing is shown and no toast appears.
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }

        Address address = addresses.get(0);
        // The coordinates are overwritten so the origin sits at the requested point rather than
        // wherever the geocoder placed its match.
        address.setLatitude(latLng.latitude);
        address.setLongitude(latLng.longitude);

        if (baseAddress != null) {
            if (!StringUtils.isNullOrEmpty(baseAddress.getFeatureName())) {
                address.setFeatureName(baseAddress.getFeatureName());
            }
            if (!StringUtils.isNullOrEmpty(baseAddress.getThoroughfare())) {
                address.setThoroughfare(baseAddress.getThoroughfare());
            }
            if (!StringUtils.isNullOrEmpty(baseAddress.getSubThoroughfare())) {
                address.setSubThoroughfare(baseAddress.getSubThoroughfare());
            }
        }

        Activity a = activity == null ? ActivityUtils.getCurrentActivity() : activity;
        // Without any activity the result is dropped silently.
        if (a == null) return null;
        if (!AddressService.isOriginOrDestinationValid(address)) {
            ToastUtil.showWithMainThread(a.getString(R.string.address_details_error), a);
        } else {
            // doInBackground runs on a worker thread, so the fragment is updated through
            // runOnUiThread.
            a.runOnUiThread(() -> mapFragment.setOrigin(address));
        }
        return null;
    }
}
