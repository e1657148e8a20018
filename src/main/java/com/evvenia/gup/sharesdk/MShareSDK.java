/*
 * Routes login, share, logout and account-info requests to a platform object looked up by name
 * through MPlatformReflect. Call initSdk first: it stores the Context that getContext returns and
 * starts the platform handling thread. Each doLogin or doShare call stores its lookup result in
 * mPlatform. getPlatformId, getVersion, logout and the account-info callbacks then act on
 * whichever platform was resolved last. doShare also reports the share through IZTLibBase as an
 * event before it hands the parameters to the platform.
 */
package com.evvenia.gup.sharesdk;

import android.app.Activity;
import android.content.Context;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.util.Map;

import org.json.JSONObject;

public class MShareSDK {
    private static final String TAG = "GiantSDKSocialBase";
    private static final String CLASSTAG = MShareSDK.class.getSimpleName();

    /**
     * Every doLogin or doShare overwrites this, with null too when the name does not resolve, so
     * later getters then fall back to their defaults.
     */
    private MPlatform mPlatform;
    private Context mContext;

    /**
     * The holder class loads only when getInstance first touches it, so the instance is created
     * lazily, and Java class initialization makes sure that happens once.
     */
    private static class SingletonHolder {
        private static MShareSDK INSTANCE = new MShareSDK();
    }

    public static MShareSDK getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void initSdk(Context context) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":initSdk()");
        // Stored on the singleton; getContext returns null until initSdk has run.
        getInstance().mContext = context;
        MPlatformReflect.startPlatformHandlThread();//启动平台处理线程
    }


    /**
     * desc 执行login
     *
     * @param activity
     * @param platform
     * @param marsCallback
     */
    public void doLogin(Activity activity, String platform, MShareSDKCallback marsCallback) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doLogin()");
        // The platform is looked up again on every call, so logging in with one name and then
        // sharing with another switches the current platform.
        mPlatform = MPlatformReflect.getMPlatform(platform);
        if (mPlatform == null) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doLogin -- Please configure the platform");
            return;
        }
        mPlatform.doLogin(activity, marsCallback);
    }


    /**
     * desc 执行share
     *
     * @param activity
     * @param platform
     * @param shareParams
     * @param type
     */
    public void doShare(Activity activity, String platform, GAShareParams shareParams, int type) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doShare()");
        mPlatform = MPlatformReflect.getMPlatform(platform);
        if (mPlatform == null) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doShare -- Please configure the platform");
            return;
        }
        // Drops any callback an earlier doLogin left on the platform; the share below is itself
        // started with a null callback.
        if (mPlatform.getMarsCallback() != null) {
            mPlatform.setMarsCallback(null);
        }
        // The analytics event and the share both run only when the platform accepts the
        // parameters; otherwise only a log line is written.
        if (mPlatform.checkArgs(shareParams)) {
            try {
                JSONObject logJson = new JSONObject();
                // The event is keyed by the user's game_id entry; any exception while building or
                // sending it is only logged, and the share still goes ahead.
                String gaid = IZTLibBase.getUserInfo().get("game_id");
                logJson.put("type", type);
                logJson.put("platName", platform);
                logJson.put("shareParams", shareParams.toString());
                // 用于GA埋点上报分享操作
                IZTLibBase.getInstance().onGAEvent(gaid, "pt.3001", logJson.toString(), 0, true);
            } catch (Exception e) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doShare exception " + e.getMessage());
            }

            mPlatform.doShare(activity, shareParams, type, null);
        } else {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doShare -- checkArgs fail, Please checkArgs");
        }
    }


    /**
     * desc 获取当前platform id
     *
     * @return
     */
    public int getPlatformId() {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":getPlatformId()");
        if (mPlatform == null) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":getPlatformId -- Please specify the platform");
            // Returns 0 while no platform has been resolved, for example before any login or
            // share, or after a lookup that failed.
            return 0;
        }
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":getPlatformId -- Please configure the platform");
        return mPlatform.getPlatformId();
    }


    /**
     * desc 获取当前版本号
     *
     * @return
     */
    public String getVersion() {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":getVersion()");
        if (mPlatform == null) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":getVersion -- Please specify the platform");
            // An empty string, not null, stands for no current platform.
            return "";
        }
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":getVersion -- Please configure the platform");
        return mPlatform.getVersion();
    }


    /**
     * desc 获取context
     *
     * @return
     */
    public Context getContext() {
        return mContext;
    }


    /**
     * desc logout
     */
    public void logout() {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":logout()");
        if (mPlatform != null) {
            mPlatform.logout();
        } else {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":logout -- Please specify the platform");
        }
    }

    /**
     * desc get platform
     *
     * @return mPlatform
     */
    public MPlatform getmPlatform() {
        return mPlatform;
    }


    /**
     * desc 分平台Only Support Url 视频分享
     *
     * @param platform
     * @return
     */
    public boolean onlySupportUrlVideoShare(String platform) {
        // Exact, case-sensitive match against the numeric ids 1, 2, 3, 8 and 10 or the listed
        // class names; null or any other string, such as "mplatformwx", gives false.
        return "1".equals(platform)
                || "2".equals(platform)
                || "3".equals(platform)
                || "8".equals(platform)
                || "10".equals(platform)
                || "MPlatformWX".equals(platform)
                || "MPlatformWXMoments".equals(platform)
                || "MPlatformQQ".equals(platform)
                || "MPlatformTT".equals(platform)
                || "MPlatformLINE".equals(platform);
    }


    public void setMarsDebug() {
    }

    /**
     * 获取微信的帐户信息 ThirdInfo
     *
     * @param map
     */
    public void getThirdInfo(final Map<String, String> map) {
        GiantSDKLog.getInstance().d(TAG, CLASSTAG + " -- getThirdInfo");
        try {
            // Reads account info through the MPlatformWX platform. On success msg goes on to
            // getServiceThirdInfo with "3". An error, a cancel or any throwable sends -1 with null
            // through sendMsg. Each callback first calls onDestroy on the platform the singleton
            // currently holds.
            ThirdInfoManager.getThirdInfo("MPlatformWX", new MShareSDKCallback() {
                @Override
                public void onSuccess(int code, String msg) {
                    MShareSDK.getInstance().getmPlatform().onDestroy();
                    GiantSDKLog.getInstance().d(TAG, CLASSTAG + " -- getThirdInfo onSuccess");
                    ThirdInfoManager.getServiceThirdInfo("3", msg);
                }

                @Override
                public void onError(int code, String msg) {
                    MShareSDK.getInstance().getmPlatform().onDestroy();
                    ThirdInfoManager.sendMsg(-1, null);
                }

                @Override
                public void onCancel(int code, String msg) {
                    MShareSDK.getInstance().getmPlatform().onDestroy();
                    ThirdInfoManager.sendMsg(-1, null);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            ThirdInfoManager.sendMsg(-1, null);
        }
    }


    /**
     * 跨渠道绑定ThirdInfo
     *
     * @param map
     * @param callback
     */
    public void doThirdRelation(Map<String, String> map, MShareSDKCallback callback) {
        // The caller's callback is passed straight through, so apart from the -2 below, results
        // come from ThirdInfoManager's use of it.
        GiantSDKLog.getInstance().d(TAG, CLASSTAG + " -- doThirdRelation");
        try {
            // The map must hold "type" as a decimal integer. If it is missing or not numeric, or
            // the lookup throws, the error is printed and the callback gets -2.
            ThirdInfoManager.getThirdInfo(GAShareType.getLoginTagByActionId(Integer.valueOf(map.get("type"))), callback);
        } catch (Throwable e) {
            e.printStackTrace();
            // With a null callback the failure is only printed.
            if (callback != null) {
                callback.onError(-2, "error");
            }
        }
    }

}
