/*
 * Builds the request for fetching the server config and stores the config that comes back,
 * stamping it with the save time. A complete save also records that time under a separate
 * preference key, while a partial save leaves that key alone. The refresh interval is shorter in
 * debuggable builds.
 */
package br.com.renrabex.taxifonecliente.service;

import android.support.annotation.NonNull;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.remote.model.ConfigRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;

import java.util.Date;

public class ConfigService {

	public long getConfigUpdateInterval() {
		// 2 * 60 * 1000 = 120000 ms (two minutes) in debuggable builds, otherwise 3600000 ms (one
		// hour).
		if (TaxifoneClientApplication.isDebuggable()) {
			return (2 * 60 * 1000);
		} else {
			return 60 * 60 * 1000;
		}
	}

	/**
	 * Copies company id, re and mobile from the login response; nothing else is set.
	 */
	public ConfigRequest createConfigRequest(LoginResponse loginData) {
		ConfigRequest request = new ConfigRequest();
		request.setCompanyId(loginData.getCompanyid());
		request.setRe(loginData.getRe());
		request.setMobile(loginData.getMobile());

		return request;
	}

	public void saveConfig(@NonNull ConfigResponse config) {
		// One Date is used so the config's own timestamp and the stored complete-update time are
		// identical.
		Date now = new Date();
		config.setLastUpdateDate(now);
		Preferences.setConfigResponse(config);
		PreferencesUtils.setLong(Preferences.LAST_COMPLETE_CONFIG_UPDATE_TIME, now.getTime());
	}


	/**
	 * Unlike saveConfig, LAST_COMPLETE_CONFIG_UPDATE_TIME is not touched, so it keeps the time of
	 * the last complete save.
	 */
	public void saveConfigPartial(@NonNull ConfigResponse config) {
		Date now = new Date();
		config.setLastUpdateDate(now);
		Preferences.setConfigResponse(config);
	}
}
