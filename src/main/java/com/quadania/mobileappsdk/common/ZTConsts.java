/*
 * Holds string constants shared across the SDK, grouped by use: a key read from user info and a
 * language value matched against the stored forced language.
 */
package com.quadania.mobileappsdk.common;

public class ZTConsts {

    public static class Config {
        /** User info key: "1" shows the service agreement beside the two privacy policies. */
        public static final String CONFIG_USER_PRIVACY_SWITCH = "config.userprivacyswitch";
    }

    public static class SharePreferenceParams {
        /** The forced language (ZTSharedPrefs "evvenia_base_Language") that keeps the plain pages. */
        public static final String EVVENIA_LANGUAGE_ZH = "zh";
    }
}
