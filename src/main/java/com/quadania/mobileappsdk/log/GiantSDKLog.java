/*
 * A single shared logger that forwards debug and info messages to android.util.Log, with a fixed
 * default tag for the one-argument debug call.
 */
package com.quadania.mobileappsdk.log;

import android.util.Log;

public class GiantSDKLog {
    private static final String DEFAULT_TAG = "GiantSDK";
    private static final GiantSDKLog INSTANCE = new GiantSDKLog();

    public static GiantSDKLog getInstance() {
        return INSTANCE;
    }

    public void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
