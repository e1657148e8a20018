/*
 * Reads and writes the SDK's settings in one private SharedPreferences file; each call reopens the
 * file by its fixed name, so every caller shares the same stored values.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file.
 */
public class ZTSharedPrefs {
    public static final String PREFS_NAME = "evvenia_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as the empty string, never null, so callers test the result with
        // isEmpty rather than a null check.
        return prefs(context).getString(key, "");
    }

    /** Booleans are stored as booleans, anything else as its string. */
    public static void putPair(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Numbers and other objects become their text, so getString reads them back; a value
            // stored through putBoolean is not readable with getString.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, while later reads in this process see the new
        // value at once.
        editor.apply();
    }
}
