// Plain stand-in for the Google Play services class com.google.android.gms.location.places.Places,
// written from its callers. The Places API for Android behind it has been shut down, so every
// request answers with a failed status and no data.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public class Places {

    /** Token handed to GoogleApiClient.Builder.addApi. */
    public static final Object GEO_DATA_API = new Object();

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private static final Status UNAVAILABLE = new Status(13, "the Places API for Android is shut down");

    public static class GeoDataApi {

        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            return new PendingResult<>(new PlaceBuffer(UNAVAILABLE, Collections.<Place>emptyList()));
        }

        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
            return new PendingResult<>(new AutocompletePredictionBuffer(UNAVAILABLE,
                    Collections.<AutocompletePrediction>emptyList()));
        }
    }
}
