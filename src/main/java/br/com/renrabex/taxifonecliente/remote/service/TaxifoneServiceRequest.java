/*
 * Sends HTTP requests to a list of service hosts kept in Preferences, switching between hosts and
 * reloading the host configuration when requests fail. requestUrl drives the flow: it tries every
 * host, starting from the last one that answered. If none answers, it forces a config update and
 * retries once, but only when new hosts appeared. Inside the per-host retry loop, the first
 * failure may fetch fresh config; if hosts or port changed, it saves them and throws
 * ConfigHasChangedException, which restarts the host walk. isConfigUpdated limits that fetch to
 * once until resetState is called.
 */
package br.com.renrabex.taxifonecliente.remote.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.service.PropertiesUpdater;
import br.com.renrabex.taxifonecliente.util.EnvironmentUtil;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class TaxifoneServiceRequest {

	private static final String TAG = TaxifoneServiceRequest.class.getSimpleName();

	private static final int REQUEST_ATTEMPTS = 3;
	private static final int TIME_BETWEEN_ATTEMPTS = 1000;

	/**
	 * Connect and read timeout in milliseconds for every request except "login", which uses a
	 * fixed 70000.
	 */
	private final int timeout;
	private final Context context;
	private PropertiesUpdater propertiesUpdater;
	/**
	 * Set once the retry loop has fetched remote config, and stays true until resetState. So the
	 * config check in the middle of a request, and the restart it can trigger, happens at most
	 * once per reset.
	 */
	private boolean isConfigUpdated;

	public TaxifoneServiceRequest(String companyCode, int timeout, Context context, String versionNumber) {
		this.timeout = timeout;
		this.context = context;

		this.propertiesUpdater = new PropertiesUpdater(companyCode, versionNumber, context);
	}

	public void resetState() {
		this.isConfigUpdated = false;
	}

	/**
	 * Returns the response body of the first host that answers. Throws RuntimeException when every
	 * host fails and a forced config update brings no host that was not already tried.
	 */
	public String requestUrl(String url, Map<String, Object> parameters) {
		propertiesUpdater.updateIfNeeded();

		EnvironmentUtil.isDebuggable(context);

		String response = requestUrlOnCurrentServiceHosts(url, parameters);
		if (response != null) return response;

		// The host list is captured before and after the forced update; if every host after the
		// update was already in the old list, a retry would only repeat the same failures.
		// Example: old [a,b] and new [b] gives containsAll true, so it throws; new [b,c] leads to
		// a second walk.
		List<String> hostsBeforeUpdate = Preferences.service.getHostsList();
		propertiesUpdater.update();
		List<String> hostsAfterUpdate = Preferences.service.getHostsList();
		if (hostsBeforeUpdate.containsAll(hostsAfterUpdate)) {
			throw new RuntimeException("não foi possível obter resposta do serviço; método: " + url);
		}

		return requestUrlOnCurrentServiceHosts(url, parameters);
	}

	/**
	 * Builds a Properties holding the two keys that configHasChanged compares, pointing at
	 * localhost port 8888.
	 */
	private Properties fakeConfig() {
		Properties p = new Properties();
		p.put("hostsPref", "localhost");
		p.put("portPrefClient", "8888");
		return p;
	}

	private void changeServiceHostsPrefsToTestConfigReloading() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("taxifoneService.hosts.current", "host-b.example");
		editor.putString("taxifoneService.hosts", "host-a.example,host-b.example");
		editor.commit();
	}

	/**
	 * Walks the hosts in queued order and tries each up to REQUEST_ATTEMPTS times. The first host
	 * that answers is stored as current, so the next call starts with it; returns null when all
	 * fail.
	 */
	private String requestUrlOnCurrentServiceHosts(String url, Map<String, Object> parameters) {
		try {
			String hostsCurrentHost = Preferences.service.getHostsCurrentHost();
			List<String> hosts = queueServiceHosts(hostsCurrentHost);

			for (String host : hosts) {
				String response = tryToRequestUrlUpToMaxAttempts(host, url, parameters);
				if (response != null) {
					Preferences.service.setHostsCurrentHost(host);
					return response;
				}
			}

		} catch (ConfigHasChangedException e) {
			Log.d(LogUtil.getTag(getClass()), "configurações mudaram; tentando novamente com novas configurações");
			// A config change found mid-loop restarts the walk with the newly saved hosts. The
			// recursion ends because isConfigUpdated is already true, so no second fetch happens
			// before resetState.
			return requestUrlOnCurrentServiceHosts(url, parameters);
		}
		return null;
	}

	// Rotates the host list so that the current host comes first.
	private List<String> queueServiceHosts(String hostsCurrentHost) {
		// Returns the list unchanged when there is no current host, only one host, a current host
		// not in the list, or a current host already first.
		List<String> list = Preferences.service.getHostsList();
		if (StringUtils.isNullOrEmpty(hostsCurrentHost) || list.size() == 1) {
			return list;
		}
		if (!list.contains(hostsCurrentHost)) {
			return list;
		}
		String[] queuedList = new String[list.size()];
		int indexOfCurrent = list.indexOf(hostsCurrentHost);
		if (indexOfCurrent == 0) return list;
		// newIndexOfCurrent is where the element at index 0 lands. Example: [a,b,c,d] with current
		// c at index 2 gives newIndexOfCurrent = 4-2 = 2, so a→2, b→3, c→0, d→1, giving [c,d,a,b].
		int newIndexOfCurrent = list.size() - indexOfCurrent;
		for (int i = 0; i < list.size(); i++) {
			if (i < indexOfCurrent) {
				queuedList[i + newIndexOfCurrent] = list.get(i);
			} else {
				queuedList[i - indexOfCurrent] = list.get(i);
			}
		}
		return Arrays.asList(queuedList);
	}

	/**
	 * Makes up to REQUEST_ATTEMPTS requests to one host and returns the first body obtained, or
	 * null after all fail. It sleeps TIME_BETWEEN_ATTEMPTS ms after each failure, including the
	 * last, so a dead host costs about three seconds plus timeouts.
	 */
	protected String tryToRequestUrlUpToMaxAttempts(String host, String url, Map<String, Object> parameters) {
		int attempts = 0;
		while (attempts < REQUEST_ATTEMPTS) {
			String port;
			String hostByReq = host;
			// The port depends on the endpoint: "callStatus" and "rating" use the call-status port
			// from the stored ConfigResponse, and "radar" may switch to the radar host and port.
			// Any missing value falls back to the common hosts port.
			if (url.equals("callStatus") || url.equals("rating")) {
				port = getServiceHostPortCallStatus();
				if (port == null || port.isEmpty()) {
					port = Preferences.service.getHostsPort();
				}
			} else if (url.equals("radar")) {
				String radarHost = getServiceHostRadar();
				if (radarHost != null && !radarHost.isEmpty()) {
					hostByReq = radarHost;
				}
				port = getServiceHostPortRadar();
				if (port == null || port.isEmpty()) {
					port = Preferences.service.getHostsPort();
				}
			} else {
				port = Preferences.service.getHostsPort();
			}
			String typeHttpClient = TaxifoneHttpClient.TYPE_APACHE;
			int realTimeout = timeout;
			// "login" uses the other client type and a 70-second timeout regardless of the
			// configured timeout.
			if (url.equals("login")) {
				typeHttpClient = TaxifoneHttpClient.TYPE_HTTP_URL_REQUEST;
				realTimeout = 70000;
			}
			TaxifoneHttpClient connection = TaxifoneHttpClient.Builder.create(typeHttpClient)
					.setBaseUrl("http://" + hostByReq + ":" + port + "/" + url)
					.setUrlParams(parameters)
					.setConnectTimeout(realTimeout)
					.setReadTimeout(realTimeout)
					.build();
			Log.d(getClass().getSimpleName(), String.format("realizando requisição (%s): %s", typeHttpClient, connection.getCompleteUrl()));
			try {
				connection.execute();
				// Any exception from execute or from reading the body counts as a failed attempt,
				// and the loop goes on.
				return connection.getResponseBody();
			} catch (Exception e) {
				Log.e(LogUtil.getTag(getClass()), String.format("erro ao realizar requisição: (%s): %s", typeHttpClient, connection.getCompleteUrl()), e);
			}

			// Runs only after the first failed attempt and once per reset. isConfigUpdated is set
			// before the comparison, so a ConfigHasChangedException cannot lead to another fetch
			// on the restarted walk.
			if (attempts == 0 && !isConfigUpdated) {
				Properties newProperties = propertiesUpdater.fetch();
				isConfigUpdated = true;
				if (configHasChanged(newProperties)) {
					propertiesUpdater.save(newProperties);
					throw new ConfigHasChangedException();
				} else {
					Log.d(LogUtil.getTag(getClass()), "configurações não mudaram; continuando...");
				}
			}

			attempts++;
			try {
				Log.d(LogUtil.getTag(getClass()), "tentativas de realizar requisição: " + attempts + "; aguardando " + TIME_BETWEEN_ATTEMPTS + " (ms) para nova tentativa");
				Thread.sleep(TIME_BETWEEN_ATTEMPTS);
			} catch (InterruptedException e) {
				// An interruption aborts the whole request as a RuntimeException instead of
				// continuing the retries.
				Log.e(TAG, "erro ao requisitar serviço: " + url, e);
				throw new RuntimeException("erro ao requisitar serviço: " + url, e);
			}

		}

		return null;
	}

	/**
	 * Joins the non-null entries as name=value with '&', encoding only the value with Uri.encode.
	 * Names go in raw, and the order follows the map's key iteration. Example: {q:"a b", x:null}
	 * gives "q=a%20b".
	 */
	public static String toQueryString(Map<String, Object> parameters) {
		List<String> params = new ArrayList<String>();

		for (String name : parameters.keySet()) {

			if (parameters.get(name) == null) continue;

			params.add(name + "=" + Uri.encode(parameters.get(name).toString()));
		}

		return TextUtils.join("&", params);
	}

	/**
	 * Counts as changed if the stored hosts string differs from "hostsPref" or the stored port
	 * differs from "portPrefClient". A missing property yields null, which String.equals rejects,
	 * so it counts as changed.
	 */
	private boolean configHasChanged(Properties newProperties) {
		if (!Preferences.service.getHostsString().equals(getServiceHostsFromConfig(newProperties))) {
			return true;
		}
		return !Preferences.service.getHostsPort().equals(getServiceHostsPortFromConfig(newProperties));
	}

	private String getServiceHostsFromConfig(Properties p) {
		return p.getProperty("hostsPref");
	}

	private String getServiceHostsPortFromConfig(Properties p) {
		return p.getProperty("portPrefClient");
	}

	/**
	 * Returns null when no ConfigResponse is stored, as do the radar host and port getters;
	 * callers then use the common hosts port.
	 */
	private String getServiceHostPortCallStatus() {
		ConfigResponse configResponse = Preferences.getConfigResponse();
		if (configResponse == null)
			return null;
		return configResponse.getCallStatusPort();
	}

	private String getServiceHostRadar() {
		ConfigResponse configResponse = Preferences.getConfigResponse();
		if (configResponse == null)
			return null;
		return configResponse.getRadarIp();
	}
	
	private String getServiceHostPortRadar() {
		ConfigResponse configResponse = Preferences.getConfigResponse();
		if (configResponse == null)
			return null;
		return configResponse.getRadarPort();
	}

	/**
	 * Unchecked signal carried out of the retry loop to requestUrlOnCurrentServiceHosts. It holds
	 * no data because the new config has already been saved.
	 */
	class ConfigHasChangedException extends RuntimeException {

	}
}
