/*
 * Reads and writes boolean and int values in the app's default shared preferences, fetching that
 * store from the given context on each call. Writes go through apply, so they are saved in the
 * background while later reads in the same process already see the new value.
 */
package com.jaltanex.apps.quickcopy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own preferences.
 */
public class SharedPrefHelper {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void storeBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void storeInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
