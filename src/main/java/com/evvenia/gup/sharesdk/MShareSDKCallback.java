/*
 * The three answers a login or share can get; MPlatform.deliver picks which one is called from the
 * result code.
 */
package com.evvenia.gup.sharesdk;

/**
 * The game's callback for a login or share: the code (0 success, -1 cancel, negative errors)
 * and the message (the login JSON on a login's success).
 */
public interface MShareSDKCallback {
    void onSuccess(int code, String msg);

    void onError(int code, String msg);

    void onCancel(int code, String msg);
}
