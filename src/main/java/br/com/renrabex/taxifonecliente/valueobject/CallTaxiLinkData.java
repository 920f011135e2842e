/*
 * Carries a trip's start and end coordinates, place names, fare estimate and trip figures as a
 * Serializable object. Gson reads and writes each annotated field under the snake_case key in its
 * annotation.
 */
package br.com.renrabex.taxifonecliente.valueobject;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallTaxiLinkData implements Serializable {
	
	@SerializedName("start_latitude")
	public String startLatitude;
	
	@SerializedName("start_longitude")
	public String startLongitude;
	
	@SerializedName("end_latitude")
	public String endLatitude;
	
	@SerializedName("end_longitude")
	public String endLongitude;
	
	@SerializedName("start_place")
	public String startPlace;
	
	@SerializedName("end_place")
	public String endPlace;
	
	/**
	 * The estimate bounds are numbers, while the coordinates and the estimate text are strings.
	 */
	@SerializedName("estimate_min")
	public Double estimateMin;
	
	@SerializedName("estimate_max")
	public Double estimateMax;
	
	@SerializedName("estimate")
	public String estimation;
	
	/**
	 * With no annotation, Gson uses the field names currency, duration, distance and time as the
	 * JSON keys.
	 */
	public String currency;
	
	public Integer duration;
	
	public Double distance;
	
	public Integer time;
}
