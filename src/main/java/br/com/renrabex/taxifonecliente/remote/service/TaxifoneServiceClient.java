/*
 * Wraps a remote taxi service. Each public method fills a request with parameters such as the
 * client's version, language, device, company code or user data, then sends it under a named
 * service method and reads the XML reply into a typed response with Simple XML's Persister. The
 * static create factory sets the company code, mapped language and version, and chooses the real
 * or the fake request transport. Synchronous calls go through callServiceSync, which adds cod_cli,
 * resets the transport and sends the request. The asynchronous variants run that same path on an
 * AsyncTask and report to an OriginalServiceResultHandler, while driver pictures and fare lookups
 * issue HttpRequest GETs directly.
 */
package br.com.renrabex.taxifonecliente.remote.service;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.AgendaItem;
import br.com.renrabex.taxifonecliente.remote.model.AndroidRequest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiResponse;
import br.com.renrabex.taxifonecliente.remote.model.ChangeDestinationResponse;
import br.com.renrabex.taxifonecliente.remote.model.CheckAuthRequest;
import br.com.renrabex.taxifonecliente.remote.model.CheckAuthResponse;
import br.com.renrabex.taxifonecliente.remote.model.CheckCorporateRegistryRequest;
import br.com.renrabex.taxifonecliente.remote.model.CheckCorporateRegistryResponse;
import br.com.renrabex.taxifonecliente.remote.model.ConfigRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.CurrentStatusRequest;
import br.com.renrabex.taxifonecliente.remote.model.CurrentStatusResponse;
import br.com.renrabex.taxifonecliente.remote.model.DriverPictureResponse;
import br.com.renrabex.taxifonecliente.remote.model.GenericRequest;
import br.com.renrabex.taxifonecliente.remote.model.GenericResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.remote.model.OriginNonStandardResponse;
import br.com.renrabex.taxifonecliente.remote.model.PaypalPlusTokenResponse;
import br.com.renrabex.taxifonecliente.remote.model.RadarResponse;
import br.com.renrabex.taxifonecliente.remote.model.RatingRequest;
import br.com.renrabex.taxifonecliente.remote.model.RatingResponse;
import br.com.renrabex.taxifonecliente.remote.model.ServersByLocationResponse;
import br.com.renrabex.taxifonecliente.remote.model.SetPasswordRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiAgendaRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiAgendaResponse;
import br.com.renrabex.taxifonecliente.remote.model.TaxiCancelRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiCancelResponse;
import br.com.renrabex.taxifonecliente.remote.model.TaxiStatusRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiStatusResponse;
import br.com.renrabex.taxifonecliente.remote.model.ValorBandeiradaResponse;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.github.kevinsawicki.http.HttpRequest;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.simpleframework.xml.core.Persister;

/**
 * No constructor is declared, so a plain new leaves the transport and codes null, and the first
 * service call would then fail inside callServiceSync's try block, where the exception is logged
 * and rethrown; create fills every instance field.
 */
public class TaxifoneServiceClient {

	/**
	 * Log tag for most log calls here; the background task in callServiceAsync tags its error with
	 * LogUtil's tag for this class instead.
	 */
	public static String TAG = "ORIGINAL_SERVICE";

	/** Setting that points the fare lookup at another host. */
	public static final String FARE_LOOKUP_URL_PREFS_KEY = "FARE_LOOKUP_URL";

	/**
	 * Builds a configured client; mobilelanguage must not be null, since startsWith is called on
	 * it before anything else.
	 */
	public static TaxifoneServiceClient create(String cod_cli,
			int timeout, String mobilelanguage, String mobileversion,
			Context context, boolean fake) {
		// Only the prefix is checked, so "pt-BR" becomes "portugues" and "en_US" becomes "ingles",
		// while any other code such as "es" is sent to the server unchanged.
		if (mobilelanguage.startsWith("pt")) {
			mobilelanguage = "portugues";
		} else if (mobilelanguage.startsWith("en")) {
			mobilelanguage = "ingles";
		}

		TaxifoneServiceClient client = new TaxifoneServiceClient();
		client.companyCode = cod_cli;
		client.language = mobilelanguage;
		client.versionCode = mobileversion;

		// The fake transport receives the same arguments as the real one and is stored in the same
		// field, so every call path below uses whichever was chosen here.
		if (fake) {
			client.taxifoneServiceRequest = new FakeTaxifoneServiceRequest(
					cod_cli, timeout, context, mobileversion);
		} else {
			client.taxifoneServiceRequest = new TaxifoneServiceRequest(cod_cli,
					timeout, context, mobileversion);
		}

		return client;
	}

	/**
	 * Method names passed to the transport's requestUrl; each public call picks one, and the same
	 * name is used by both the sync and async forms of a call.
	 */
	public static final String METHOD_CONFIG = "config";

	public static final String METHOD_CURRENT_STATUS = "currentStatus";

	public static final String METHOD_CALL = "call";

	public static final String METHOD_HISTORY = "history";

	public static final String METHOD_AGENDA = "agenda";

	public static final String METHOD_CANCEL = "cancel";

	public static final String METHOD_STATUS = "status";

	public static final String METHOD_CALL_STATUS = "callStatus";

	public static final String METHOD_LOGIN = "login";

	public static final String METHOD_SET_PASSWORD = "setPassword";

	public static final String METHOD_CHECK_AUTH = "checkAuth";

	public static final String METHOD_CHECK_CORPORATE_REGISTRY = "checkCorporateRegistry";

	public static final String METHOD_RATING = "rating";

	public static final String METHOD_RADAR = "radar";

	public static final String METHOD_GET_FACEBOOK_USER = "getfcbkuser";

	public static final String METHOD_ORIGIN_NON_STANDARD = "originNonStandard";

	public static final String METHOD_SERVICE_ERROR = "serviceError";

	public static final String METHOD_DRIVER_PICTURE = "driverpicture";

	public static final String METHOD_PAYPAL_PLUS_TOKEN = "getpaypalplustoken";

	public static final String METHOD_PAYPAL_PLUS_EXECUTE_PAYMENT = "executePaypalPayment";

	public static final String METHOD_PIN_VALIDATED = "pinValidated";

	public static final String METHOD_SERVERS_BY_LOCATION = "serversByLocation";

	public static final String METHOD_CHANGE_DESTINATION = "changeDestination";

	/**
	 * Transport set once by create and reused for every request made through this client.
	 */
	private TaxifoneServiceRequest taxifoneServiceRequest;

	private String companyCode;

	private String language;

	private String versionCode;

	/**
	 * Shared synchronous path for all calls that use the transport: it adds cod_cli to the map
	 * from getParams, resets the transport, sends the request and decodes the reply into
	 * responseClass. A null reply yields null, so every typed wrapper that casts this result can
	 * also return null.
	 */
	private Object callServiceSync(String method, AndroidRequest requestObj,
			Class responseClass) throws Exception {
		Map<String, Object> params = requestObj.getParams();
		params.put("cod_cli", companyCode);

		String response = null;
		try {
			// The transport is reset before each request because one transport instance serves
			// every call made by this client.
			taxifoneServiceRequest.resetState();
			response = taxifoneServiceRequest.requestUrl(method, params);
		} catch (Exception ex) {
			Log.e(TAG, "erro ao requisitar serviço", ex);
			throw ex;
		}

		if (response != null) {
			try {
				// A body that doesn't map onto responseClass is logged in full, together with the
				// exception, and the exception is rethrown to the caller.
				return new Persister().read(responseClass, response);
			} catch (Exception ex) {
				Log.e(TAG, "erro ao ler resposta do serviço; resposta: "
						+ response, ex);
				throw ex;
			}
		}

		return null;
	}

	/**
	 * Runs callServiceSync off the main thread. Any exception becomes a generic failure message,
	 * without the exception itself, and a null result that raised no exception is passed to
	 * onSucess as null, so handlers must accept a null result.
	 */
	private void callServiceAsync(final String method,
			final AndroidRequest requestObj,
			final OriginalServiceResultHandler handler, final Class responseClass) {
		new AsyncTask<Void, Void, Object>() {

			// Written in doInBackground and read in onPostExecute; AsyncTask runs these in that
			// order, so the flag is set before the handler is chosen.
			boolean isError;

			@Override
			protected Object doInBackground(Void... args) {
				try {
					return callServiceSync(method, requestObj, responseClass);
				} catch (Exception ex) {
					Log.e(LogUtil.getTag(TaxifoneServiceClient.class),
							"erro ao chamar serviço", ex);
					isError = true;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (isError) {
					handler.onFailure("Erro ao requisitar serviço.");
				} else {
					handler.onSucess(result);
				}
			}

		}.execute((Void[]) null);
	}

	/**
	 * Version and language are stamped onto the request before it is queued; configSync below
	 * sends the same request on the caller's thread.
	 */
	public void config(ConfigRequest requestObj,
			OriginalServiceResultHandler handler) {
		requestObj.setVersion(versionCode);
		requestObj.setLanguage(language);
		callServiceAsync(METHOD_CONFIG, requestObj, handler,
				ConfigResponse.class);
	}

	public @Nullable ConfigResponse configSync(ConfigRequest requestObj) throws Exception {
		requestObj.setVersion(versionCode);
		requestObj.setLanguage(language);
		return (ConfigResponse) callServiceSync(METHOD_CONFIG, requestObj,
				ConfigResponse.class);
	}

	/**
	 * Blocks the calling thread; exceptions from the transport or the XML read reach the caller.
	 */
	public CurrentStatusResponse currentStatus(CurrentStatusRequest requestObj)
			throws Exception {
		requestObj.setVersion(versionCode);
		requestObj.setLanguage(language);
		return (CurrentStatusResponse) callServiceSync(METHOD_CURRENT_STATUS,
				requestObj, CurrentStatusResponse.class);
	}

	public void call(CallTaxiRequest requestObj,
			OriginalServiceResultHandler handler) {
		requestObj.setVersion(versionCode);
		requestObj.setLanguage(language);
		callServiceAsync(METHOD_CALL, requestObj, handler,
				CallTaxiResponse.class);
	}

	public void agenda(TaxiAgendaRequest requestObj,
			OriginalServiceResultHandler handler) {
		requestObj.setVersion(versionCode);
		requestObj.setLanguage(language);
		callServiceAsync(METHOD_AGENDA, requestObj, handler,
				TaxiAgendaResponse.class);
	}

	public void cancel(TaxiCancelRequest requestObj,
			OriginalServiceResultHandler handler) {
		requestObj.setVersion(versionCode);
		requestObj.setLanguage(language);
		callServiceAsync(METHOD_CANCEL, requestObj, handler,
				TaxiCancelResponse.class);
	}

	public void status(TaxiStatusRequest requestObj,
			OriginalServiceResultHandler handler) {
		requestObj.setVersion(versionCode);
		requestObj.setLanguage(language);
		// Sends "callStatus", not "status"; rideStatus is the method that uses METHOD_STATUS.
		callServiceAsync(METHOD_CALL_STATUS, requestObj, handler,
				TaxiStatusResponse.class);
	}

    /**
     * Reuses the agenda request and response types and differs from agenda only in the method name
     * sent.
     */
    public void history(TaxiAgendaRequest requestObj,
                      OriginalServiceResultHandler handler) {
        requestObj.setVersion(versionCode);
        requestObj.setLanguage(language);
        callServiceAsync(METHOD_HISTORY, requestObj, handler,
                TaxiAgendaResponse.class);
    }

	public void login(LoginRequest requestObj,
			OriginalServiceResultHandler handler) {
		requestObj.setVersion(versionCode);
		requestObj.setLanguage(language);
		callServiceAsync(METHOD_LOGIN, requestObj, handler,
				LoginResponse.class);
	}

	/**
	 * Blocking form of login, with the same version and language stamping.
	 */
	public LoginResponse loginSync(LoginRequest requestObj) throws Exception {
		requestObj.setVersion(versionCode);
		requestObj.setLanguage(language);
		return (LoginResponse) callServiceSync(METHOD_LOGIN, requestObj,
				LoginResponse.class);
	}

	public void rating(RatingRequest requestObj,
			OriginalServiceResultHandler handler) {
		requestObj.setVersion(versionCode);
		requestObj.setLanguage(language);
		callServiceAsync(METHOD_RATING, requestObj, handler,
				RatingResponse.class);
	}

	// Métodos de chamada direta (síncrona) da API
	public CheckAuthResponse checkAuthSync(CheckAuthRequest requestObj)
			throws Exception {
		// Unlike the calls above, the sync methods from here on set no version or language, so the
		// server receives only the request's own params plus cod_cli.
		return (CheckAuthResponse) callServiceSync(METHOD_CHECK_AUTH,
				requestObj, CheckAuthResponse.class);
	}

	public GenericResponse setPasswordSync(SetPasswordRequest requestObj)
			throws Exception {
		return (GenericResponse) callServiceSync(METHOD_SET_PASSWORD,
				requestObj, GenericResponse.class);
	}

	public CheckCorporateRegistryResponse checkCorporateRegistrySync(
			CheckCorporateRegistryRequest requestObj) throws Exception {
		return (CheckCorporateRegistryResponse) callServiceSync(
				METHOD_CHECK_CORPORATE_REGISTRY, requestObj,
				CheckCorporateRegistryResponse.class);
	}

	/**
	 * Sends "status" and reads the reply straight into an AgendaItem rather than a response
	 * wrapper.
	 */
	public AgendaItem rideStatus(GenericRequest requestObj) throws Exception {
		return (AgendaItem) callServiceSync(METHOD_STATUS, requestObj,
				AgendaItem.class);
	}

	/**
	 * Builds its own query and URL instead of using the transport, taking the host and port from
	 * Preferences.service. Any exception in the block, including a failed XML read, is logged and
	 * turned into an empty DriverPictureResponse, so this method returns an object even when every
	 * attempt fails.
	 */
	public DriverPictureResponse driverPicture(String prefix, String cod_qru)
			throws Exception {
		String response = null;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("device", "Android");
			params.put("version", versionCode);
			params.put("cod_cli", companyCode);
			params.put("prefixo", prefix);
			params.put("cod_qru", cod_qru);

			String baseUrl = "http://";
			baseUrl += Preferences.service.getHostsCurrentHost() + ":"
					+ Preferences.service.getHostsPort();
			String url = baseUrl + "/" + METHOD_DRIVER_PICTURE + "?"
					+ TaxifoneServiceRequest.toQueryString(params);

			HttpRequest request = null;
			int tentativas = 0;
			// Makes at most five GETs; only an HTTP 200 stops the loop early and keeps the body.
			// Other bodies are only logged, so after five non-200 replies response is still null
			// when the read below runs.
			while (tentativas < 5) {
				tentativas++;
				Log.d(TAG, "realizando geocodificação; tentativas: "
						+ tentativas + "; url: " + url);

				request = HttpRequest.get(url);
				if (request.code() == HttpURLConnection.HTTP_OK) {
					response = request.body();
					break;
				} else {
					Log.d(TAG, "resposta: " + request.body());
				}
			}

			return new Persister().read(DriverPictureResponse.class, response);
		} catch (Exception ex) {
			Log.e(TAG, "erro inesperado", ex);
			if (response != null) {
				Log.d(TAG, "resposta: " + response);
			}
			return new DriverPictureResponse();
		}
	}

	/**
	 * Looks up fare data for a city and state through a separate HTTP endpoint and returns null
	 * both for an empty reply and for any error.
	 */
	public ValorBandeiradaResponse valorBandeirada(String cidade, String estado) {
		try {
			String body = null;

			// LinkedHashMap keeps cidade before estado in the query string; both values are
			// URL-encoded as UTF-8 here, before HttpRequest.append joins them to the URL.
			Map<String, String> params = new LinkedHashMap<>();
			params.put("cidade", URLEncoder.encode(cidade, "utf-8"));
			params.put("estado", URLEncoder.encode(estado, "utf-8"));
			// The base URL comes from the FARE_LOOKUP_URL preference, with a built-in default used
			// when that setting is absent.
			String url = HttpRequest.append(PreferencesUtils.getString(
					FARE_LOOKUP_URL_PREFS_KEY, "http://fare-lookup.example:8699/consultar"), params);
			Log.i("app", "realizando requisição: " + url);
			HttpRequest request = HttpRequest.get(url);
			// Both timeouts are set to 10000 ms before body() is called, because body() is what
			// opens the connection and reads the reply.
			request.getConnection().setConnectTimeout(10000);
			request.getConnection().setReadTimeout(10000);
			body = request.body();

			if (body == null || body.isEmpty()) {
				return null;
			} else {
				return new Persister().read(ValorBandeiradaResponse.class, body);
			}
		} catch (Exception ex) {
			Log.d(TAG, "erro inesperado", ex);
			return null;
		}
	}

	/*
	 * Desativa a verificação de certificado e de hostname nas conexões HTTPS.
	 */
	private static void disableSSLCertificateChecking() {
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			public void checkClientTrusted(X509Certificate[] arg0,
					String arg1) throws CertificateException {

			}

			public void checkServerTrusted(X509Certificate[] arg0,
					String arg1) throws CertificateException {

			}
		} };

		try {
			SSLContext sc = SSLContext.getInstance("TLS");

			sc.init(null, trustAllCerts, new java.security.SecureRandom());

			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

			@Override
			public boolean verify(String arg0, SSLSession arg1) {
				return true;
			}
		});

	}

	/**
	 * Sends an empty GenericRequest, so the only parameter is the cod_cli that callServiceSync
	 * adds.
	 */
	public PaypalPlusTokenResponse getPaypalPlusAccessToken() throws Exception {

		return (PaypalPlusTokenResponse) callServiceSync(
				METHOD_PAYPAL_PLUS_TOKEN, new GenericRequest(),
				PaypalPlusTokenResponse.class);

	}

	/**
	 * Arguments are sent under the server's parameter names, for example paymentId as paymentid,
	 * payerId as payerid and tokenId as remcard; no version or language is added.
	 */
	public GenericResponse executePaypalPayment(String email,
			String hashEmail, String paymentId, String payerId,
			String value, String tokenId, String isCancel) throws Exception {

		GenericRequest requestObj = new GenericRequest();
		requestObj.put("email", email);
		requestObj.put("password", hashEmail);
		requestObj.put("paymentid", paymentId);
		requestObj.put("payerid", payerId);
		requestObj.put("remcard", tokenId);
		requestObj.put("mode", isCancel);
		requestObj.put("value", value);

		return (GenericResponse) callServiceSync(
				METHOD_PAYPAL_PLUS_EXECUTE_PAYMENT, requestObj,
				GenericResponse.class);
	}

	/**
	 * Sends only the id and cod_cli, and reads the reply as a GenericResponse.
	 */
	public GenericResponse getFacebookUser(String facebook_id) throws Exception {
		GenericRequest requestObj = new GenericRequest();
		requestObj.put("id", facebook_id);

		return (GenericResponse) callServiceSync(METHOD_GET_FACEBOOK_USER,
				requestObj, GenericResponse.class);
	}

	/**
	 * Coordinates are formatted with Locale.US and six decimals, so the separator is always a dot
	 * whatever the device locale; for example -23.5505199 is sent as "-23.550520".
	 */
	public RadarResponse radar(Double lat, Double lng, Integer radius,
			Integer numbers_requested) throws Exception {
		GenericRequest requestObj = new GenericRequest();
		requestObj.put("version", versionCode);
		requestObj.put("customer_lat", String.format(Locale.US, "%.6f", lat));
		requestObj.put("customer_lng", String.format(Locale.US, "%.6f", lng));
		requestObj.put("radius", radius);
		requestObj.put("numberOfCabs", numbers_requested);

		return (RadarResponse) callServiceSync(METHOD_RADAR, requestObj,
				RadarResponse.class);
	}

	// Método para dar check se a informação do PIN já foi validada.
	public GenericResponse pinValidated(String email, String hashPassword)
			throws Exception {
		// Sends the email and hashed password with cod_cli, and reads the reply as a
		// GenericResponse.
		GenericRequest requestObj = new GenericRequest();
		requestObj.put("email", email);
		requestObj.put("password", hashPassword);

		return (GenericResponse) callServiceSync(METHOD_PIN_VALIDATED,
				requestObj, GenericResponse.class);
	}

	/**
	 * Adds the device, version and company fields. cod_cli is set again by callServiceSync with
	 * the same value, so the entry is only overwritten with itself.
	 */
	private void setCommonParams(GenericRequest requestObj) {
		requestObj.put("device", "Android");
		requestObj.put("version", versionCode);
		requestObj.put("cod_cli", companyCode);
	}

	/**
	 * A null loginObj adds nothing, so callers may pass null for requests made without a logged-in
	 * user.
	 */
	private void setUserParams(GenericRequest requestObj, LoginRequest loginObj) {
		if (loginObj != null) {
			requestObj.put("mobile", loginObj.getMobile());
			requestObj.put("companyid", loginObj.getCompanyid());
			requestObj.put("re", loginObj.getRe());
		}
	}

	/**
	 * Each address part is sent only when present, so a partial Address still yields a valid
	 * request with fewer fields.
	 */
	public ChangeDestinationResponse changeDestination(String cod_qru,
			Address address, LoginRequest loginObj) throws Exception {
		GenericRequest requestObj = new GenericRequest();
		setCommonParams(requestObj);
		setUserParams(requestObj, loginObj);
		requestObj.put("qru", cod_qru);

		if (address.getThoroughfare() != null) {
			requestObj.put("destination", address.getThoroughfare());
		}

		if (address.getSubLocality() != null) {
			requestObj.put("locality", address.getSubLocality());
		}

		if (address.getSubAdminArea() != null) {
			requestObj.put("city", address.getSubAdminArea());
		}

		// The coordinate pair is sent only when both values are nonzero. An address at lat 0.0
		// with lng -46.6 therefore omits destination_latlng, while -23.55 and -46.63 give
		// "-23.55,-46.63" through Double's default string form.
		if (address.getLatitude() != 0.0 && address.getLongitude() != 0.0) {
			requestObj.put("destination_latlng",
					address.getLatitude() + "," + address.getLongitude());
		}

		return (ChangeDestinationResponse) callServiceSync(
				METHOD_CHANGE_DESTINATION, requestObj,
				ChangeDestinationResponse.class);
	}

	/**
	 * City and state are optional, but latlng is always sent, built from the Address coordinates
	 * the same way as in changeDestination.
	 */
	public OriginNonStandardResponse originNonStandard(Address address,
			LoginRequest loginObj) throws Exception {
		GenericRequest requestObj = new GenericRequest();
		setCommonParams(requestObj);
		setUserParams(requestObj, loginObj);

		if (address.getSubAdminArea() != null) {
			requestObj.put("city", address.getSubAdminArea());
		}

		if (address.getAdminArea() != null) {
			requestObj.put("state", address.getAdminArea());
		}

		requestObj.put("latlng", address.getLatitude() + ","
				+ address.getLongitude());

		return (OriginNonStandardResponse) callServiceSync(
				METHOD_ORIGIN_NON_STANDARD, requestObj,
				OriginNonStandardResponse.class);
	}

	/**
	 * Lists the service and error pairs that aren't worth reporting, compared with exact,
	 * case-sensitive string equality; service and error must not be null. For example
	 * ("google_geocode", "ZERO_RESULTS") gives true, while ("google_place_autocomplete",
	 * "OVER_QUERY_LIMIT") gives false and is reported.
	 */
	public static boolean serviceErrorShouldIgnore(String service, String error) {
		if (service.equals("google_place_autocomplete")
				&& (error.equals("INVALID_REQUEST") || error
						.equals("ZERO_RESULTS"))) {
			return true;
		}

		if (service.equals("google_geocode")
				&& (error.equals("OVER_QUERY_LIMIT") || error
						.equals("ZERO_RESULTS"))) {
			return true;
		}

		if (service.equals("google_directions")
				&& (error.equals("OVER_QUERY_LIMIT") || error
						.equals("ZERO_RESULTS"))) {
			return true;
		}

		if (service.equals("foursquare_venues_search")
				&& (error.equals("param_error"))) {
			return true;
		}

		return false;
	}

	/**
	 * Ignored pairs return an empty GenericResponse without any network call, so callers get a
	 * non-null result in that case.
	 */
	public GenericResponse serviceError(String service, String key,
			String error, String details) throws Exception {
		if (serviceErrorShouldIgnore(service, error)) {
			return new GenericResponse();
		}

		GenericRequest requestObj = new GenericRequest();
		setCommonParams(requestObj);

		requestObj.put("service", service);

		// The key is included only for autocomplete quota or denied errors; every other report
		// leaves it out.
		if ((service.equals("google_place_autocomplete"))
				&& ((error.equals("OVER_QUERY_LIMIT")) || (error
						.equals("REQUEST_DENIED")))) {
			requestObj.put("key", key);
		}

		requestObj.put("error", error);
		// Details are optional; a null value is simply left out of the request.
		if (details != null) {
			requestObj.put("details", details);
		}

		return (GenericResponse) callServiceSync(
				METHOD_SERVICE_ERROR, requestObj, GenericResponse.class);
	}

	/**
	 * With a login present, the stored user fields are sent along with pinValidated, which is "1"
	 * only when the saved account status equals STATUS_PIN_CHECKED and "0" otherwise.
	 */
	public ServersByLocationResponse serversByLocation(Double lat, Double lng,
			LoginRequest loginObj) throws Exception {
		GenericRequest requestObj = new GenericRequest();
		setCommonParams(requestObj);

		if (loginObj != null) {
			requestObj.put("name", loginObj.getName());
			requestObj.put("mobile", loginObj.getMobile());
			requestObj.put("email", loginObj.getEmail());
			requestObj.put("password", loginObj.getPassword());
			requestObj.put("gender", loginObj.getGender());
			requestObj.put("fcbk", loginObj.getFacebookUserId());
			requestObj.put("companyid", loginObj.getCompanyid());

			Boolean pinValidated = PreferencesUtils
					.getInt(Constants.PREF_ACCOUNT_STATUS) == Constants.STATUS_PIN_CHECKED;
			requestObj.put("pinValidated", pinValidated ? "1" : "0");
		}

		// Each coordinate is sent only when it is non-null, as the Double itself rather than as a
		// formatted string, so one may be sent without the other.
		if (lat != null) {
			requestObj.put("lat", lat);
		}

		if (lng != null) {
			requestObj.put("lng", lng);
		}

		return (ServersByLocationResponse) callServiceSync(
				METHOD_SERVERS_BY_LOCATION, requestObj,
				ServersByLocationResponse.class);
	}
}
