package com.oblaria.shuttlebusdriver.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags kept in the app's default preferences, the same store PreferenceHelper uses.
 */
public class SharedPreferenceUtil {

    public static boolean contains(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit, not apply: the refusal path ends the process right after this call.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
