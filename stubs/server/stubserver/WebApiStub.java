/*
 * Stands in for Google's web APIs (geocoding, directions and places autocomplete, under /maps/api/) and Foursquare's
 * venue search (/v2/venues/search), which the app reaches through its GOOGLE_API_URL and FOURSQUARE_API_URL settings.
 * Answers are computed from gazetteer.json, a small made-up sample of one city with approximate positions: text match
 * for geocoding by address and for autocomplete, the nearest street point for geocoding by coordinates, the straight
 * line and a speed for routes, category and query near a point for venues. Keys are not checked.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebApiStub {

    /** A route is the straight line times this factor, driven at 30 km/h. */
    private static final double ROUTE_FACTOR = 1.3;
    private static final double SPEED_M_PER_S = 30 / 3.6;
    /** Points farther than this from the city centre are outside the data. */
    private static final double CITY_RADIUS_M = 30000;
    /** Geocoding by coordinates finds nothing farther than this from a street. */
    private static final double STREET_RADIUS_M = 1000;

    private static final Gson GSON = new Gson();

    static class Gazetteer {
        String city, state, stateCode, country, countryCode;
        double[] center;
        List<Street> streets;
        List<Venue> venues;
    }

    static class Street {
        String id, name, district, postalCode;
        int from, to;
        double[] start, end;
    }

    static class Venue {
        String id, name, category, street, number, district, postalCode;
        List<String> types;
        double[] location;
    }

    /** One answer: a venue, or a street with or without a number. */
    static class Place {
        String id, name, street, number, district, postalCode;
        List<String> types;
        double[] location;
    }

    private final Gazetteer data;
    private final List<String> shortLinks = new ArrayList<>();

    private WebApiStub(Gazetteer data) {
        this.data = data;
    }

    public static void register(StubServer server) throws IOException {
        try (InputStreamReader in =
                new InputStreamReader(WebApiStub.class.getResourceAsStream("gazetteer.json"), "UTF-8")) {
            WebApiStub stub = new WebApiStub(GSON.fromJson(in, Gazetteer.class));
            server.http.createContext("/maps/api/", stub::google);
            server.http.createContext("/v2/venues/search", stub::foursquare);
            server.http.createContext("/urlshortener/v1/url", exchange -> stub.shorten(exchange, server));
        }
    }

    /** Google's URL shortener: POST {"longUrl": ...} answers {"id": a short link on this server, "longUrl": ...}. */
    private void shorten(HttpExchange exchange, StubServer server) throws IOException {
        Map<?, ?> request = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), Map.class);
        Object longUrl = request == null ? null : request.get("longUrl");
        if (longUrl == null) {
            StubServer.reply(exchange, 400, "application/json", GSON.toJson(map("error", "longUrl required")));
            return;
        }
        shortLinks.add(longUrl.toString());
        // Google's shortener also answered with a kind field, and its short links redirected to
        // longUrl. The id here is /s/N, where N counts stored links from 1, and no handler on this
        // server serves that path.
        StubServer.reply(exchange, 200, "application/json", GSON.toJson(
                map("id", server.baseUrl() + "/s/" + shortLinks.size(), "longUrl", longUrl)));
    }

    private void google(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> body;
        if (path.equals("/maps/api/geocode/json")) {
            body = geocode(query);
        } else if (path.equals("/maps/api/directions/json")) {
            // Origin and destination are read only as "lat,lng". Google's directions service also
            // takes an address or a place_id: reference, but here either one parses to null and
            // the answer is NOT_FOUND.
            body = directions(point(query.get("origin")), point(query.get("destination")));
        } else if (path.equals("/maps/api/place/autocomplete/json")) {
            body = autocomplete(query.get("input"));
        } else {
            StubServer.reply(exchange, 404, "text/plain", "not found");
            return;
        }
        StubServer.reply(exchange, 200, "application/json", GSON.toJson(body));
    }

    private Map<String, Object> geocode(Map<String, String> query) {
        List<Place> places = new ArrayList<>();
        // A request with none of address, latlng or place_id answers ZERO_RESULTS here, whereas
        // Google's geocoder answers INVALID_REQUEST when the query is missing.
        if (query.containsKey("address")) {
            places = search(query.get("address"));
        } else if (query.containsKey("latlng")) {
            // Coordinates give at most one result here, whereas Google's reverse geocoding returns
            // several, from street address up to country.
            places.add(nearest(point(query.get("latlng"))));
        } else if (query.containsKey("place_id")) {
            places.add(byId(query.get("place_id")));
        }
        places.removeAll(Collections.singleton(null));

        List<Object> results = new ArrayList<>();
        for (Place p : places) {
            results.add(map("address_components", components(p),
                    "formatted_address", mainText(p) + " - " + secondaryText(p),
                    "geometry", map("location", map("lat", p.location[0], "lng", p.location[1])),
                    "place_id", p.id, "types", p.types));
        }
        return map("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
    }

    private Map<String, Object> directions(double[] origin, double[] destination) {
        if (origin == null || destination == null || distance(origin, data.center) > CITY_RADIUS_M
                || distance(destination, data.center) > CITY_RADIUS_M) {
            return map("status", "NOT_FOUND", "routes", new ArrayList<>());
        }
        long metres = Math.round(distance(origin, destination) * ROUTE_FACTOR);
        // Legs carry only the numeric distance and duration values. They lack the text fields,
        // addresses, steps and polyline that Google's directions legs carry.
        Map<String, Object> leg = map("distance", map("value", metres),
                "duration", map("value", Math.round(metres / SPEED_M_PER_S)));
        return map("status", "OK", "routes", Collections.singletonList(map("legs", Collections.singletonList(leg))));
    }

    private Map<String, Object> autocomplete(String input) {
        List<Object> predictions = new ArrayList<>();
        // Only input is read: the location, radius, components and session parameters of Google's
        // autocomplete are ignored. Predictions also lack Google's terms and matched_substrings.
        for (Place p : search(input == null ? "" : input)) {
            predictions.add(map("place_id", p.id, "description", mainText(p) + " - " + secondaryText(p),
                    "structured_formatting", map("main_text", mainText(p), "secondary_text", secondaryText(p)),
                    "types", p.types));
        }
        return map("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    private void foursquare(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        // Only ll gives the search point; Foursquare's near parameter, which could stand in for
        // ll, is not read. Limit and radius are ignored too, so every match within the city radius
        // comes back, nearest first.
        final double[] ll = point(query.get("ll"));
        if (ll == null) {
            StubServer.reply(exchange, 400, "application/json", GSON.toJson(map("meta",
                    map("code", 400, "errorType", "param_error", "errorDetail", "Must provide parameter ll"))));
            return;
        }
        String category = query.get("categoryId");
        String text = query.get("query") == null ? "" : normalize(query.get("query"));

        List<Venue> found = new ArrayList<>();
        for (Venue v : data.venues) {
            if ((category == null || Arrays.asList(category.split(",")).contains(v.category))
                    && normalize(v.name).contains(text) && distance(ll, v.location) <= CITY_RADIUS_M) {
                found.add(v);
            }
        }
        Collections.sort(found, new Comparator<Venue>() {
            @Override
            public int compare(Venue a, Venue b) {
                return Double.compare(distance(ll, a.location), distance(ll, b.location));
            }
        });

        List<Object> venues = new ArrayList<>();
        for (Venue v : found) {
            venues.add(map("id", v.id, "name", v.name, "categories", Collections.singletonList(map("id", v.category)),
                    "location", map("address", v.street + ", " + v.number, "lat", v.location[0], "lng", v.location[1],
                            "distance", Math.round(distance(ll, v.location)), "postalCode", v.postalCode,
                            "city", data.city, "state", data.stateCode, "country", data.country)));
        }
        StubServer.reply(exchange, 200, "application/json",
                GSON.toJson(map("meta", map("code", 200), "response", map("venues", venues))));
    }

    /** "name, number, ...": venues and streets whose name holds the first part; a later numeric part is the number. */
    private List<Place> search(String text) {
        List<Place> found = new ArrayList<>();
        String[] parts = normalize(text).split(",");
        String name = parts[0].trim();
        if (name.isEmpty()) {
            return found;
        }
        Integer number = null;
        for (int i = 1; i < parts.length && number == null; i++) {
            if (parts[i].trim().matches("\\d+")) {
                number = Integer.valueOf(parts[i].trim());
            }
        }
        for (Venue v : data.venues) {
            if (normalize(v.name).contains(name)) {
                found.add(venue(v));
            }
        }
        for (Street s : data.streets) {
            if (normalize(s.name).contains(name)) {
                found.add(street(s, number));
            }
        }
        return found;
    }

    /** The nearest point on a street, with the number that point has; null when none is near. */
    private Place nearest(double[] point) {
        if (point == null) {
            return null;
        }
        Place best = null;
        double bestDistance = STREET_RADIUS_M;
        for (Street s : data.streets) {
            // Projection onto the segment in plain degrees: close enough at the scale of a city.
            double dLat = s.end[0] - s.start[0];
            double dLng = s.end[1] - s.start[1];
            double t = ((point[0] - s.start[0]) * dLat + (point[1] - s.start[1]) * dLng) / (dLat * dLat + dLng * dLng);
            Place p = street(s, s.from + (int) Math.round(Math.max(0, Math.min(1, t)) * (s.to - s.from)));
            if (distance(point, p.location) <= bestDistance) {
                best = p;
                bestDistance = distance(point, p.location);
            }
        }
        return best;
    }

    /** Place ids are a venue id, a street id, or a street id and a number ("st2-120"). */
    private Place byId(String id) {
        for (Venue v : data.venues) {
            if (v.id.equals(id)) {
                return venue(v);
            }
        }
        String[] parts = id.split("-");
        for (Street s : data.streets) {
            if (s.id.equals(parts[0]) && (parts.length == 1 || parts[1].matches("\\d+"))) {
                return street(s, parts.length == 1 ? null : Integer.valueOf(parts[1]));
            }
        }
        return null;
    }

    /** A number out of the street's range gives the whole street, at its middle. */
    private Place street(Street s, Integer number) {
        boolean inRange = number != null && number >= s.from && number <= s.to;
        double t = inRange ? (number - s.from) / (double) (s.to - s.from) : 0.5;
        Place p = new Place();
        p.id = inRange ? s.id + "-" + number : s.id;
        p.street = s.name;
        p.number = inRange ? number.toString() : null;
        p.district = s.district;
        p.postalCode = s.postalCode;
        p.types = Collections.singletonList(inRange ? "street_address" : "route");
        p.location = new double[]{s.start[0] + t * (s.end[0] - s.start[0]), s.start[1] + t * (s.end[1] - s.start[1])};
        return p;
    }

    private Place venue(Venue v) {
        Place p = new Place();
        p.id = v.id;
        p.name = v.name;
        p.street = v.street;
        p.number = v.number;
        p.district = v.district;
        p.postalCode = v.postalCode;
        p.types = v.types;
        p.location = v.location;
        return p;
    }

    private List<Object> components(Place p) {
        List<Object> c = new ArrayList<>();
        if (p.name != null) {
            c.add(component(p.name, p.name, p.types));
        }
        if (p.number != null) {
            c.add(component(p.number, p.number, Arrays.asList("street_number")));
        }
        c.add(component(p.street, p.street, Arrays.asList("route")));
        c.add(component(p.district, p.district, Arrays.asList("sublocality_level_1", "sublocality", "political")));
        c.add(component(data.city, data.city, Arrays.asList("administrative_area_level_2", "political")));
        c.add(component(data.state, data.stateCode, Arrays.asList("administrative_area_level_1", "political")));
        c.add(component(data.country, data.countryCode, Arrays.asList("country", "political")));
        c.add(component(p.postalCode, p.postalCode, Arrays.asList("postal_code")));
        return c;
    }

    private static Map<String, Object> component(String longName, String shortName, List<String> types) {
        return map("long_name", longName, "short_name", shortName, "types", types);
    }

    private String mainText(Place p) {
        if (p.name != null) {
            return p.name;
        }
        return p.number == null ? p.street : p.street + ", " + p.number;
    }

    private String secondaryText(Place p) {
        return p.district + ", " + data.city + " - " + data.stateCode + ", " + data.country;
    }

    private static double[] point(String latLng) {
        try {
            String[] parts = latLng.split(",");
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
