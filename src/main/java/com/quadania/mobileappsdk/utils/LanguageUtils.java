/*
 * Gives a Context whose resources use the language the game stored under KEY_LANGUAGE in the SDK's
 * preferences. The same context comes back when nothing is stored, so callers can wrap every
 * context without checking first.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.Locale;

public class LanguageUtils {
    /** ZTSharedPrefs key of the language the game forces on the SDK's pages. */
    public static final String KEY_LANGUAGE = "evvenia_base_Language";

    /**
     * A context in the forced language, or the same context when none is forced.
     */
    public static Context updateLanguage(Context context) {
        String language = ZTSharedPrefs.getString(context, KEY_LANGUAGE);
        // An unset key reads as the empty string from ZTSharedPrefs, which is the case with no
        // forced language.
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        // The current configuration is copied so that only the returned context sees the new
        // locale, while the original context keeps its own.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // The stored value is used as a bare language code, such as en, with no country part.
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}
