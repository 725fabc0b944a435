/*
 * Wraps the app's default SharedPreferences in static put, get and remove helpers. init must run
 * before any other call, because every method locks on prefs and locking on a null prefs throws.
 * Writes use apply, which updates memory at once and saves to disk in the background. The shared
 * lock also serializes these helpers against each other.
 */
package com.oblaria.shuttlebusdriver.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void remove(String key) {
		synchronized(prefs) {
			prefs.edit().remove(key).apply();
		}
	}

	public static void put(String key, String val) {
		synchronized(prefs) {
			prefs.edit().putString(key, val).apply();
		}
	}

	public static void put(String key, int val) {
		synchronized(prefs) {
			prefs.edit().putInt(key, val).apply();
		}
	}

	public static void put(String key, long val) {
		synchronized(prefs) {
			prefs.edit().putLong(key, val).apply();
		}
	}

	public static void put(String key, boolean val) {
		synchronized(prefs) {
			prefs.edit().putBoolean(key, val).apply();
		}
	}
	
	public static void put(String key, float val) {
		synchronized(prefs) {
			prefs.edit().putFloat(key, val).apply();
		}
	}
	
	/**
	 * Returns null when the key is absent or reading it fails, for instance when the key holds a
	 * value that is not a string.
	 */
	public static String getString(String key)  {
		synchronized(prefs) {
			try{
				return prefs.getString(key, null);
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Reading a key stored with another type throws inside SharedPreferences, and the catch turns
	 * that into defvalue. getLong, getInt and getFloat behave the same way.
	 */
	public static boolean getBoolean(String key, boolean defvalue)  {
		synchronized(prefs) {
			try {
				return prefs.getBoolean(key, defvalue);
			} catch(Exception e) {
				return defvalue;
			}
		}
	}
	
	public static long getLong(String key, long defvalue)  {
		synchronized(prefs) {
			try {
				return prefs.getLong(key, defvalue);
			} catch(Exception e) {
				return defvalue;
			}
		}
	}

	public static int getInt(String key, int defvalue)  {
		synchronized(prefs) {
			try {
				return prefs.getInt(key, defvalue);
			} catch(Exception e) {
				return defvalue;
			}
		}
	}

	public static float getFloat(String key, float defvalue) {
		synchronized(prefs) {
			try {
				return prefs.getFloat(key, defvalue);
			} catch(Exception e) {
				return defvalue;
			}
		}
	}

}
