/*
 * Tells whether the running app was built debuggable, by testing the FLAG_DEBUGGABLE bit in its
 * ApplicationInfo flags.
 */
package br.com.renrabex.taxifonecliente.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class EnvironmentUtil {

    private EnvironmentUtil() {
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
