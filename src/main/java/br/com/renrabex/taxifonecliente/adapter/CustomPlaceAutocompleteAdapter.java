package br.com.renrabex.taxifonecliente.adapter;

import android.content.Context;

import br.com.renrabex.taxifonecliente.service.GooglePlaceService;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Autocomplete through the Places web service, with the config's autocomplete keys. Results are
 * biased to the radius around the center; without a center the whole country is searched.
 */
public class CustomPlaceAutocompleteAdapter extends PlaceAutocompleteAdapter {

    private final LatLng center;
    private final Integer radius;

    /**
     * The web service takes no type filter, so placeFilter is not used.
     */
    public CustomPlaceAutocompleteAdapter(Context context, LatLng center, Integer radius,
                                          AutocompleteFilter placeFilter) {
        super(context);
        this.center = center;
        this.radius = radius;
    }

    @Override
    protected List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        return new GooglePlaceService(Preferences.getConfigResponse().getPlaceAutocompleteKeyList())
                .autocompleteSearch(constraint.toString(), center, radius);
    }
}
