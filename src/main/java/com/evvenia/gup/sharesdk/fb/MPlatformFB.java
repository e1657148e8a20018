/*
 * Logs in and shares through the Facebook Android SDK behind the MPlatform contract. doLogin and
 * doShare set the shared actionType (11 or 12) and mCallbackType, and each flow builds a new
 * CallbackManager. handleResult must receive the activity result so that manager can reach the
 * registered callbacks. Login adds profile fields from a Graph request to the token and user id.
 * Sharing checks for the installed app, registers dialog callbacks that report 0, -1 or -4, and
 * dispatches by type on a background task.
 */
package com.evvenia.gup.sharesdk.fb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.handler.BaseShareHandler;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.AppUtils;
import com.quadania.mobileappsdk.utils.CloseUtils;
import com.quadania.mobileappsdk.utils.ImageUtils;
import com.quadania.mobileappsdk.utils.ThreadUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class MPlatformFB extends MPlatform implements BaseShareHandler {
    /**
     * Returned by getPlatformName.
     */
    public static String NAME = MPlatformFB.class.getSimpleName();
    public static int LOGIN_CODE = 101010;
    private static final String TAG = "GiantSDKFB";
    private static final String CLASSTAG = MPlatformFB.class.getSimpleName();

    /**
     * A new one is created by every loginInner and shareInner, and handleResult uses the latest.
     * Before either has run it is null, and the resulting exception in handleResult is only
     * logged.
     */
    CallbackManager callbackManager;
    /**
     * Created only in shareInner; shareImage, shareWebPage and shareVideo show content on it, so
     * they depend on shareInner having run first.
     */
    ShareDialog shareDialog;

    @Override
    public void doLogin(Activity activity, MShareSDKCallback marsCallback) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doLogin()");
        setMarsCallback(marsCallback);
        // Sets the static MPlatform.actionType, which handleResult tests and which the share error
        // reports pass as their action code.
        actionType = 11;
        mCallbackType = 1;
        // 执行login
        this.loginInner(activity);
    }

    @Override
    public void doShare(Activity activity, GAShareParams shareParams, int type, MShareSDKCallback marsCallback) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doShare()");
        // When called from MShareSDK.doShare this is null, and share outcomes are reported through
        // the static marsShareSendMessage instead.
        setMarsCallback(marsCallback);
        // With 12 here, validation failures inside the share methods report action 12, the same
        // code the dialog callbacks use.
        actionType = 12;
        mCallbackType = 0;
        // 执行分享
        this.shareInner(activity, shareParams, type);
    }


    @Override
    public void logout() {

    }


    @Override
    public void userInner(Object object) {

    }

    /**
     * desc FB 接受 handleResult 回调 需要执行FB的 onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        try {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":handleResult()");
            // Login and share both forward to the same CallbackManager; any other actionType
            // leaves the result unhandled.
            if (actionType == 11) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } else if (actionType == 12) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":handleResult exception " + e.getMessage());
        }
    }


    @Override
    public String getPlatformName() {
        return NAME;
    }


    @Override
    public void loginInner(Activity activity) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner()");

        getMarsPlatform("MAppID");

        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        //callback
        callbackManager = CallbackManager.Factory.create();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A current, unexpired token means a session is open; logging it out first makes every
        // login ask again and return a newly granted token.
        boolean isloggedIn = accessToken != null && !accessToken.isExpired();
        if (isloggedIn) {
            LoginManager.getInstance().logOut();
        }

        // Registering the callback after starting the login works because the result only arrives
        // later, when handleResult passes it to callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                try {
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner success");
                    // Holds token, openid and os set to "android". It is final so the Graph
                    // callback can add profile fields to the same object before it is sent.
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", loginResult.getAccessToken().getToken());
                    jsonObject.put("openid", loginResult.getAccessToken().getUserId());
                    jsonObject.put("os", "android");
                    try {
                        // 请求用户昵称、邮箱、头像
                        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // Fields are added in order. If picture is missing, nickname and
                                // email are kept, the throwable is printed, and success is still
                                // sent with what was added.
                                try {
                                    jsonObject.put("nickname", object.optString("name"));
                                    jsonObject.put("email", object.optString("email"));
                                    jsonObject.put("headimgurl",
                                            object
                                                    .getJSONObject("picture")
                                                    .getJSONObject("data")
                                                    .optString("url")
                                    );
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                                MPlatformFB.this.sendSuccessMsg(jsonObject.toString());
                            }
                        });
                        Bundle parameters = new Bundle();
                        // Limits the response to these three fields. executeAsync returns at once,
                        // so the success message is sent only from onCompleted.
                        parameters.putString("fields", "picture, name, email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        MPlatformFB.this.sendSuccessMsg(jsonObject.toString());
                    }
                } catch (Exception e) {
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner success exception " + e.getMessage());
                }
            }

            @Override
            public void onCancel() {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner onCancel");
                MPlatformFB.this.sendCancelMsg();
            }

            @Override
            public void onError(FacebookException error) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner onError " + error.getMessage());

                // Every SDK login error is reported as -2, whatever its cause.
                MPlatformFB.this.sendErrorMsg(-2);
            }
        });
    }

    @Override
    public void shareInner(final Activity activity, final GAShareParams shareParams, final int type) {
        // Without the app installed, the user sees a toast and the share fails at once with -4 for
        // action 12, before any SDK setup.
        if (!AppUtils.isAppInstalled("com.facebook.katana")) {
            Toast.makeText(activity, ResourceUtil.getStringIdForSDKLanguage(activity, "evvenia_shareplugin_string_share_notinstall_facebook"), Toast.LENGTH_SHORT).show();
            marsShareSendMessage(-4, 12, "FaceBook分享失败");
            return;
        }

        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner()");

        getMarsPlatform("MAppID");

        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        //callback
        callbackManager = CallbackManager.Factory.create();

        // A new dialog for each share, bound to this activity. Its result passes through
        // handleResult to the callback below, which reports 0 for success, -1 for cancel and -4
        // for error, all with action 12.
        shareDialog = new ShareDialog(activity);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner onSuccess");
                MPlatform.marsShareSendMessage(0, 12, "FaceBook分享成功");
            }

            @Override
            public void onCancel() {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner onCancel");
                MPlatform.marsShareSendMessage(-1, 12, "FaceBook分享取消");
            }

            @Override
            public void onError(FacebookException error) {
                try{
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner onError" + error.toString());
                    error.printStackTrace();
                }catch (Throwable throwable){

                }
                MPlatform.marsShareSendMessage(-4, 12, "FaceBook分享失败");
            }
        });

        // The type dispatch runs as a ThreadUtils CPU-pool task, so the share methods run there,
        // including the network read in decodeUrl.
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                if (type == GAShareType.GAShareTypeText) {
                    MPlatformFB.this.shareText(activity, shareParams);
                } else if (type == GAShareType.GAShareTypeImage) {
                    MPlatformFB.this.shareImage(activity, shareParams);
                } else if (type == GAShareType.GAShareTypeWebPage) {
                    MPlatformFB.this.shareWebPage(activity, shareParams);
                } else if (type == GAShareType.GAShareTypeVideo) {
                    MPlatformFB.this.shareVideo(activity, shareParams);
                } else {
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner -- not support share this type");
                    // Any type other than text, image, web page or video is reported as -4 with
                    // the current action type.
                    MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "渠道不支持此类型分享");
                }
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                // The task finishing says nothing about the share outcome, which comes only from
                // the dialog callbacks.
                cancel();
                GiantSDKLog.getInstance().d("ok");
            }
        });
    }


    @Override
    public void shareText(Activity activity, GAShareParams shareParams) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareText()");
        // A text share needs a title and a targetUrl. With an image (media type 2 or 3) it is sent
        // as photo content through shareImage, otherwise as link content through shareWebPage;
        // both check the two fields again.
        if (TextUtils.isEmpty(shareParams.getTitle()) || TextUtils.isEmpty(shareParams.getTargetUrl())) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareText -- Title or targetUrl is null");

            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "targetUrl、title不能为空");
            return;
        }
        // Media types 2 and 3 carry an image, so such a text share becomes photo content; any
        // other type is sent as a link.
        if (shareParams.getObjMediaType() == 2 || shareParams.getObjMediaType() == 3) {
            shareImage(activity, shareParams);
        } else {
            shareWebPage(activity, shareParams);
        }
    }

    @Override
    public void shareImage(Activity activity, GAShareParams shareParams) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareText()");
        if (TextUtils.isEmpty(shareParams.getTitle()) || TextUtils.isEmpty(shareParams.getTargetUrl())) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareImage -- Title or targetUrl is null");

            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "targetUrl、title不能为空");

            return;
        }

        SharePhoto.Builder builder = new SharePhoto.Builder();

        // Type 2 shares a local file by its path. Type 3 downloads netImgUrl, saves it as
        // convertFB<millis>.png under the external cache dir and sets both the bitmap and that
        // file's URI. Other types build a photo with no image.
        if (shareParams.getObjMediaType() == 2) {
            Log.e(TAG, "shareImage: " + shareParams.getFile().getPath());

            builder.setImageUrl(Uri.fromFile(new File(shareParams.getFile().getPath())));
        } else if (shareParams.getObjMediaType() == 3) {
            Bitmap bitmap = decodeUrl(shareParams.getNetImgUrl());

            String convertPic = activity.getExternalCacheDir().getPath() + "/convertFB" + System.currentTimeMillis() + ".png";
            // If the download gives null or the save fails, nothing is set, and an empty photo is
            // built and shown.
            if (bitmap != null && ImageUtils.save(bitmap, convertPic, Bitmap.CompressFormat.PNG)) {
                builder.setBitmap(bitmap);
                builder.setImageUrl(Uri.fromFile(new File(convertPic)));
            }
        }

        SharePhoto photo = builder.build();

        // If the dialog cannot show photo content, nothing is shown and no result is reported.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
        }
    }

    @Override
    public void shareWebPage(Activity activity, GAShareParams shareParams) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareWebPage()");
        if (TextUtils.isEmpty(shareParams.getTitle()) || TextUtils.isEmpty(shareParams.getTargetUrl())) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareWebPage -- Title or targetUrl is null");

            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "targetUrl、title不能为空");

            return;
        }

        // Only the target URL goes into the link content; the title is checked but not sent.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareParams.getTargetUrl()))
                    .build();
            shareDialog.show(content);
        }
    }

    @Override
    public void shareVideo(Activity activity, GAShareParams shareParams) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareVideo()");
        // The value is used as a local file path through Uri.fromFile, not as a remote address.
        if (TextUtils.isEmpty(shareParams.getVideoUrl())) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareVideo -- videoUrl is null");

            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "videoUrl不能为空");

            return;
        }

        // An exception while building or showing the video content is reported as -4.
        try {
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                ShareVideo shareVideo = new ShareVideo.Builder()
                        .setLocalUrl(Uri.fromFile(new File(shareParams.getVideoUrl())))
                        .build();

                ShareVideoContent shareVideoContent = new ShareVideoContent.Builder()
                        .setVideo(shareVideo)
                        .build();
                shareDialog.show(shareVideoContent);
            }
        } catch (Throwable throwable) {
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "FaceBook分享失败");
        }
    }

    @Override
    public void shareAudio(Activity activity, GAShareParams shareParams) {

    }

    @Override
    public void shareApp(Activity activity, GAShareParams shareParams) {

    }


    /**
     * decodeUrl 将网络图片地址解码成 bitmap
     *
     * @param imageUrl
     */
    public Bitmap decodeUrl(String imageUrl) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":decodeUrl()");
        // A null or empty URL returns null without opening a connection.
        if (TextUtils.isEmpty(imageUrl)) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":decodeUrl -- imageUrl is null");
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = new URL(imageUrl).openStream();
            // Reads at most 50 * 1024 = 51200 bytes and decodes only an image that ends before
            // that; a larger one gives null. The stream is closed in every path.
            byte[] data = new byte[50 * 1024];
            int size = 0;
            int read;
            // A single read may return fewer bytes, so this loops until the buffer is full or the
            // stream ends. Example: reads of 16384, 16384 and 10000 bytes and then -1 give size
            // 42768, which is under 51200, so it is decoded.
            while (size < data.length && (read = inputStream.read(data, size, data.length - size)) != -1) {
                size += read;
            }
            if (size < data.length) {
                return BitmapFactory.decodeByteArray(data, 0, size);
            }
            return null;
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":decodeUrl exception " + e.getMessage());

            return null;
        } finally {
            CloseUtils.closeIO(inputStream);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public int getPlatformId() {
        // Fixed id 6, which MShareSDK.getPlatformId returns while this platform is current.
        return 6;
    }


    @Override
    public MPlatform getPlatformType() {
        // The instance is its own platform type.
        return this;
    }


    /**
     * 版本号
     *
     * @return
     */
    @Override
    public String getVersion() {
        // Fixed string that MShareSDK.getVersion returns while this platform is current.
        return "15.0.1";
    }
}
