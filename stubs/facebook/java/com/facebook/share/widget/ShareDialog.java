/*
 * Stand-in for the Facebook SDK (sign-in and sharing service, not part of this project): only the
 * members this SDK calls. The README names it.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Sharing: starts the Facebook app's share activity for result, with the content's link or file
 * as its data. Its answer, forwarded by the host's onActivityResult, is RESULT_OK (extra post_id),
 * RESULT_CANCELED, or anything else for an error.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB02;
    public static final String ACTION_SHARE = "com.facebook.katana.action.SHARE";
    public static final String EXTRA_CONTENT_TYPE = "content_type";
    public static final String EXTRA_POST_ID = "post_id";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Always true here; in the real SDK the answer depends on the installed app.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("share failed, result " + resultCode));
                }
            }
        });
    }

    /** Starts the share activity on the main thread. */
    public void show(ShareContent content) {
        final Intent intent = new Intent(ACTION_SHARE).setPackage("com.facebook.katana")
                .setData(content.getShareUri())
                .putExtra(EXTRA_CONTENT_TYPE, content.getClass().getSimpleName());
        // Without the Facebook app this throws ActivityNotFoundException on the UI thread; the
        // real dialog falls back to a web form.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }
}
