/*
 * Base class for a login and share platform: subclasses do the platform work, while this class
 * carries the game's callback and turns a result code into the matching callback call. Every
 * result goes through deliver, which hands it to MPlatformReflect.post. It therefore runs on the
 * platform handler thread once that thread is started, and otherwise on the caller's thread. Share
 * results reported through the static marsShareSendMessage go to the platform MShareSDK resolved
 * last, or else to the static shareCallback. actionType and shareCallback are shared by all
 * platforms.
 */
package com.evvenia.gup.sharesdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

/**
 * A login and share platform. Results reach the game's callback through the platform handler
 * thread: code 0 success, -1 cancel, anything else an error.
 */
public abstract class MPlatform {
    private static final String TAG = "MPlatform";
    /** The action now running: 11 login, 12 share. */
    public static int actionType;
    /** The callback kind of the action now running: 1 login, 0 share. */
    protected int mCallbackType;
    /**
     * Set for each action and cleared by onDestroy; while it is null, the send methods drop their
     * results.
     */
    private MShareSDKCallback marsCallback;
    /** The game's callback for share results when the acting platform has none. */
    private static MShareSDKCallback shareCallback;

    public abstract void doLogin(Activity activity, MShareSDKCallback marsCallback);

    public abstract void doShare(Activity activity, GAShareParams shareParams, int type, MShareSDKCallback marsCallback);

    public abstract void logout();

    /** The host forwards its onActivityResult here. */
    public abstract void handleResult(int requestCode, int resultCode, Intent data);

    public abstract String getPlatformName();

    public abstract int getPlatformId();

    public abstract MPlatform getPlatformType();

    public abstract String getVersion();

    public MShareSDKCallback getMarsCallback() {
        return marsCallback;
    }

    public void setMarsCallback(MShareSDKCallback marsCallback) {
        this.marsCallback = marsCallback;
    }

    /**
     * Accepts any non-null parameters; none of their fields is checked.
     */
    public boolean checkArgs(GAShareParams params) {
        return params != null;
    }

    /**
     * The platform's configuration value for the key: the application's meta-data
     * "&lt;platform name&gt;.&lt;key&gt;" (for example MPlatformFB.MAppID), or null.
     */
    public String getMarsPlatform(String key) {
        // With no SDK context yet, there is no configuration to read.
        Context context = MShareSDK.getInstance().getContext();
        if (context == null) {
            return null;
        }
        try {
            // For platform MPlatformFB and key MAppID, the entry read is MPlatformFB.MAppID; a
            // value stored there that is not a string also gives null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(getPlatformName() + "." + key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void sendSuccessMsg(String msg) {
        deliver(marsCallback, 0, msg);
    }

    public void sendCancelMsg() {
        // -1 is the cancel code, so deliver calls onCancel.
        deliver(marsCallback, -1, "cancel");
    }

    public void sendErrorMsg(int code) {
        // The code is passed on as given, so a code of 0 or -1 here would reach onSuccess or
        // onCancel instead of onError.
        deliver(marsCallback, code, "error");
    }

    /** The game sets this once: it receives share results that no platform callback takes. */
    public static void setShareCallback(MShareSDKCallback callback) {
        shareCallback = callback;
    }

    /**
     * A share result for the callback of the acting platform (the one MShareSDK resolved last),
     * or else for the game's share callback.
     */
    public static void marsShareSendMessage(int code, int action, String msg) {
        GiantSDKLog.getInstance().i(TAG, "share result code=" + code + " action=" + action + " msg=" + msg);
        MPlatform platform = MShareSDK.getInstance().getmPlatform();
        MShareSDKCallback callback = platform == null ? null : platform.getMarsCallback();
        // The platform's own callback takes precedence. shareCallback is used only when there is
        // no platform or the platform has no callback, and the result is dropped when both are
        // missing.
        deliver(callback != null ? callback : shareCallback, code, msg);
    }

    private static void deliver(final MShareSDKCallback callback, final int code, final String msg) {
        if (callback == null) {
            return;
        }
        // The callback and code are captured now, so a later setMarsCallback or onDestroy does not
        // change where an already posted result goes.
        MPlatformReflect.post(new Runnable() {
            @Override
            public void run() {
                // Code 0 is success and -1 is cancel; every other value, positive ones included,
                // is an error.
                if (code == 0) {
                    callback.onSuccess(code, msg);
                } else if (code == -1) {
                    callback.onCancel(code, msg);
                } else {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /** The platform is done with its action: its callback is dropped. */
    public void onDestroy() {
        // Only this platform's callback is cleared; the static shareCallback stays set for later
        // shares.
        marsCallback = null;
    }
}
