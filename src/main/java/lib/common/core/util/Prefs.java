/*
 * Wraps the default SharedPreferences in static one-line setters and getters. Each one looks the
 * preferences up again from the Context it is given.
 */
package lib.common.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings in its default SharedPreferences.
 */
public class Prefs {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void put(String key, String value, Context context) {
        // apply() updates memory at once and writes to disk asynchronously, so a read right after
        // the call already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(String key, Long value, Context context) {
        // putLong unboxes the value, so a null Long throws NullPointerException. The same holds
        // for the Boolean overload and the Boolean default of getBoolean.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void put(String key, Boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean contains(String key, Context context) {
        return prefs(context).contains(key);
    }

    public static String getString(String key, Context context, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, Context context, Boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static int getInt(String key, Context context, int defaultValue) {
        // A key stored with another type throws ClassCastException instead of returning the
        // default. The default comes back only when the key is absent.
        return prefs(context).getInt(key, defaultValue);
    }

    public static long getLong(String key, Context context, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }
}
