// Plain stand-in for the Google Play services class com.google.android.gms.location.places.AutocompleteFilter,
// written from its callers, which only pass it along (null).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
