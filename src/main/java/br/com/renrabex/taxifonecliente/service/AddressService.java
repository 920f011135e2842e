/*
 * Decides whether a geocoded Android address falls in one of the configured fare cities, and
 * whether an address carries enough region data to be used. The address's sub-admin area serves as
 * the city and its admin area as the state; both must match, ignoring case and accents.
 */
package br.com.renrabex.taxifonecliente.service;

import android.location.Address;

import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import java.util.List;

public class AddressService {

	public static boolean isStandardCity(Address address, ConfigResponse response) {
		String city = address.getSubAdminArea();
		String state = address.getAdminArea();
		
		return isCityInList(city, state, response.getTarifaCidadeList(), response.getTarifaEstado());
	}
	
	/**
	 * Scans the list in order and stops at the first match; an empty list gives false.
	 */
	public static boolean isCityInList(String city, String state, List<String> cities, String configState) {
		for (int i=0 ; i<cities.size() ; i++) {
			if (isSameCity(city, state, cities.get(i), configState)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isSameCity(String city, String state, String configCity, String configState) {
		return StringUtils.equalsIgnoreCaseAndAccents(state, configState) && 
			   StringUtils.equalsIgnoreCaseAndAccents(city, configCity);
	}

	/**
	 * True only for a non-null address whose admin area and sub-admin area are both non-empty,
	 * which is what isStandardCity reads.
	 */
	public static boolean isOriginOrDestinationValid(Address address) {
		return address != null && !StringUtils.isNullOrEmpty(address.getAdminArea()) && !StringUtils.isNullOrEmpty(address.getSubAdminArea());
	}
	
}
