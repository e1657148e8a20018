/*
 * Creates platform objects by class name and owns the single handler thread that platform results
 * are delivered on. getMPlatform maps a name to a class in a subpackage of
 * com.evvenia.gup.sharesdk. startPlatformHandlThread creates the thread once, and post uses that
 * thread when it exists.
 */
package com.evvenia.gup.sharesdk.controller;

import android.os.Handler;
import android.os.HandlerThread;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.Locale;

/**
 * Finds the platforms by name and runs the thread their results go through.
 */
public class MPlatformReflect {
    private static final String TAG = "GiantSDKSocialBase";
    private static Handler platformHandler;

    /** Starts the platform handler thread once. */
    public static synchronized void startPlatformHandlThread() {
        // Runs under the class lock, so concurrent calls create only one thread; the thread is
        // never quit and lives as long as the process.
        if (platformHandler == null) {
            HandlerThread thread = new HandlerThread("MPlatformHandler");
            thread.start();
            platformHandler = new Handler(thread.getLooper());
        }
    }

    /** Runs the result on the platform handler thread, or here when it was not started. */
    static void post(Runnable result) {
        Handler handler;
        // Read under the same lock that startPlatformHandlThread writes under, so a handler set on
        // another thread is seen here.
        synchronized (MPlatformReflect.class) {
            handler = platformHandler;
        }
        if (handler == null) {
            // Until the thread is started, results run at once on the calling thread, so callbacks
            // can arrive synchronously, inside the SDK call.
            result.run();
        } else {
            handler.post(result);
        }
    }

    /**
     * A new platform of that name ("MPlatformFB" is com.evvenia.gup.sharesdk.fb.MPlatformFB), or
     * null when that platform's plug-in is not installed.
     */
    public static MPlatform getMPlatform(String name) {
        if (name == null || !name.startsWith("MPlatform")) {
            return null;
        }
        // Lower-cased with the root locale, so the package name does not depend on the device's
        // language.
        String pkg = name.substring("MPlatform".length()).toLowerCase(Locale.ROOT);
        try {
            // The class needs a public no-argument constructor. If it is not an MPlatform, the
            // cast throws a ClassCastException, which is caught below.
            return (MPlatform) Class.forName("com.evvenia.gup.sharesdk." + pkg + "." + name).newInstance();
        } catch (Exception | LinkageError e) {
            GiantSDKLog.getInstance().i(TAG, "MPlatformReflect: no platform " + name + " (" + e + ")");
            return null;
        }
    }
}
