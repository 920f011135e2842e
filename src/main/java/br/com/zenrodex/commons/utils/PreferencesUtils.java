/*
 * Static helpers over the app's default SharedPreferences: typed getters and setters, JSON storage
 * through Gson, and Java-serialized storage through SerializationUtils. initialize must be called
 * first. Until then every getter returns its default and every setter does nothing. Each write
 * uses commit, so it is written synchronously on the calling thread, which may be a background
 * thread.
 */
package br.com.zenrodex.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.util.SerializationUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;

public class PreferencesUtils {

    /**
     * Stays null until initialize runs. Every method checks for that.
     */
    private static SharedPreferences prefs;

    private PreferencesUtils() {
    }

    public static void initialize(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences(){
        return prefs;
    }

    public static String getString(String key) {
        // A missing key reads as an empty string.
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }

        return defaultValue;
    }

    public static void setString(String key, String value) {
        if (prefs != null) {
            Editor e = prefs.edit();

            e.putString(key, value);
            e.commit();
        }
    }

    //salva a string ou remove, dependendo se for null
    public static void setStringRemovingIfNull(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            setString(key, value);
        }
    }

    public static void remove(String key) {
        if (prefs != null) {
            Editor e = prefs.edit();

            e.remove(key);
            e.commit();
        }
    }

    public static int getInt(String key) {
        if (prefs != null) {
            return prefs.getInt(key, 0);
        }

        return 0;
    }

    public static void setInt(String key, int value) {
        if (prefs != null) {
            Editor e = prefs.edit();

            e.putInt(key, value);
            e.commit();
        }
    }

    public static void setBoolean(String key, boolean value) {
        if (prefs == null) {
            return;
        }

        Editor e = prefs.edit();

        e.putBoolean(key, value);
        e.commit();
    }

    public static boolean getBoolean(String key) {
        if (prefs == null) {
            return false;
        }

        return prefs.getBoolean(key, false);
    }

    public static boolean getBooleanDefaultTrue(String key) {
        if (prefs != null) {
            // The value is stored as a string. Only "true", in any letter case, reads true, and a
            // missing key also reads true.
            return Boolean.parseBoolean(prefs.getString(key, "true"));
        }

        return true;
    }

    public static long getLong(String key) {
        if (prefs != null) {
            // A missing key reads as 0. ConfigTracker treats 0 as "never set".
            return prefs.getLong(key, 0);
        }

        return 0;
    }

    public static void setLong(String key, long value) {
        if (prefs != null) {
            Editor e = prefs.edit();

            e.putLong(key, value);
            e.commit();
        }
    }


    /* stocar e resgatar objetos via gson */
    public static void setObject(String key, Object value) {
        Gson gson = new Gson();
        // A null value would be stored as the JSON text "null". setObjectRemovingIfNull removes
        // the key instead.
        String objStr = gson.toJson(value);
        setString(key, objStr);
    }

    //salva o objeto ou remove, dependendo se for null
    public static void setObjectRemovingIfNull(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            setObject(key, value);
        }
    }

    public static <T> T getObject(String key, Class<T> classOfT) {
        String str = getString(key);
        Gson gson = new Gson();
        // A missing key yields an empty string, which Gson reads as null.
        return gson.fromJson(str, classOfT);
    }

    public static <T> T getObject(String key, Type typeOfResource) {
        String str = getString(key);
        Gson gson = new Gson();
        return gson.fromJson(str, typeOfResource);
    }

    /* serializar e deserializar objetos binários convertendo para string */
    public static void storeSerialized(String key, Serializable serializable) {
        try {
            String objStr = SerializationUtils.toString(serializable);
            PreferencesUtils.setString(key, objStr);
        } catch (IOException e) {
            Log.e(LogUtil.getTag(PreferencesUtils.class), "erro ao serializar objeto", e);

        }
    }

    public static Object readSerialized(String key) {
        try {
            // A failed or corrupt read is logged, the key is cleared by setting it to null, and
            // null is returned.
            return SerializationUtils.fromString(PreferencesUtils.getString(key));

        } catch (Exception e) {
            Log.e(LogUtil.getTag(PreferencesUtils.class), "erro ler objeto serializado", e);
            PreferencesUtils.setString(key, null);

            return null;
        }
    }

    /* increment */
    public static long increment(String key, long value) {
        // A missing key starts at 0. For example, a stored 5 plus 3 writes and returns 8.
        long currentLong = PreferencesUtils.getLong(key);
        long newValue = currentLong + value;

        PreferencesUtils.setLong(key, newValue);

        return newValue;

    }

}
