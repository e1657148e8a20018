/*
 * Passes third-party account info to the game through one static listener. getThirdInfo starts a
 * platform login on the activity that MShareSDK was initialised with. getServiceThirdInfo wraps a
 * login type and its info as JSON and hands it to sendMsg, which drops the message when no
 * listener is set.
 */
package com.evvenia.gup.sharesdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Third-party account info for the game: a login on another platform, handed on to the game's
 * ThirdInfoListener.
 */
public class ThirdInfoManager {
    private static ThirdInfoListener thirdInfoListener;

    /** Receives the third-party account info: code 0 with the JSON {type, info}, or -1 with null. */
    public interface ThirdInfoListener {
        void onThirdInfo(int code, Object info);
    }

    public static void setThirdInfoListener(ThirdInfoListener listener) {
        thirdInfoListener = listener;
    }

    /**
     * Logs in on that platform with the activity the SDK was initialised with; throws when the
     * platform is not configured.
     */
    public static void getThirdInfo(String platform, MShareSDKCallback callback) {
        // The login is started before the platform is checked, so a missing platform is reported
        // only after doLogin returns. The cast throws if the SDK context is not an Activity.
        MShareSDK.getInstance().doLogin((Activity) MShareSDK.getInstance().getContext(), platform, callback);
        if (MShareSDK.getInstance().getmPlatform() == null) {
            throw new IllegalStateException("Please configure the platform " + platform);
        }
    }

    /** Hands the account info of that login type on to the game. */
    public static void getServiceThirdInfo(String type, String info) {
        try {
            // For type fb and info abc, the message is {"type":"fb","info":"abc"}; a null info
            // leaves the info key out.
            sendMsg(0, new JSONObject().put("type", type).put("info", info).toString());
        } catch (JSONException e) {
            sendMsg(-1, null);
        }
    }

    public static void sendMsg(int code, Object obj) {
        if (thirdInfoListener != null) {
            thirdInfoListener.onThirdInfo(code, obj);
        }
    }
}
