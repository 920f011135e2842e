/*
 * Resolves an autocomplete prediction to a full Address by place id and returns it to the search
 * activity, optionally requiring that a street number was given. The fragment starts this task
 * with the prediction and its list position. The background step looks the place up using the
 * current key from the fragment's config. onSuccess then either returns the address or sends the
 * user back to the text field to add a number.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.widget.Toast;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.service.GooglePlaceService;
import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.google.android.gms.location.places.AutocompletePrediction;

class PlaceDetailsAsyncTask extends ProgressDialogAsyncTask<Address> {

    final AddressPlaceSearchFragment fragment;
    final String placeId;
    final AutocompletePrediction prediction;
    final int position;

    PlaceDetailsAsyncTask(AddressPlaceSearchFragment fragment,
                          Activity progressActivity, String progressMessage,
                          String placeId, AutocompletePrediction prediction, int position) {
        super(progressActivity, progressMessage);
        this.fragment = fragment;
        this.placeId = placeId;
        this.prediction = prediction;
        this.position = position;
    }

    @Override
    protected Address doInBackground() {
        String currentApiKey = GooglePlaceService.getCurrentApiKey(fragment.config.getPlaceAutocompleteKeyList());
        Address address = TaxifoneGeocoder.create(currentApiKey, fragment.baseLatLng, fragment.getActivity())
                .findFromPlaceId(placeId);
        // When the lookup gives no feature name, the prediction's primary text is used instead.
        if (StringUtils.isNullOrEmpty(address.getFeatureName())) {
            address.setFeatureName(prediction.getPrimaryText(null).toString());
        }
        return address;
    }

    @Override
    protected void onSuccess(Address address) {
        // When street numbers are required, the field is set to the clicked row's primary text and
        // split on ", ". "Main St" gives one part, so the user is asked for a number; "Main St,
        // 45" gives a non-empty second part, so the address proceeds. Places whose premises
        // contain "establishment" skip this check.
        if (fragment.config.isMustHaveStreetNumber()) {
            fragment.addressEditText.setText(fragment.mAdapter.getItem(position).getPrimaryText(null).toString());
            String[] addressParts = new String[]{};
            if (fragment.addressEditText.getText().length() > 0) {
                addressParts = fragment.addressEditText.getText().toString().split(", ");
            }
            if (!address.getPremises().contains("establishment") && (addressParts.length == 1 || addressParts[1].isEmpty())) {
                String text = fragment.mAdapter.getItem(position).getPrimaryText(null).toString() + ", ";
                // The trailing ", " and the cursor at the end let the user type the number right
                // after the street. The task ends here without returning a result.
                fragment.addressEditText.setText(text);
                fragment.addressEditText.setSelection(text.length());
                Toast.makeText(fragment.getContext(), "Digite o número da rua, ou deixe s/n", Toast.LENGTH_LONG).show();
            } else {
                if (!AddressService.isOriginOrDestinationValid(address)) {
                    Toast.makeText(fragment.getContext(), R.string.address_details_error, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, address);
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                    fragment.getActivity().finish();
                }
            }
        } else {
            // Without the street-number rule the address is only validated, then returned with
            // RESULT_OK and the activity closed, as in the other branch.
            if (!AddressService.isOriginOrDestinationValid(address)) {
                Toast.makeText(fragment.getContext(), R.string.address_details_error, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, address);
                fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                fragment.getActivity().finish();
            }
        }
    }

    @Override
    protected void onError() {
        Toast.makeText(activity, "Não foi possível obter endereço.", Toast.LENGTH_SHORT).show();
    }

}
