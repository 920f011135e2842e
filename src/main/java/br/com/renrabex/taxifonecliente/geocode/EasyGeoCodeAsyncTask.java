/*
 * Runs a place-name search off the main thread and reports the outcome to a result handle. The
 * constructor builds a geocoder around the current position. doInBackground retries the search
 * until it yields a non-empty list, then orders that list by distance from the current position.
 * onPreExecute and onPostExecute pass the start, and then the success flag with the list, to the
 * handle on the main thread.
 */
package br.com.renrabex.taxifonecliente.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;

import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EasyGeoCodeAsyncTask extends AsyncTask<String, Void, Boolean> {

    public interface EasyGeoCodeResultHandle {
        void onPreExecute();
        void onPostExecute(Boolean success, List<Address> addressList);
    }

    private static final int RESPONSE_LIMIT = 3;
    private static final int SEARCH_RESULTS = 100;

    private EasyGeoCodeResultHandle handle;
    private List<Address> addressList;
    private LatLng currentLatLng;

    private TaxifoneGeocoder geocoder;

    /**
     * A null context leaves geocoder null, so every attempt fails and the task reports false with
     * a null list.
     */
    public EasyGeoCodeAsyncTask(Context context, EasyGeoCodeResultHandle handle, LatLng currentLatLng) {
        this.handle = handle;
        this.currentLatLng = currentLatLng;
        if (context != null) {
            geocoder = TaxifoneGeocoder.create(currentLatLng, context);
        }
    }

    @Override
    protected void onPreExecute() {
        handle.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        int responseCounter = 0;
        addressList = null;


        // The counter runs from 0 to RESPONSE_LIMIT, which gives at most four attempts; the fourth
        // attempt returns from inside the loop.
        while (addressList == null && responseCounter <= RESPONSE_LIMIT) {

            if (geocoder != null) {
                addressList = geocoder.findFromLocationNameAndSort(params[0], SEARCH_RESULTS);
                // An empty result is treated like no result, so it triggers another attempt.
                if (addressList.isEmpty()) {
                    addressList = null;
                } else {
                    sort(addressList);
                }
            } else {
                addressList = null;
            }

            // The last attempt ends the loop here, a success if it found addresses.
            if (responseCounter == RESPONSE_LIMIT) {
                return addressList != null;
            }
            responseCounter++;
        }

        // Reached only when an attempt before the last produced a non-empty list.
        return true;
    }


    /**
     * Sorts in place, nearest first, by straight-line distance from the current position; when
     * that position is null the list keeps the geocoder's order.
     */
    private void sort(List<Address> addressList) {
        if (currentLatLng == null) {
            return;
        }

        final Location currentLocation = new Location("l0");
        currentLocation.setLatitude(currentLatLng.latitude);
        currentLocation.setLongitude(currentLatLng.longitude);

        Collections.sort(addressList, new Comparator<Address>() {
            @Override
            public int compare(Address lhs, Address rhs) {
                Location lLhs = new Location("l1");
                lLhs.setLatitude(lhs.getLatitude());
                lLhs.setLongitude(lhs.getLongitude());
                Float dLhs = lLhs.distanceTo(currentLocation);

                Location lRhs = new Location("l2");
                lRhs.setLatitude(rhs.getLatitude());
                lRhs.setLongitude(rhs.getLongitude());

                Float dRhs = lRhs.distanceTo(currentLocation);
                return dLhs.compareTo(dRhs);
            }
        });
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handle.onPostExecute(result, addressList);
    }

}
