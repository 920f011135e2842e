/*
 * Asks the GeoDataApi of Google Play services, synchronously, for predictions of the typed text,
 * within the bounds and filter given at construction. The result buffer is released on both the
 * failure and the success path. Successful predictions are first copied out as frozen objects, so
 * the returned list stays usable after the buffer is gone.
 */
package br.com.renrabex.taxifonecliente.adapter;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete through the Places API of Google Play services, within the bounds when given.
 */
public class OriginalPlaceAutocompleteAdapter extends PlaceAutocompleteAdapter {

    private static final String TAG = OriginalPlaceAutocompleteAdapter.class.getSimpleName();

    private final GoogleApiClient googleApiClient;
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;

    public OriginalPlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient,
                                            LatLngBounds bounds, AutocompleteFilter placeFilter) {
        super(context);
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.placeFilter = placeFilter;
    }

    /**
     * Null until the client is connected; the fragment filters again once it is.
     */
    @Override
    protected List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        // A disconnected client gives null, which the base adapter turns into an empty list.
        if (!googleApiClient.isConnected()) {
            return null;
        }

        // await blocks the calling thread until the Places request completes.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi
                .getAutocompletePredictions(googleApiClient, constraint.toString(), bounds, placeFilter)
                .await();

        // A failed status is logged and returned as null, so the list empties rather than keeping
        // stale rows.
        if (!buffer.getStatus().isSuccess()) {
            Log.e(TAG, "erro na consulta de previsões: " + buffer.getStatus());
            buffer.release();
            return null;
        }

        // Buffer data can't be read after release, so each prediction is frozen first.
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (int i = 0; i < buffer.getCount(); i++) {
            predictions.add(buffer.get(i).freeze());
        }
        buffer.release();

        return predictions;
    }
}
