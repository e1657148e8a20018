/*
 * Static entry point that lazily obtains one IHpSdkRt from HpLoader.doLoadSdk and forwards
 * initialization, login and activity lifecycle events to it, turning each lifecycle callback into
 * an integer status. Every public method catches any Throwable, including the RuntimeException
 * that GetInstance raises when loading fails, so callers never see an error. A failed load leaves
 * s_rt null, so the next call tries to load again.
 */
package com.quadania.hpsdk;

import android.content.Context;

import com.quadania.hpsdk.base.IHpSdkRt;

public class HpSdk {
    private static final int EGameActivityStatus_OnCreate = 1;
    private static final int EGameActivityStatus_OnStart = 2;
    private static final int EGameActivityStatus_OnRestart = 3;
    private static final int EGameActivityStatus_OnResume = 4;
    private static final int EGameActivityStatus_OnPause = 5;
    private static final int EGameActivityStatus_OnStop = 6;
    private static final int EGameActivityStatus_OnDestroy = 7;

    /**
     * Volatile so that once another thread has stored the runtime, the unlocked null check in
     * GetInstance sees it fully published.
     */
    private static volatile IHpSdkRt s_rt = null;
    private static Object s_rt_lock = new Object();

    /**
     * Double-checked locking: the outer check skips the lock once the runtime is loaded, and the
     * inner check stops two threads that both saw null from loading twice.
     */
    private static IHpSdkRt GetInstance() {
        if (s_rt == null) {
            synchronized (s_rt_lock) {
                if (s_rt == null) {
                    try {
                        IHpSdkRt rt = HpLoader.doLoadSdk();
                        // A null result is turned into an exception so it takes the same path as a
                        // load failure: any Throwable, errors included, becomes a RuntimeException
                        // and s_rt is not set.
                        if (rt == null) {
                            throw new NullPointerException();
                        }
                        s_rt = rt;
                    }
                    catch (Throwable e) {
                        throw new RuntimeException("This Game Package Maybe Cracked");
                    }
                }
            }
        }
        return s_rt;
    }

    public static void Initialize(Context ctx) {
        try {
            IHpSdkRt rt = GetInstance();
            // The boolean returned by the runtime's initialize is discarded.
            rt.initialize(ctx);
        }
        catch (Throwable e) {
            // do nothing here
        }
    }

    public static void OnGiantSdkFinishedInit(String sdkVersion, String platformUserId, String extraJsonString) {
        try {
            IHpSdkRt rt = GetInstance();
            // All three strings pass through unchanged; HpSdkRt then drops sdkVersion before its
            // native call.
            rt.onGiantSdkInited(sdkVersion, platformUserId, extraJsonString);
        }
        catch (Throwable e) {
            // do nothing here
        }
    }

    public static void OnGiantUserLogin(String giantId, String session, String extraJsonString) {
        try {
            IHpSdkRt rt = GetInstance();
            rt.onGiantUserLogin(giantId, session, extraJsonString);
        }
        catch (Throwable e) {
            // do nothing here
        }
    }

    public static void OnGameUserLogin(String serverId, String playerId, String playerName, String token, String extraJsonString) {
        try {
            IHpSdkRt rt = GetInstance();
            rt.onGameUserLogin(serverId, playerId, playerName, token, extraJsonString);
        }
        catch (Throwable e) {
            // do nothing here
        }
    }

    public static void OnStart() {
        try {
            IHpSdkRt rt = GetInstance();
            // Status codes follow the constants above: OnStart sends 2, OnRestart 3, OnResume 4,
            // OnPause 5, OnStop 6 and OnDestroy 7, and the runtime passes the number unchanged to
            // native code.
            rt.onGameActivityStatusChanged(EGameActivityStatus_OnStart);
        }
        catch (Throwable e) {
            // do nothing here
        }
    }

    public static void OnRestart() {
        try {
            IHpSdkRt rt = GetInstance();
            rt.onGameActivityStatusChanged(EGameActivityStatus_OnRestart);
        }
        catch (Throwable e) {
            // do nothing here
        }
    }

    public static void OnResume() {
        try {
            IHpSdkRt rt = GetInstance();
            rt.onGameActivityStatusChanged(EGameActivityStatus_OnResume);
        }
        catch (Throwable e) {
            // do nothing here
        }
    }

    public static void OnPause() {
        try {
            IHpSdkRt rt = GetInstance();
            rt.onGameActivityStatusChanged(EGameActivityStatus_OnPause);
        }
        catch (Throwable e) {
            // do nothing here
        }
    }

    public static void OnStop() {
        try {
            IHpSdkRt rt = GetInstance();
            rt.onGameActivityStatusChanged(EGameActivityStatus_OnStop);
        }
        catch (Throwable e) {
            // do nothing here
        }
    }

    public static void OnDestroy() {
        try {
            IHpSdkRt rt = GetInstance();
            rt.onGameActivityStatusChanged(EGameActivityStatus_OnDestroy);
        }
        catch (Throwable e) {
            // do nothing here
        }
    }
}
