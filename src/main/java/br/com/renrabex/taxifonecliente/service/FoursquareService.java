/*
 * Searches venues near a coordinate through the Foursquare venues API and turns them into Android
 * Address objects. Each configured client id and secret pair is tried in turn: the first HTTP 200
 * response ends the search with its venues, possibly none, while errors or other codes move on to
 * the next pair. When every pair fails, an empty list is returned. Non-200 responses can be
 * reported to the service error endpoint when the config enables it.
 */
package br.com.renrabex.taxifonecliente.service;

import android.location.Address;
import android.text.TextUtils;
import android.util.Log;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.github.kevinsawicki.http.HttpRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoursquareService {

	private static final String TAG = FoursquareService.class.getSimpleName();

	/** Setting that points the venue search at another host. */
	public static final String BASE_URL_PREFS_KEY = "FOURSQUARE_API_URL";

	private static final String BASE_URL = "https://api.foursquare.com/v2/venues";

	private ConfigResponse config;

	/**
	 * @param skipedData indica se é para ignorar itens que não tem dados necessários para preencher um objeto address.
	 */
	public List<Address> search(Double latitude, Double longitude, String query, String uf, boolean skipedData) {
		// Reloaded on every call, so each search uses the currently stored config.
		config = Preferences.getConfigResponse();
		// The host can be overridden in preferences; the API version parameter is always appended.
		String searchUrl = PreferencesUtils.getString(BASE_URL_PREFS_KEY, BASE_URL) + "/search?v=20180323";
		for (Map.Entry<String, String> clientIdAndSecret : config.getFoursquareClientIdsAndSecrets().entrySet()) {
			String url = String.format("%s&client_id=%s&client_secret=%s&ll=%s,%s",
					searchUrl, clientIdAndSecret.getKey(), clientIdAndSecret.getValue(), latitude, longitude);

			if (!StringUtils.isNullOrEmpty(query)) {
				// The query string is appended verbatim after the ll parameter.
				url += query;
			}

			Log.d(TAG, "pesquisando no foursquare: " + searchUrl + "; client_id: " + clientIdAndSecret.getKey()
					+ "; ll: " + latitude + "," + longitude + (StringUtils.isNullOrEmpty(query) ? "" : "; query: " + query));

			HttpRequest get = HttpRequest.get(url).connectTimeout(15000).readTimeout(10000);

			try {
				int responseCode = get.code();

				// Counted only after a response code was obtained, even if its body fails to
				// parse.
				TaxifoneClientApplication.State.foursquareVenuesSearchCalls++;

				try {
					List<Address> response = new ArrayList<>();
					JSONObject json = new JSONObject(get.body());

					if (responseCode == HttpURLConnection.HTTP_OK) {

						JSONObject jsonResponse = json.getJSONObject("response");
						JSONArray venues = jsonResponse.getJSONArray("venues");

						for (int i=0; i<venues.length(); i++) {
							JSONObject venue = venues.getJSONObject(i);
							JSONObject location = venue.getJSONObject("location");

							// With a uf filter, venues that have no state or a different state
							// (compared case-sensitively) are skipped.
							if (!StringUtils.isNullOrEmpty(uf)) {
								String state = location.has("state") ? location.getString("state") : null;
								if (state == null || !state.equals(uf)) {
									continue;
								}
							}

							Address row = new Address(Locale.getDefault());

							row.setFeatureName(venue.getString("name"));

							if (location.has("address")) {
								String streetNumber = null;
								String address = location.getString("address");
								// a trailing numeric part after the last comma is taken as the street number
								if (address.contains(",")) {
									List<String> addressArray = new ArrayList<>();
									addressArray.addAll(Arrays.asList(address.split(",")));
									if (addressArray.size() > 1) {
										// "Rua A, 123" becomes thoroughfare "Rua A" with number
										// "123"; "Rua A, 12B" is left whole with no number.
										String lastPart = addressArray.remove(addressArray.size() - 1).trim();
										if (lastPart.matches("\\d+")) {
											address = TextUtils.join(",", addressArray);
											streetNumber = lastPart;
										}
									}
								}
								row.setThoroughfare(address);
								row.setSubThoroughfare(streetNumber);
							} else if (skipedData) {
								continue;
							}

							// Venues without both lat and lng are never added, whatever skipedData
							// says.
							if (location.has("lat") && location.has("lng")) {
								row.setLatitude(location.getDouble("lat"));
								row.setLongitude(location.getDouble("lng"));

								response.add(row);
							}
						}

						return response;
					} else if (config.isReportServiceError()) {
						// The reported service id combines the client id and secret of the pair
						// that failed.
						String serviceId = String.format("%s,%s", clientIdAndSecret.getKey(), clientIdAndSecret.getValue());
						JSONObject meta = json.getJSONObject("meta");

						TaxifoneServiceClientFactory.create().serviceError("foursquare_venues_search", serviceId,
								meta.getString("errorType"), meta.getString("errorDetail"));
					}
				} catch (Exception e) {
					Log.e(TAG, "erro ao ler resposta foursquare", e);
				}
			} catch (Exception e) {
				Log.d(TAG, "erro inesperado", e);
			}
		}

		// Reached when no pair produced an HTTP 200 response that parsed.
		return new ArrayList<>();
	}
}
