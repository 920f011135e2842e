/*
 * Resolves the administrative details of an address picked from the Foursquare result list and
 * returns it as the activity result. The fragment starts this task with the chosen Address. In the
 * background it reverse-geocodes that address's coordinates near the fragment's baseLatLng. On
 * success it copies the sub-locality, sub-admin area, admin area and postal code from the first
 * match onto the chosen address, then validates it.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.widget.Toast;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;

import java.util.List;

class AddressDetailsAsyncTask extends ProgressDialogAsyncTask<Address> {

    final AddressPlaceSearchFragment fragment;
    final Address selectedAddress;

    AddressDetailsAsyncTask(AddressPlaceSearchFragment fragment, Activity progressActivity,
                            String progressMessage, Address selectedAddress) {
        super(progressActivity, progressMessage);
        this.fragment = fragment;
        this.selectedAddress = selectedAddress;
    }

    @Override
    protected Address doInBackground() {
        List<Address> addressList = TaxifoneGeocoder.create(fragment.baseLatLng, fragment.getActivity())
                .findFromLocation(selectedAddress.getLatitude(), selectedAddress.getLongitude());
        // Only the first geocoder match is used. In onSuccess its fields are merged into
        // selectedAddress rather than replacing it, so the chosen address keeps its own name and
        // coordinates.
        return addressList.get(0);
    }

    @Override
    protected void onSuccess(Address address) {
        selectedAddress.setSubLocality(address.getSubLocality());
        selectedAddress.setSubAdminArea(address.getSubAdminArea());
        selectedAddress.setAdminArea(address.getAdminArea());
        selectedAddress.setPostalCode(address.getPostalCode());
        // An address that fails validation leaves the search screen open and shows a toast. A
        // valid one goes back as EXTRA_OUT_ADDRESS with RESULT_OK, and the hosting activity
        // closes.
        if (!AddressService.isOriginOrDestinationValid(selectedAddress)) {
            Toast.makeText(fragment.getContext(), R.string.address_details_error, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, selectedAddress);
            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
            fragment.getActivity().finish();
        }
    }

    @Override
    protected void onError() {
        Toast.makeText(activity, "Não foi possível obter endereço.", Toast.LENGTH_SHORT).show();
    }

}
