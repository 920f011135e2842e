/*
 * Fetches Google Places autocomplete predictions for a text query, limited to Brazil and in
 * Portuguese, and turns each JSON prediction into an AutocompletePrediction. A request goes to the
 * host in preferences (or the default), using API keys from the list given to the constructor. The
 * static currentApiKey is shared by every instance: it starts at the first listed key and is
 * updated when a request with another key succeeds. An HTTP failure is retried with the same key;
 * an error status falls back to the second key.
 */
package br.com.renrabex.taxifonecliente.service;

import android.support.annotation.Nullable;
import android.text.style.CharacterStyle;
import android.util.Log;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaceService {

    private static final String TAG = GooglePlaceService.class.getName();

    /** Setting that points the Google web APIs (places, directions, geocode) at another host. */
    public static final String API_URL_PREFS_KEY = "GOOGLE_API_URL";

    private static final String API_URL = "https://maps.googleapis.com/maps/api/";
    private static final int MAX_TRIES = 3;

    private ConfigResponse config;

    private final List<String> apiKeyList;
    /**
     * Static, so one working key is remembered across all instances and read by getCurrentApiKey.
     */
    private static String currentApiKey;

    public GooglePlaceService(List<String> apiKeyList) {
        this.apiKeyList = apiKeyList;
    }

    /**
     * Returns an empty list for a null or empty query, or when the request ultimately fails. The
     * key list must hold at least one key the first time this runs.
     */
    public ArrayList<AutocompletePrediction> autocompleteSearch(String query, LatLng center, Integer radius) {

        if(StringUtils.isNullOrEmpty(query)) return new ArrayList<>();

        if(currentApiKey == null) currentApiKey = apiKeyList.get(0);

        JSONObject response = doAutocompleteSearch(query, center, radius, currentApiKey, 0);
        if(response == null) return new ArrayList<>();

        ArrayList<AutocompletePrediction> results = new ArrayList<>();
        try {
            JSONArray predictionsArray = (JSONArray) response.get("predictions");
            for (int i = 0; i < predictionsArray.length(); i++) {
                // If parsing a later prediction throws, the catch below still returns the
                // predictions added before it.
                results.add(createAutocompletePredictionFromJson(predictionsArray.getJSONObject(i)));

            }
        } catch (Exception ex) {
            Log.e(TAG, "erro inesperado", ex);
        }

        return results;
    }

    /**
     * org.json getString and getJSONObject throw when a field is missing, so a prediction without
     * secondary_text fails as a whole.
     */
    private AutocompletePrediction createAutocompletePredictionFromJson(JSONObject jsonObject) throws JSONException {

        CustomAutocompletePrediction prediction = new CustomAutocompletePrediction();

        prediction.setPlaceId(jsonObject.getString("place_id"));
        prediction.setFullText(jsonObject.getString("description"));
        JSONObject structuredFormatting = jsonObject.getJSONObject("structured_formatting");
        prediction.setPrimaryText(structuredFormatting.getString("main_text"));
        prediction.setSecondaryText(structuredFormatting.getString("secondary_text"));

        return prediction;
    }

    /**
     * A plain holder filled from the web response. The style arguments are ignored, so no
     * highlight spans are ever applied. It has no place types, freeze returns the same object, and
     * isDataValid is always true.
     */
    class CustomAutocompletePrediction implements AutocompletePrediction {

        private CharSequence fullText;
        private CharSequence primaryText;
        private CharSequence secondaryText;
        private String placeId;

        @Override
        public CharSequence getFullText(@Nullable CharacterStyle characterStyle) {
            return fullText;
        }

        public void setFullText(CharSequence fullText) {
            this.fullText = fullText;
        }

        @Override
        public CharSequence getPrimaryText(@Nullable CharacterStyle characterStyle) {
            return primaryText;
        }

        public void setPrimaryText(CharSequence primaryText) {
            this.primaryText = primaryText;
        }

        @Override
        public CharSequence getSecondaryText(@Nullable CharacterStyle characterStyle) {
            return secondaryText;
        }

        public void setSecondaryText(CharSequence secondaryText) {
            this.secondaryText = secondaryText;
        }

        @Nullable
        @Override
        public String getPlaceId() {
            return placeId;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        @Nullable
        @Override
        public List<Integer> getPlaceTypes() {
            return new ArrayList<>();
        }

        @Override
        public AutocompletePrediction freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    /**
     * tries starts at 0 and is retried while below MAX_TRIES (3), so one key gets up to four HTTP
     * attempts (tries 0 to 3) before null is returned.
     */
    private JSONObject doAutocompleteSearch(String query, LatLng center, Integer radius, String apiKey, int tries) {

        // Locale.ENGLISH keeps a dot as the decimal separator, so a location appends as e.g.
        // "&location=-23.550520,-46.633308" rather than with commas.
        String url = String.format(Locale.ENGLISH, "%sjson?key=%s&language=pt&components=country:br&input=%s",
                getApiUrl() + "place/autocomplete/", apiKey, StringUtils.urlEncode(query));

        if(center != null) url += String.format(Locale.ENGLISH, "&location=%f,%f", center.latitude, center.longitude);
        if(radius != null) url += String.format(Locale.ENGLISH, "&radius=%d", radius);

        // The key is replaced with "***" so it does not appear in the logged URL.
        Log.d(TAG, "realizando pesquisa autocomplete; url: " + (apiKey != null ? url.replace(apiKey, "***") : url));

        try {

            HttpRequest request = HttpRequest.get(url);
            if (request.ok()) {

                // Recording the key as soon as HTTP succeeds matters for the fallback. When the
                // backup key then returns an error status, backupKey sees it equal to
                // currentApiKey and returns null, which ends the recursion.
                currentApiKey = apiKey;

                JSONObject obj = new JSONObject(request.body());
                String status = obj.getString("status");
                if(status.equals("OK") || status.equals("ZERO_RESULTS")) {
                    currentApiKey = apiKey;
                    return obj;

                } else {

                    if(getConfig().isReportServiceError()) {
                        TaxifoneServiceClientFactory.create().serviceError("google_place_autocomplete", apiKey, status, null);
                    }

                    String backupApiKey = backupKey();
                    // The backup call passes tries unchanged, so the backup key gets only the
                    // retries the first key had left.
                    if(backupApiKey != null) return doAutocompleteSearch(query, center, radius, backupApiKey, tries);

                    return null;
                }

            } else if(tries < MAX_TRIES) {
                return doAutocompleteSearch(query, center, radius, apiKey, (tries + 1));
            }

        } catch (Exception ex) {
            Log.e(TAG, "erro inesperado", ex);
        }

        return null;
    }

    /**
     * Tries each key after apiKey in availableKeys until one returns OK or ZERO_RESULTS. An apiKey
     * not in the list starts the rotation at the first key. Any exception ends the search with
     * null and no report.
     */
    private JSONObject doAutocompleteSearchRotatingKey(String query, LatLng center, Integer radius, String apiKey, List<String> availableKeys) {

        String url = String.format(Locale.ENGLISH, "%sjson?key=%s&language=pt&components=country:br&input=%s",
                getApiUrl() + "place/autocomplete/", apiKey, StringUtils.urlEncode(query));

        if(center != null) url += String.format(Locale.ENGLISH, "&location=%f,%f", center.latitude, center.longitude);
        if(radius != null) url += String.format(Locale.ENGLISH, "&radius=%d", radius);

        Log.d(TAG, "realizando pesquisa autocomplete; url: " + (apiKey != null ? url.replace(apiKey, "***") : url));

        try {

            HttpRequest request = HttpRequest.get(url);

            // On an HTTP failure or an error status (neither OK nor ZERO_RESULTS) this moves to the
            // next key in availableKeys. An error status is reported only when no further key
            // remains.
            if(!request.ok()) {

                String nextApiKey = nextKeyRotating(apiKey, availableKeys);

                if(nextApiKey != null) return doAutocompleteSearchRotatingKey(query, center, radius, nextApiKey, availableKeys);
                return null;
            }

            JSONObject obj = new JSONObject(request.body());

            String status = obj.getString("status");
            if(status.equals("OK") || status.equals("ZERO_RESULTS")) {

                currentApiKey = apiKey;
                return obj;

            } else {

                String nextApiKey = nextKeyRotating(apiKey, availableKeys);

                if(nextApiKey != null) return doAutocompleteSearchRotatingKey(query, center, radius, nextApiKey, availableKeys);

                if(getConfig().isReportServiceError()) {
                    TaxifoneServiceClientFactory.create().serviceError("google_place_autocomplete", apiKey, status, null);
                }

                return null;
            }

        } catch (Exception ex) {
            Log.e(TAG, "erro inesperado", ex);
            return null;
        }
    }

    // Returns the key after apiKey in the list, the first key if apiKey is not listed, or null after the last one
    private String nextKeyRotating(String apiKey, List<String> apiKeyList) {

        String nextApiKey = null;

        int keyPosition = apiKeyList.indexOf(apiKey);

        if(keyPosition != -1) {

            int lastIndex = apiKeyList.size() - 1;

            if (keyPosition < lastIndex) {
                nextApiKey = apiKeyList.get(keyPosition + 1);
            }
        } else {
            nextApiKey = apiKeyList.get(0);
        }

        return nextApiKey;
    }

    /**
     * Returns the second listed key, or null when there is only one key or the second is already
     * the current one.
     */
    private String backupKey() {

        String apiKey = null;

        if(apiKeyList.size() > 1) apiKey = apiKeyList.get(1);

        if (apiKey != null && apiKey.equals(currentApiKey)) {
            return null;
        }

        return apiKey;
    }

    @SuppressWarnings("unused")
    private List<String> queueApiKeys(List<String> keys, String currentApiKey) {

        if(keys.size() == 1 || !keys.contains(currentApiKey)) return keys;

        String[] arr = new String[keys.size()];
        int indexKey = keys.indexOf(currentApiKey);
        if(indexKey == 0) return keys;

        int diff = keys.size() - indexKey;
        for(int i = 0; i < keys.size(); i++) {

            if(i < indexKey) arr[i + diff] = keys.get(i);
            else arr[i - indexKey] = keys.get(i);
        }

        return Arrays.asList(arr);
    }

    /**
     * Loaded from preferences on the first call and then cached for this instance.
     */
    private ConfigResponse getConfig() {
        if(config == null) config = Preferences.getConfigResponse();
        return config;
    }

    /**
     * An override must end with "/" because path segments such as "place/autocomplete/" are
     * appended directly.
     */
    public static String getApiUrl() {
        return PreferencesUtils.getString(API_URL_PREFS_KEY, API_URL);
    }

    /**
     * Returns the last key recorded by a search, or the first key of the given list if none was
     * recorded yet. It does not store that choice.
     */
    public static String getCurrentApiKey(List<String> apiKeyList) {

        if(currentApiKey == null) return apiKeyList.get(0);

        return currentApiKey;
    }
}
