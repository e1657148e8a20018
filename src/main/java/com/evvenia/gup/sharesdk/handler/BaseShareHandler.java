/*
 * Declares the steps of a platform's login and share: a login step, a step that receives the user
 * object, a share entry that takes the share type, and one method for each content kind.
 */
package com.evvenia.gup.sharesdk.handler;

import android.app.Activity;

import com.quadania.mobileappsdk.sharesdk.GAShareParams;

/**
 * The steps of a platform's login and share.
 */
public interface BaseShareHandler {
    void userInner(Object object);

    void loginInner(Activity activity);

    void shareInner(Activity activity, GAShareParams shareParams, int type);

    void shareText(Activity activity, GAShareParams shareParams);

    void shareImage(Activity activity, GAShareParams shareParams);

    void shareWebPage(Activity activity, GAShareParams shareParams);

    void shareVideo(Activity activity, GAShareParams shareParams);

    void shareAudio(Activity activity, GAShareParams shareParams);

    void shareApp(Activity activity, GAShareParams shareParams);
}
