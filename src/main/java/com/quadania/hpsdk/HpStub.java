/*
 * Reflective wrapper around HpSdk: class initialization loads HpSdk and looks up its public static
 * methods once, and each wrapper invokes the matching method if it was found. The lookups run in
 * order inside one try, so a failure leaves that method and every later one null while earlier
 * ones stay usable. Initialize, OnGiantSdkFinishedInit and OnGiantUserLogin report 0, 1 or 2; the
 * lifecycle wrappers return nothing and ignore failures.
 */
package com.quadania.hpsdk;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class HpStub {
    /**
     * Result codes: 0 when the call went through, 1 when the method was not found, and 2 when
     * invoking it threw.
     */
    private static final int HPSDK_METHOD_OK = 0;
    private static final int HPSDK_METHOD_UNIMPL = 1;
    private static final int HPSDK_METHOD_EXCEPTION = 2;
    /**
     * Each stays null if HpSdk or the method could not be resolved; the wrappers test for null
     * before invoking.
     */
    private static Method HpSdk_Initialize = null;
    private static Method HpSdk_OnGiantSdkFinishedInit = null;
    private static Method HpSdk_OnGiantUserLogin = null;
    private static Method HpSdk_OnStart = null;
    private static Method HpSdk_OnRestart = null;
    private static Method HpSdk_OnResume = null;
    private static Method HpSdk_OnPause = null;
    private static Method HpSdk_OnStop = null;
    private static Method HpSdk_OnDestroy = null;

    static {
        try {
            // Passing true initializes HpSdk at once; a failure here or in any lookup is only
            // logged.
            Class<?> sdk_cls = Class.forName("com.quadania.hpsdk.HpSdk", true, HpStub.class.getClassLoader());
            HpSdk_Initialize = sdk_cls.getMethod("Initialize", Context.class);
            HpSdk_OnGiantSdkFinishedInit = sdk_cls.getMethod("OnGiantSdkFinishedInit", String.class, String.class, String.class);
            HpSdk_OnGiantUserLogin = sdk_cls.getMethod("OnGiantUserLogin", String.class, String.class, String.class);
            HpSdk_OnStart = sdk_cls.getMethod("OnStart");
            HpSdk_OnRestart = sdk_cls.getMethod("OnRestart");
            HpSdk_OnResume = sdk_cls.getMethod("OnResume");
            HpSdk_OnPause = sdk_cls.getMethod("OnPause");
            HpSdk_OnStop = sdk_cls.getMethod("OnStop");
            HpSdk_OnDestroy = sdk_cls.getMethod("OnDestroy");
        }
        catch (Exception e) {
            // just ignore it
            Log.d("HpSdk", "static initializer: load HpSdk fail, ignore");
        }
    }

    /**
     * HpSdk.Initialize catches every Throwable itself, so a failed runtime load still returns 0;
     * code 2 arises only when the reflective invoke itself throws.
     */
    public static int Initialize(Context ctx) {
        int res = HPSDK_METHOD_OK;
        if (HpSdk_Initialize == null) {
            res = HPSDK_METHOD_UNIMPL;
        } else {
            try {
                HpSdk_Initialize.invoke(null, ctx);
            } catch (Exception e) {
                res = HPSDK_METHOD_EXCEPTION;
            }
        }

        return res;
    }

    /**
     * Same codes as Initialize; the three strings are passed on unchanged.
     */
    public static int OnGiantSdkFinishedInit(String sdkVersion, String platformUserId, String extraJsonString) {
        int res = HPSDK_METHOD_OK;
        if (HpSdk_OnGiantSdkFinishedInit == null) {
            res = HPSDK_METHOD_UNIMPL;
        } else {
            try {
                HpSdk_OnGiantSdkFinishedInit.invoke(null, sdkVersion, platformUserId, extraJsonString);
            } catch (Exception e) {
                res = HPSDK_METHOD_EXCEPTION;
            }
        }

        return res;
    }

    public static int OnGiantUserLogin(String giantId, String session, String extJsonString) {
        int res = HPSDK_METHOD_OK;
        if (HpSdk_OnGiantUserLogin == null) {
            res = HPSDK_METHOD_UNIMPL;
        } else {
            try {
                HpSdk_OnGiantUserLogin.invoke(null, giantId, session, extJsonString);
            } catch (Exception e) {
                res = HPSDK_METHOD_EXCEPTION;
            }
        }

        return res;
    }

    /**
     * Unlike the wrappers above, the lifecycle wrappers give no result: an unresolved method makes
     * the call a no-op, and invoke failures are dropped.
     */
    public static void OnStart() {
        if (HpSdk_OnStart == null) {
            return;
        }

        try {
            HpSdk_OnStart.invoke(null);
        } catch (Exception e) {
            // dont care it
        }
    }

    public static void OnRestart() {
        if (HpSdk_OnRestart == null) {
            return;
        }

        try {
            HpSdk_OnRestart.invoke(null);
        } catch (Exception e) {
            // dont care it
        }
    }

    public static void OnResume() {
        if (HpSdk_OnResume == null) {
            return;
        }

        try {
            HpSdk_OnResume.invoke(null);
        } catch (Exception e) {
            // dont care it
        }
    }

    public static void OnPause() {
        if (HpSdk_OnPause == null) {
            return;
        }

        try {
            HpSdk_OnPause.invoke(null);
        } catch (Exception e) {
            // dont care it
        }
    }

    public static void OnStop() {
        if (HpSdk_OnStop == null) {
            return;
        }

        try {
            HpSdk_OnStop.invoke(null);
        } catch (Exception e) {
            // dont care it
        }
    }

    public static void OnDestroy() {
        if (HpSdk_OnDestroy == null) {
            return;
        }

        try {
            HpSdk_OnDestroy.invoke(null);
        } catch (Exception e) {
            // dont care it
        }
    }
}
