/*
 * Tracks which activity is resumed in one static field, updated by lifecycle callbacks that
 * register() installs on the application; getCurrentActivity() reads it from anywhere.
 */
package br.com.renrabex.taxifonecliente.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the activity in the foreground, followed through the activity lifecycle callbacks that the
 * application registers with register().
 */
public class ActivityUtils {

    /**
     * Static, so it holds a reference to the resumed activity until that activity pauses.
     */
    private static Activity currentActivity;

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only clears when the pausing activity is still the one stored, so a late pause
                // of an older activity does not wipe out a newer one already resumed.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * The resumed activity, or null while none is.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
