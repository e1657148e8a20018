/*
 * Runtime behind HpSdk. Class initialization exports the app's directories, its install and update
 * times and the cybrex library path as GG_* environment variables, loads an applet through
 * HpLoader, then loads the cybrex native library. initialize stores the application context, keeps
 * a weak reference to the activity, registers for changes on internet-capable networks and hands
 * the context to native code. Login and lifecycle events, and network events from the inner
 * callback, are forwarded to matching native methods.
 */
package com.quadania.hpsdk;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Process;
import android.system.Os;

import com.quadania.hpsdk.base.IHpSdkApplet;
import com.quadania.hpsdk.base.IHpSdkRt;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class HpSdkRt implements IHpSdkRt {
    /**
     * Used both to look up the library's file path for GG_LIBRT_PATH and to load the library.
     */
    private static final String HP_SEC_LIB_NAME = "cybrex";
    private Context app_ctx_ = null;
    /**
     * Static and set only during class initialization; it stays null when no Application was found
     * or loadAppletDex threw, and appletStartup then returns false.
     */
    private static IHpSdkApplet applet_;

    private native boolean nativeInitialize(Context context);
    private native void nativeOnNetworkChanged(NetworkCapabilities capabilities);
    private native void nativeOnNetworkStateChanged(int status);
    private native void nativeOnGiantUserLogin(String giantId, String session, String extJsonString);
    private native void nativeOnGameUserLogin(String serverId, String roleId, String roleName, String token, String extJsonString);
    private native void nativeOnGiantSdkInited(String platformUserId, String extraJsonString);
    private native void nativeOnGameActivityStatusChanged(int status);
    public static native void nativeAppletLoop(Object oSendResponse);
    public static native void nativeAppletSendResponse(int id, int res, int err, int bpIdx, byte[] data);
    public static native void nativeAppletRegisterResource(String name);
    public static native void nativeAppletPublishEvent(String name, byte[] bodyData, int dataSize);

    private WeakReference<Activity> gameActivityRef_ = null;

    private NetworkCallbackImpl networkCallback = new NetworkCallbackImpl();

    /**
     * Maps network events to native calls: onAvailable sends 1, onLost sends 0, and capability
     * changes pass the NetworkCapabilities object as is. Each handler swallows any Throwable, so a
     * failing native call does not escape into ConnectivityManager's callback dispatch.
     */
    class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
        public void onAvailable(Network network) {
            try {
                onNetworkStateChanged(1);
            }
            catch (Throwable ignored) {
            }
        }

        public void onLost(Network network) {
            try {
                onNetworkStateChanged(0);
            }
            catch (Throwable ignored) {
            }
        }

        public void onCapabilitiesChanged (Network network, NetworkCapabilities networkCapabilities) {
            try {
                onNetworkChanged(networkCapabilities);
            }
            catch (Throwable ignored) {
            }
        }
    }

    /**
     * Reads the process Application through the hidden ActivityThread.currentApplication; any
     * reflection failure is printed and yields null.
     */
    private static Application GetApplication() {
        Application res = null;

        try {
            Class<?> atc = Class.forName("android.app.ActivityThread");
            Method getapp = atc.getDeclaredMethod("currentApplication");
            res = (Application)getapp.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    static {
        // Without an Application, the GG_* directory and time variables and the applet are
        // skipped, but the library path lookup and the library load still run.
        Application app = GetApplication();
        if (app != null) {
            try {
                // The third argument overwrites existing values. All five variables share one try,
                // so a failure stops the rest: if getPackageInfo throws, the three directory
                // variables are set and the two time variables are not.
                Os.setenv("GG_DATA_DIR", app.getApplicationInfo().dataDir, true);
                Os.setenv("GG_LIB_DIR", app.getApplicationInfo().nativeLibraryDir, true);
                Os.setenv("GG_SRC_DIR", app.getApplicationInfo().sourceDir, true);
                PackageInfo pkgInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                Os.setenv("GG_INSTALL_TIME", String.valueOf(pkgInfo.firstInstallTime), true);
                Os.setenv("GG_LAST_UPDATE_TIME", String.valueOf(pkgInfo.lastUpdateTime), true);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // 载入applet线程
            try {
                // Kept in its own try so that a failure while setting the variables does not stop
                // the applet from loading.
                applet_ = HpLoader.loadAppletDex(app);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // 加载我们自己的so中，函数查找库路径
        try{
            ClassLoader clsLoader = HpSdkRt.class.getClassLoader();
            Class<?> baseDexClsLoaderCls = Class.forName("dalvik.system.BaseDexClassLoader");
            Method findLibraryMtd = baseDexClsLoaderCls.getDeclaredMethod("findLibrary", String.class);
            // findLibrary resolves the library's file path through the class loader; any exception
            // leaves GG_LIBRT_PATH unset.
            String libRtPath = (String)findLibraryMtd.invoke(clsLoader, HP_SEC_LIB_NAME);
            Os.setenv("GG_LIBRT_PATH", libRtPath, true);
        }
        catch (Exception e){
            // 可能发生异常， 静默处理
        }

        // Runs after the GG_* variables are set. The loadLibrary call that follows sits outside
        // any try, so if it fails, class initialization fails and HpSdkRt cannot be used.
        HpUtils.SetupLebianEnv();

        // load security library
        System.loadLibrary(HP_SEC_LIB_NAME);
    }

    public HpSdkRt ()
    {
    }

    /**
     * The application context is stored even when the argument is not an Activity, but in that
     * case false is returned before the network callback is registered or native code is
     * initialized.
     */
    public boolean initialize(Context context) {
        app_ctx_ = context.getApplicationContext();
        if (!(context instanceof Activity)) {
            return false;
        }
        gameActivityRef_ = new WeakReference<Activity>((Activity)context);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        NetworkRequest request = builder.build();
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connManager.registerNetworkCallback(request, networkCallback);

        return nativeInitialize(context);
    }

    private void onNetworkChanged(NetworkCapabilities networkCaps) {
        nativeOnNetworkChanged(networkCaps);
    }

    private void onNetworkStateChanged(int status) {
        nativeOnNetworkStateChanged(status);
    }

    public void onGameActivityStatusChanged(int status)
    {
        nativeOnGameActivityStatusChanged(status);
    }

    public void onGiantUserLogin(String giantId, String session,String extJsonString) {
        nativeOnGiantUserLogin(giantId, session, extJsonString);
    }

    public void onGameUserLogin(String serverId, String roleId, String roleName,String token, String extJsonString) {
        nativeOnGameUserLogin(serverId, roleId, roleName, token, extJsonString);
    }

    public void onGiantSdkInited(String sdkVersion, String platformUserId, String extraJsonString) {
        // sdkVersion is not passed on; native code receives only platformUserId and
        // extraJsonString.
        nativeOnGiantSdkInited(platformUserId, extraJsonString);
    }

    public Context GetAppCtx() {
        return app_ctx_;
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the process Application
     * rather than for a caller's context; if no Application is found, the result is denied.
     */
    public static int CheckPermission(String permission) {
        int res = PackageManager.PERMISSION_DENIED;

        Context ctx = GetApplication();
        if (ctx != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    res = ctx.checkSelfPermission(permission);
                } else {
                    res = ctx.checkCallingOrSelfPermission(permission);
                }

                if (res == PackageManager.PERMISSION_GRANTED &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // a failing app-ops lookup keeps the permission result
                    try {
                        AppOpsManager opsMgr = (AppOpsManager)ctx.getSystemService(Context.APP_OPS_SERVICE);
                        // The app-ops name is built from the last dot-separated part of the
                        // permission, so android.permission.CAMERA gives android:camera. Only
                        // MODE_IGNORED downgrades the result; any other mode keeps it granted.
                        String[] fields = permission.split("\\.");
                        String op = "android:" + fields[fields.length - 1].toLowerCase();
                        int opRuntimeMode = opsMgr.checkOp(op, Process.myUid(), ctx.getPackageName());
                        if (opRuntimeMode == AppOpsManager.MODE_IGNORED) {
                            // 精确到操作也处理
                            res = PackageManager.PERMISSION_DENIED;
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // Any exception from the permission check itself counts as denied.
                res = PackageManager.PERMISSION_DENIED;
            }
        }

        return res;
    }

    /**
     * Returns false when no applet was loaded or when its startup threw.
     */
    public static boolean appletStartup() {
        boolean res = false;

        if (applet_ == null)
            return res;

        try {
            res = applet_.startup();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return res;
    }
}
