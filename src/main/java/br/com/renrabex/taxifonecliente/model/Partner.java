/*
 * Parses partners from a JSON array with Portuguese keys and groups them by state for display.
 */
package br.com.renrabex.taxifonecliente.model;

import android.util.Log;

import br.com.renrabex.taxifonecliente.remote.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Partner {

	private String name;
	private String city;
	private String state;
	private String phone;

	/**
	 * Fills the list one object at a time. getString throws when a key is missing; the catch logs
	 * it and returns only the partners parsed before the failing element. Null or empty input
	 * gives an empty list.
	 */
	public static List<Partner> parsePartners(String jsonPartners) {
		List<Partner> partners = new ArrayList<Partner>();

		if(jsonPartners == null || jsonPartners.length() == 0)
			return partners;

		try {
			JSONArray jsonArrayPartners = new JSONArray(jsonPartners);

			for(int i = 0; i < jsonArrayPartners.length(); i++) {
				JSONObject jsonObjectPartner = jsonArrayPartners.getJSONObject(i);
				Partner partner = new Partner();

				partner.setName(jsonObjectPartner.getString("nome"));
				partner.setCity(jsonObjectPartner.getString("cidade"));
				partner.setState(jsonObjectPartner.getString("estado"));
				partner.setPhone(jsonObjectPartner.getString("telefone"));

				partners.add(partner);
			}
		} catch(Exception e) {
			Log.e(LogUtil.getTag(Company.class), "erro ao desserializar empresas", e);
        }

		return partners;
	}

	/**
	 * Groups partners by state in the order each state first appears, since LinkedHashMap keeps
	 * insertion order. Example: states SP, RJ, SP give SP with the first and third partners, then
	 * RJ with the second.
	 */
	public static LinkedHashMap<String, List<Partner>> partnersByState(String jsonPartners) {
		LinkedHashMap<String, List<Partner>> partners = new LinkedHashMap<String, List<Partner>>();

		if(jsonPartners == null || jsonPartners.length() == 0)
			return partners;

		for(Partner p : parsePartners(jsonPartners)) {
			String state = p.getState();

			// A state seen for the first time gets a new list put in the map before the partner is
			// added.
			List<Partner> partnersState = partners.get(state);
			if(partnersState == null) {
				partnersState = new ArrayList<Partner>();
				partners.put(state, partnersState);
			}
			partnersState.add(p);
		}

		return partners;
	}

	//----- getters/setters -----
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
