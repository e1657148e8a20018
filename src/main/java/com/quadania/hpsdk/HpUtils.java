/*
 * Prepares the native library's environment before it loads, by checking whether the Lebian loader
 * class is present.
 */
package com.quadania.hpsdk;

import android.system.Os;

/**
 * Environment of the native library.
 */
public class HpUtils {
    /** The class the Lebian loader brings into a game it starts. */
    static final String LEBIAN_LOADER_CLASS = "com.lebian.loader.LebianLoader";

    /**
     * For a game started through the Lebian loader, tells the native library so (GG_LEBIAN=1)
     * before it loads; without the loader nothing changes. Never throws.
     */
    public static void SetupLebianEnv() {
        try {
            // Passing false only looks the class up without initialising it, so none of its static
            // code runs.
            Class.forName(LEBIAN_LOADER_CLASS, false, HpUtils.class.getClassLoader());
            // The third argument makes this overwrite any value already set.
            Os.setenv("GG_LEBIAN", "1", true);
        } catch (Throwable ignored) {
            // no loader: nothing to prepare
        }
    }
}
