/*
 * Sets up process-wide state when the app starts: a static application context, the preferences
 * store, activity registration and, when an app id is set, the Facebook SDK. Static accessors then
 * give code without a Context of its own that context plus a few session flags. Several of them
 * return an empty string if onCreate has not yet run.
 */
package br.com.renrabex.taxifonecliente;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.util.ActivityUtils;
import br.com.renrabex.taxifonecliente.util.EnvironmentUtil;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class TaxifoneClientApplication extends Application {

    private static Context context;
    private static Boolean isDebuggable;
    private static String currentState;
    private static boolean loginDoneInCurrentSession;
    public static boolean splashScreenActivityShown;

    @Override
    public void onCreate() {
        super.onCreate();

        // This must come before PreferencesUtils.initialize. Until that call runs, every
        // preference read returns its default and every write does nothing.
        context = getApplicationContext();
        PreferencesUtils.initialize(context);
        ActivityUtils.register(this);

        String facebookAppId = context.getResources().getString(R.string.facebook_app_id);
        // Facebook setup is skipped when the configured app id is empty.
        if (!StringUtils.isNullOrEmpty(facebookAppId)) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebuggable() {
        // The result is computed once and cached. A Boolean is used so that null can mean "not
        // computed yet".
        if (isDebuggable == null) {
            isDebuggable = EnvironmentUtil.isDebuggable(context);
        }

        return isDebuggable;
    }

    public static String getLanguage() {
        if (context == null) {
            return "";
        }

        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getVersionNameWithoutDots() {
        if (context == null) {
            return "";
        }
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.i("APP", "erro ao obter package info", e);
        }

        // For example, "2.3.1" becomes "231". When the package info cannot be read, the result is
        // an empty string.
        return versionName.replaceAll("\\.", "");
    }

    public static boolean isFacebookEnabled() {
        // An app id of "0" counts as disabled here, while onCreate checks only for an empty id.
        return !context.getResources().getString(R.string.facebook_app_id).equals("0");
    }

    public static String getCurrentState() {
        return currentState;
    }

    public static void setCurrentState(String state) {
        currentState = state;
    }

    public static boolean getLoginDoneInCurrentSession() {
        return loginDoneInCurrentSession;
    }

    public static void setLoginDoneInCurrentSession(boolean value) {
        loginDoneInCurrentSession = value;
    }

    /**
     * Counters of external API calls that ConfigTracker reports with each status check.
     */
    public static class State {
        public static long placeAutocompleteCalls;
        public static long geocodeWithKeyCalls;
        public static long geocodeWithoutKeyCalls;
        public static long foursquareVenuesSearchCalls;

        public static class NewRequest {
            public static boolean cleanData;
        }
    }
}
