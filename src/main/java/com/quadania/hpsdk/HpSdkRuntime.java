/*
 * Static helpers. PostArtDelay schedules the native NativeFunc with a caller's key on the main
 * thread after a delay. GetCurrentActivity finds the foreground activity by reflection, trying the
 * UnityPlayer class's static currentActivity field first and then ActivityThread's activity
 * records. InitRuntime keeps the application context.
 */
package com.quadania.hpsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class HpSdkRuntime {
    private static Context AppCtx;
    private static native void NativeFunc(long key);
    private static Handler handler;

    public static void InitRuntime(Context ctx)
    {
        AppCtx = ctx.getApplicationContext();
    }

    /**
     * Returns null when the UnityPlayer class or its currentActivity field is absent, or when the
     * field holds null.
     */
    private static Activity GetUnityActivity() {
        Activity activity = null;

        // try get static activity from unity class
        try {
            Class<?> unityClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field field = unityClass.getDeclaredField("currentActivity");
            field.setAccessible(true);
            // Any failure yields null.
            activity = (Activity)field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return activity;
    }

    /**
     * Returns the activity of the first record that is not paused, in the map's iteration order,
     * so when several records are unpaused the order of mActivities decides which one wins. When
     * all are paused or reflection fails, the result is null, because unityActivity must be null
     * to reach this point.
     */
    private static Activity GetCurrentActivity()
    {
        // if running in unity, use the below code
        Activity unityActivity = GetUnityActivity();
        if (unityActivity != null) {
            return unityActivity;
        }

        try {
            // from current activity thread
            // and reflect
            Class<?> atCls = Class.forName("android.app.ActivityThread");
            Method mtdCurrentActivityThread = atCls.getMethod("currentActivityThread");
            Object oActivityThread = mtdCurrentActivityThread.invoke(null);

            Field fldActivities = atCls.getDeclaredField("mActivities");
            fldActivities.setAccessible(true);
            Map mActivities = (Map)fldActivities.get(oActivityThread);
            for (Object acRec : mActivities.values()) {
                if (acRec == null) {
                    continue;
                }

                Class<?> acRecCls = acRec.getClass();
                // check if paused first
                Field fldPaused = acRecCls.getDeclaredField("paused");
                fldPaused.setAccessible(true);

                if (fldPaused.getBoolean(acRec)) {
                    continue;
                }

                // fetch activity now
                Field fldActivity = acRecCls.getDeclaredField("activity");
                fldActivity.setAccessible(true);
                return (Activity)fldActivity.get(acRec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return unityActivity;
    }

    /**
     * The Handler is created lazily on the main looper without locking. delay is in milliseconds,
     * and funKey reaches NativeFunc unchanged when the runnable runs on the main thread.
     */
    public static void PostArtDelay(final long funKey,long delay)
    {
        if (handler == null)
        {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NativeFunc(funKey);
            }
        }, delay);
    }
}
