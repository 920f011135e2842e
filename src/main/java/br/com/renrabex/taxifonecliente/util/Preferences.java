/*
 * Static accessors that read and write keyed app settings through PreferencesUtils, grouped into
 * payment (paypal), login (user) and host (service) sections plus top-level config, notification,
 * location and link values. Most setters use the RemovingIfNull variants of PreferencesUtils. The
 * service section layers in-memory overrides over the stored host settings: while a non-empty
 * hosts-string override is set, the host-string, current-host and port getters read static fields
 * instead of storage, and setHostsCurrentHost writes to memory only. The overrides live only in
 * these static fields.
 */
package br.com.renrabex.taxifonecliente.util;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.model.FacebookLoginData;
import br.com.renrabex.taxifonecliente.model.PaypalPlusUserData;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preferences {


    /**
     * Payment values; each setter goes through a RemovingIfNull variant of PreferencesUtils.
     */
    public static class paypal {

        public static final String PAYPAL_BILLING_AGREEMENT_ID = "PAYPAL_BILLING_AGREEMENT_ID";
        public static final String PAYPAL_USER_CPF = "PAYPAL_USER_CPF";
        public static final String PAYPAL_PLUS_USER_DATA = "PAYPAL_PLUS_USER_DATA";

        public static String getPaypalBillingAgreementId() {
            return PreferencesUtils.getString(PAYPAL_BILLING_AGREEMENT_ID);
        }

        public static void setPaypalBillingAgreementId(String paymentId) {
            PreferencesUtils.setStringRemovingIfNull(PAYPAL_BILLING_AGREEMENT_ID, paymentId);
        }

        public static String getPaypalUserCpf() {
            return PreferencesUtils.getString(PAYPAL_USER_CPF);
        }

        public static void setPaypalUserCpf(String cpf) {
            PreferencesUtils.setStringRemovingIfNull(PAYPAL_USER_CPF, cpf);
        }

        public static PaypalPlusUserData getPaypalPlusUserData(){
            return PreferencesUtils.getObject(PAYPAL_PLUS_USER_DATA, PaypalPlusUserData.class);
        }

        public static void setPaypalPlusUserData(PaypalPlusUserData paypalPlusUserData) {
            PreferencesUtils.setObjectRemovingIfNull(PAYPAL_PLUS_USER_DATA, paypalPlusUserData);
        }
    }

    /**
     * Login state; the login request is kept under Constants.PREF_ACCOUNT rather than under a key
     * declared in this class.
     */
    public static class user {

        public static final String LOGIN_DONE_ONCE = "LOGIN_DONE_ONCE";

        public static final String LOGIN_RESPONSE = "USER_LOGIN_RESPONSE";

        public static final String FACEBOOK_LOGIN_DATA = "FACEBOOK_LOGIN_DATA";

        public static LoginResponse getLoginResponse() {
            return PreferencesUtils.getObject(LOGIN_RESPONSE, LoginResponse.class);
        }

        public static void setLoginResponse(LoginResponse loginResponse) {
            PreferencesUtils.setObjectRemovingIfNull(LOGIN_RESPONSE, loginResponse);
        }

        public static LoginRequest getLoginRequest() {
            return  PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
        }

        public static void setLoginRequest(LoginRequest loginRequest) {
            PreferencesUtils.setObjectRemovingIfNull(Constants.PREF_ACCOUNT, loginRequest);
        }

        public static FacebookLoginData getFacebookLoginData(){
            return PreferencesUtils.getObject(FACEBOOK_LOGIN_DATA, FacebookLoginData.class);
        }

        public static void setFacebookLoginData(FacebookLoginData facebookLoginData){
            PreferencesUtils.setObjectRemovingIfNull(FACEBOOK_LOGIN_DATA, facebookLoginData);
        }

        public static boolean getLoginDoneOnce() {
            return PreferencesUtils.getBoolean(LOGIN_DONE_ONCE);
        }

        public static void setLoginDoneOnce(boolean value) {
            PreferencesUtils.setBoolean(LOGIN_DONE_ONCE, value);
        }

    }

    public static ConfigResponse getConfigResponse() {
        return PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
    }

    public static void setConfigResponse(ConfigResponse configResponse) {
        // Uses plain setObject, unlike the other object setters here, which use
        // setObjectRemovingIfNull.
        PreferencesUtils.setObject(Constants.PREF_CONFIG, configResponse);
    }

    private static final String NOTIFICATION_ID = "NOTIFICATION_ID_PREFS_KEY";
    public static final String SERVERS_BY_LOCATION_LAST_CITY_AND_STATE = "SERVERS_BY_LOCATION_LAST_CITY_AND_STATE";
    private static final String FORCE_CONFIG_UPDATE = "configTracker.forceConfigUpdate";
    public static final String LAST_COMPLETE_CONFIG_UPDATE_TIME = "LAST_COMPLETE_CONFIG_UPDATE_TIME";
    public static final String CALL_TAXI_LINK_DATA = "CALL_TAXI_LINK_DATA";


    public static boolean getForceConfigUpdate() {
        return PreferencesUtils.getBoolean(FORCE_CONFIG_UPDATE);
    }

    public static void setForceConfigUpdate(boolean value) {
        PreferencesUtils.setBoolean(FORCE_CONFIG_UPDATE, value);
    }

    /**
     * Reads the stored counter, adds one, stores it and returns it; a stored 4 becomes 5, and 5 is
     * returned. The read and the write are two separate PreferencesUtils calls.
     */
    public static int nextNotificationId() {
        int id = PreferencesUtils.getInt(NOTIFICATION_ID);
        id++;
        PreferencesUtils.setInt(NOTIFICATION_ID, id);
        return id;
    }

    public static String getServersByLocationLastCityAndState() {
        return PreferencesUtils.getString(SERVERS_BY_LOCATION_LAST_CITY_AND_STATE);
    }

    public static void setServersByLocationLastCityAndState(String cityState) {
        PreferencesUtils.setStringRemovingIfNull(SERVERS_BY_LOCATION_LAST_CITY_AND_STATE, cityState);
    }


    public static String getCallTaxiLinkData() {
        return PreferencesUtils.getString(CALL_TAXI_LINK_DATA);
    }

    public static void setCallTaxiLinkData(String callTaxiLinkData) {
        PreferencesUtils.setStringRemovingIfNull(CALL_TAXI_LINK_DATA, callTaxiLinkData);
    }


    public static class service {

        public static final String HOSTS_PREFS_KEY = "taxifoneService.hosts";

        public static final String HOSTS_DEFAULT_PORT = "8887";
        public static final String HOSTS_PORT_PREFS_KEY = "taxifoneService.hosts.port";

        public static final String HOSTS_CURRENT_PREFS_KEY = "taxifoneService.hosts.current";

        public static final String HOSTS_APP_VERSION_PREFS_KEY = "taxifoneService.hosts.appVersion";

        /**
         * Static fields kept in memory only; hostsStringOverride alone decides whether every host
         * getter uses them.
         */
        private static String hostsStringOverride;
        private static String hostsPortOverride;
        private static String hostsCurrentHostOverride;

        /**
         * Returns the override while one is active, otherwise the stored string with a null
         * default.
         */
        public static String getHostsString() {
            if (hasHostsOverride()) {
                return hostsStringOverride;
            }
            return PreferencesUtils.getString(HOSTS_PREFS_KEY, null);
        }

        /**
         * Removes all whitespace, then splits on commas: " a.com, b.com " becomes ["a.com",
         * "b.com"]. Arrays.asList gives a fixed-size list, so callers cannot add or remove
         * entries. The empty branch returns a new ArrayList instead.
         */
        public static List<String> getHostsList() {
            if (StringUtils.isNullOrEmpty(getHostsString())) {
                return new ArrayList<>();
            } else {
                return Arrays.asList(getHostsString().replaceAll("\\s", "").split(","));
            }
        }

        /**
         * Writes storage even while an override is active, so the new value is not returned until
         * the override is cleared.
         */
        public static void setHostsString(String value) {
            PreferencesUtils.setString(HOSTS_PREFS_KEY, value);
        }

        /**
         * Takes the override or stored current host, then falls back to the first host in the
         * list; with hosts "h1,h2" and no current host set, it returns h1. It returns null or
         * empty when the list is empty too.
         */
        public static String getHostsCurrentHost() {

            String hostCurrent;

            if (hasHostsOverride()) {
                hostCurrent = hostsCurrentHostOverride;
            } else {
                hostCurrent = PreferencesUtils.getString(HOSTS_CURRENT_PREFS_KEY, null);
            }

            if (StringUtils.isNullOrEmpty(hostCurrent)) {
                List<String> hosts = getHostsList();
                if (!hosts.isEmpty()) {
                    hostCurrent = hosts.get(0);
                }
            }

            return hostCurrent;
        }

        /**
         * While an override is active, only the in-memory field changes and the stored current
         * host is left as it was.
         */
        public static void setHostsCurrentHost(String value) {
            if (hasHostsOverride()) {
                hostsCurrentHostOverride = value;
            } else {
                PreferencesUtils.setString(HOSTS_CURRENT_PREFS_KEY, value);
            }
        }

        /**
         * With an override active, this returns hostsPortOverride even if it is null; the default
         * 8887 applies only to the stored path.
         */
        public static String getHostsPort() {
            if (hasHostsOverride()) {
                return hostsPortOverride;
            }
            return PreferencesUtils.getString(HOSTS_PORT_PREFS_KEY, HOSTS_DEFAULT_PORT);
        }

        public static void setHostsPort(String value) {
            PreferencesUtils.setString(HOSTS_PORT_PREFS_KEY, value);
        }

        public static String getHostsLastUpdateAppVersion() {
            return PreferencesUtils.getString(HOSTS_APP_VERSION_PREFS_KEY, null);
        }

        public static void setHostsStringOverride(String value) {
            hostsStringOverride = value;
        }

        public static void setHostsPortOverride(String value) {
            hostsPortOverride = value;
        }

        public static void setHostsCurrentHostOverride(String value) {
            hostsCurrentHostOverride = value;
        }

        /**
         * Only a non-empty hosts-string override switches modes; setting the port or current-host
         * override alone has no effect on the getters.
         */
        private static boolean hasHostsOverride() {
            return !StringUtils.isNullOrEmpty(hostsStringOverride);
        }
    }

}
