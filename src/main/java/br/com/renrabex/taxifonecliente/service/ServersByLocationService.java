package br.com.renrabex.taxifonecliente.service;

import android.location.Address;
import android.location.Location;

import br.com.renrabex.taxifonecliente.remote.model.ServersByLocationResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

/**
 * Points the app at the dispatch servers that serve a location (server method serversByLocation).
 */
public class ServersByLocationService {

	/**
	 * A device position names no city, so the stored city and state are cleared.
	 */
	public boolean update(Location location) throws Exception {
		return update(location.getLatitude(), location.getLongitude(), null);
	}

	public boolean update(Address address) throws Exception {
		return update(address.getLatitude(), address.getLongitude(), cityAndState(address));
	}

	/**
	 * True when the servers were last looked up for another city or state than the address's.
	 */
	public boolean shouldUpdateServers(Address address) {
		return !cityAndState(address).equals(Preferences.getServersByLocationLastCityAndState());
	}

	private boolean update(double latitude, double longitude, String cityAndState) throws Exception {
		ServersByLocationResponse response = TaxifoneServiceClientFactory.create()
				.serversByLocation(latitude, longitude, Preferences.user.getLoginRequest());
		if (response == null || !"1".equals(response.getStatus())
				|| StringUtils.isNullOrEmpty(response.getServers()) || StringUtils.isNullOrEmpty(response.getPorts())) {
			return false;
		}

		// servers and ports are comma lists paired by position; the app keeps one port for all
		// hosts, so the first one is used. The splash clears these overrides on every start.
		Preferences.service.setHostsStringOverride(response.getServers());
		Preferences.service.setHostsPortOverride(response.getPorts().split(",")[0].trim());
		Preferences.service.setHostsCurrentHostOverride(null);
		Preferences.setServersByLocationLastCityAndState(cityAndState);
		return true;
	}

	private String cityAndState(Address address) {
		return address.getSubAdminArea() + "/" + address.getAdminArea();
	}
}
