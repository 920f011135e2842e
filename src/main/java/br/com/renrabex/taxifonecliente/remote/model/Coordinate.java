/*
 * Immutable latitude and longitude pair. createFrom builds one from two strings.
 */
package br.com.renrabex.taxifonecliente.remote.model;

/**
 * Par de latitude e longitude.
 */
public class Coordinate {

    private final double latitude;
    private final double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Returns null instead of throwing when either string is null or not a number, so callers must
     * check for null. For example, "-23.5" and "-46.6" give a Coordinate, while "abc" gives null.
     */
    public static Coordinate createFrom(String latitude, String longitude) {
        if (latitude == null || longitude == null) {
            return null;
        }
        try {
            return new Coordinate(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
