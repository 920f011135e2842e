// Plain stand-in for the Google Play services interface
// com.google.android.gms.location.places.AutocompletePrediction, written from its callers.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import java.util.List;

public interface AutocompletePrediction {

    CharSequence getFullText(CharacterStyle matchStyle);

    CharSequence getPrimaryText(CharacterStyle matchStyle);

    CharSequence getSecondaryText(CharacterStyle matchStyle);

    String getPlaceId();

    List<Integer> getPlaceTypes();

    AutocompletePrediction freeze();

    boolean isDataValid();
}
