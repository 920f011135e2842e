package br.com.renrabex.taxifonecliente.valueobject;

/**
 * Route distance and travel time; isStraightLine marks an estimate from the straight-line distance.
 */
public class DistanceAndTime {

    public Double distanceInKm;

    public Integer timeInMinutes;

    public boolean isStraightLine;

    public DistanceAndTime() {
    }

    public DistanceAndTime(Double distanceInKm, Integer timeInMinutes, boolean isStraightLine) {
        this.distanceInKm = distanceInKm;
        this.timeInMinutes = timeInMinutes;
        this.isStraightLine = isStraightLine;
    }
}
