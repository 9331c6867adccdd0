/*
 * Thin static wrappers over the platform's SharedPreferences: each call opens the named file in
 * private mode and reads or writes one key.
 */
package com.ssd.utils;

import android.content.Context;

public class SharedPreferenceUtils {

    public static boolean getBoolean(Context context, String preferences, String key) {
        return getBoolean(context, preferences, key, false);
    }

    public static boolean getBoolean(Context context, String preferences, String key, boolean defaultValue) {
        return context.getSharedPreferences(preferences, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String preferences, String key) {
        // A missing key reads as an empty string, not null.
        return context.getSharedPreferences(preferences, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putBoolean(Context context, String preferences, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String preferences, String key, String value) {
        context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
