/*
 * Estimates trip distance and driving time between two points, mainly through the Google
 * Directions web service. The Google path retries failed statuses, can pick the shortest of
 * several alternative routes and, on any failure, falls back to a straight-line estimate scaled by
 * a config factor. A Bing route lookup gives travel time alone. Settings come from the stored
 * config response, loaded once per instance and cached.
 */
package br.com.renrabex.taxifonecliente.service;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.Coordinate;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.valueobject.DistanceAndTime;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectionsService {

    private static final String TAG = DirectionsService.class.getSimpleName();

    /**
     * Filled lazily by getConfig; read it through that method, since it stays null until the first
     * getConfig call.
     */
    private ConfigResponse config;

    public DistanceAndTime calculateDistanceAndTimeGoogle(LatLng origin, LatLng destination) {

        try {
            String key = getConfig().getPlaceAutocompleteKey();

            String url;

            // With no key the URL asks for the default route only; with a key it adds
            // alternatives=true so several routes may come back for the shortest-route choice.
            if (key == null) {
                url = String.format("%sdirections/json?origin=%s,%s&destination=%s,%s",
                        GooglePlaceService.getApiUrl(), Double.toString(origin.latitude), Double.toString(origin.longitude),
                        Double.toString(destination.latitude), Double.toString(destination.longitude));
            } else {
                url = String.format("%sdirections/json?origin=%s,%s&destination=%s,%s&alternatives=true&key=%s",
                        GooglePlaceService.getApiUrl(), Double.toString(origin.latitude), Double.toString(origin.longitude),
                        Double.toString(destination.latitude), Double.toString(destination.longitude),
                        GooglePlaceService.getCurrentApiKey(config.getPlaceAutocompleteKeyList()));
            }

            JSONObject json = doRequestGoogle(url, 0);

            if (json == null) {
                return createStraightLineDistanceAndTime(origin, destination);
            }

            // Every failure path returns the straight-line estimate instead of null, so this
            // method never returns null.
            JSONArray routes = (JSONArray) json.get("routes");

            if (routes.length() == 0) {
                return createStraightLineDistanceAndTime(origin, destination);
            }

            int distanceFlagValue = 0;
            int selectedRoute = 0;

            // When short-route mode is off, the first route returned is used as is.
            if (getConfig().isShortRoute()) {
                Log.d(TAG, "Pesquisa menor rota");
                for (int i = 0; i < routes.length(); i++) {
                    JSONArray legs = (JSONArray) ((JSONObject) routes.get(i)).get("legs");
                    JSONObject firstLeg = (JSONObject) legs.get(0);
                    int distance = ((JSONObject) firstLeg.get("distance")).getInt("value");
                    // The first route seeds the minimum; a later route replaces it only when
                    // strictly shorter, so ties keep the earlier one. For example, distances 5200,
                    // 4800 and 4800 m select route 1.
                    if (i == 0) {
                        distanceFlagValue = distance;
                        selectedRoute = 0;
                        continue;
                    }
                    if (distance < distanceFlagValue) {
                        distanceFlagValue = distance;
                        selectedRoute = i;
                    }
                }
            }

            JSONArray legs = (JSONArray) ((JSONObject) routes.get(selectedRoute)).get("legs");
            JSONObject firstLeg = (JSONObject) legs.get(0);
            int distanceInMeters = ((JSONObject) firstLeg.get("distance")).getInt("value");
            DistanceAndTime distanceAndTime = new DistanceAndTime();
            // Only the first leg is read; for example, 4800 m becomes 4.8 km.
            distanceAndTime.distanceInKm = distanceInMeters / 1000d;

            int duration = ((JSONObject) firstLeg.get("duration")).getInt("value");
            int durationInMinutes = 1;

            // Durations under 60 s count as 1 minute; longer ones round up, so 61 s gives 2
            // minutes and 120 s gives 2.
            if (duration >= 60) {
                durationInMinutes = (int) Math.ceil(duration / 60d);
            }
            distanceAndTime.timeInMinutes = durationInMinutes;

            return distanceAndTime;
        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
            return createStraightLineDistanceAndTime(origin, destination);
        }
    }

    private DistanceAndTime createStraightLineDistanceAndTime(LatLng origin, LatLng destination) {
        Log.d(TAG, String.format("calculando tempo e distância em linha reta; origem: %f,%f; destino: %f,%f",
                origin.latitude, origin.longitude,
                destination.latitude, destination.longitude));

        Location locationA = new Location("");
        locationA.setLatitude(origin.latitude);
        locationA.setLongitude(origin.longitude);

        Location locationB = new Location("");
        locationB.setLatitude(destination.latitude);
        locationB.setLongitude(destination.longitude);

        DistanceAndTime distanceAndTime = new DistanceAndTime();
        distanceAndTime.isStraightLine = true;
        // The straight-line distance in metres is multiplied by the config factor and divided by
        // 1000. For example, 5000 m with factor 1.3 gives 6.5 km, and time is km * 2 truncated, so
        // 13 minutes.
        distanceAndTime.distanceInKm = (locationA.distanceTo(locationB) * getConfig().getStraightLineFactor()) / 1000;
        distanceAndTime.timeInMinutes = (int) (distanceAndTime.distanceInKm * 2);

        return distanceAndTime;
    }

    /**
     * tentativas counts earlier attempts: a non-OK status is retried after 500 ms until three
     * calls have been made. A non-2xx HTTP response returns null at once without retrying.
     */
    private JSONObject doRequestGoogle(String url, int tentativas) {
        // The key parameter is masked before logging.
        Log.d(TAG, "chamando serviço directions; tentativas: " + tentativas + "; url: " + url.replaceAll("key=[^&]*", "key=***"));

        HttpRequest get = HttpRequest.get(url);

        if (!get.ok()) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(get.body());
            String status = json.getString("status");

            if (status.equals("OK")) {
                return json;
            }

            if (tentativas < 2) {
                Thread.sleep(500);
                return doRequestGoogle(url, tentativas + 1);
            } else if (getConfig().isReportServiceError()) {
                TaxifoneServiceClientFactory.create().serviceError("google_directions", null, status, null);
            }

        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }

        return null;
    }

    /**
     * Returns minutes despite the variable name; null when the HTTP response is not OK, and 0 when
     * parsing throws before a value is set.
     */
    public Integer estimateTimeInMinutesBing(LatLng origin, LatLng destination, String key) {
        Integer travelTimeInSeconds = 0;
        try {
            String baseUrl = "https://dev.virtualearth.net/REST/V1/Routes/Driving?o=json&avoid=minimizeTolls&wp.0=%f,%f&wp.1=%f,%f&key=%s";
            String url = String.format(baseUrl, origin.latitude, origin.longitude, destination.latitude, destination.longitude, key);

            Log.d(LogUtil.getTag(getClass()), "estimando tempo de trajeto: " + url.replaceAll("key=[^&]*", "key=***"));

            HttpRequest get = HttpRequest.get(url);

            if (!get.ok()) {
                return null;
            }

            JSONObject json = new JSONObject(get.body());
            JSONArray resourceSets = (JSONArray) json.get("resourceSets");

            JSONObject resourceObject = (JSONObject) resourceSets.get(0);
            JSONArray resources = (JSONArray) resourceObject.get("resources");

            JSONObject bestObject = (JSONObject) resources.get(0);
            travelTimeInSeconds = bestObject.getInt("travelDuration");

            // travelDuration / 60 is integer division before rounding, so 150 s gives 2 and 30 s
            // gives 0, which is then raised to 1.
            int travelTimeInMinutes = Math.round(travelTimeInSeconds / 60);
            if (travelTimeInMinutes == 0) {
                travelTimeInMinutes = 1;
            }

            travelTimeInSeconds = travelTimeInMinutes;

        } catch (Exception e) {
            Log.e(TAG, "erro ao estimar tempo de trajeto", e);
        }

        return travelTimeInSeconds;
    }

    public DistanceAndTime calculateDistanceAndTimeMultispectral(LatLng origin, LatLng destination) {

        Map<String, Object> request = new LinkedHashMap<>();
        request.put("coordenadas", TextUtils.join(";", new String[]{String.valueOf(origin.longitude), String.valueOf(origin.latitude),
                String.valueOf(destination.longitude), String.valueOf(destination.latitude)}));
        request.put("evitaAreaDeRisco", "false");
        request.put("evitaCondominio", "true");
        request.put("executaRotaIncompleta", "true");
        request.put("exibeCaminhoDetalhado", "false");
        request.put("nome", "MinhaRota");
        request.put("ordenada", "false");
        request.put("resumido", "true");
        request.put("tipo", "distancia");

        request.put("ticket", Preferences.getConfigResponse().getMultispectralApiKey());

        HttpRequest post = HttpRequest.post("https://www.geoportal.com.br/WS/service.asmx/rota").send(new Gson().toJson(request));

        if (!post.ok()) {
            return null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(post.body());
                JSONArray camihoList = jsonObject.getJSONArray("");
            } catch (Exception e) {
                Log.e(TAG, "erro ao estimar trajeto", e);
            }
        }

        return null;
    }

    /**
     * Only the Google calculation is used, and that never returns null, so the 0 branch is not
     * reached through it.
     */
    public Integer estimateTimeInMinutes(LatLng origin, LatLng destination, String microsoftMapsKey, String mapzenApiKey) {
        DistanceAndTime distanceAndTime = calculateDistanceAndTimeGoogle(origin, destination);

        return distanceAndTime == null ? 0 : distanceAndTime.timeInMinutes.intValue();
    }

    public static LatLng toLatLng(Coordinate coordenadas) {
        return new LatLng(coordenadas.getLatitude(), coordenadas.getLongitude());
    }

    public static LatLng toCoordinate(LatLng latLng) {
        return new LatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * The config is read from preferences on first use and kept for the life of this instance, so
     * later changes to the stored config are not seen.
     */
    private ConfigResponse getConfig() {
        if (config == null) {
            config = Preferences.getConfigResponse();
        }

        return config;
    }

}
