/*
 * Static wrapper over the app's default SharedPreferences, with typed getters and setters and
 * Gson-based object storage. initialize must run before any other call. Until then prefs is null:
 * getters return fixed defaults (getString returns null rather than ""), and setters and remove do
 * nothing. Every write commits synchronously.
 */
package br.com.renrabex.taxifonecliente.remote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class PreferencesUtils {

	/**
	 * Shared by all callers and replaced on each initialize call.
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
	
	/**
	 * A missing key yields "", while a class not yet initialized yields null.
	 */
	public static String getString(String key) {
		if (prefs != null) {
			return prefs.getString(key, "");
		}
		return null;
	}

	public static void setString(String key, String value) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * A null value deletes the key instead of storing null, so later getString reads "".
	 */
	public static void setStringRemovingIfNull(String key, String value) {
		if (value == null) {
			remove(key);
		} else {
			setString(key, value);
		}
	}
	
	public static void remove(String key) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(key);
			editor.commit();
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
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public static void setBoolean(String key, boolean value) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public static boolean getBoolean(String key) {
		if (prefs != null) {
			return prefs.getBoolean(key, false);
		}
		return false;
	}
	
	/**
	 * Reads the flag as a string, not a stored boolean. An absent key gives "true", and any stored
	 * text other than "true" (ignoring case) parses to false.
	 */
	public static boolean getBooleanDefaultTrue(String key) {
		if (prefs != null) {
			return Boolean.parseBoolean(prefs.getString(key, "true"));
		}
		return true;
	}
	
	public static long getLong(String key) {
		if (prefs != null) {
			return prefs.getLong(key, 0);
		}
		return 0;
	}
	
	public static void setLong(String key, long value) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}
	
	/**
	 * Stores the value as its Gson JSON text under the key, replacing any previous value.
	 */
	public static void setObject(String key, Object value) {
		Gson gson = new Gson();
        setString(key, gson.toJson(value));
    }
	
	public static void setObjectRemovingIfNull(String key, Object value) {
		if (value == null) {
			remove(key);
		} else {
			setObject(key, value);
		}
	}
	
	/**
	 * A missing key gives "" and a class not yet initialized gives null. Gson returns null for
	 * both, so callers must handle null.
	 */
	public static <T> T getObject(String key, Class<T> typeClass) {
		Gson gson = new Gson();
		String json = getString(key);
		return gson.fromJson(json, typeClass);
	}
	
	public static <T> T getObject(String key, Type typeOfT) {
		Gson gson = new Gson();
		String json = getString(key);
		return gson.fromJson(json, typeOfT);
	}
}
