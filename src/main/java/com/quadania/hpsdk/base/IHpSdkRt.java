/*
 * The runtime side of HpSdk: an initialise step that takes a context, then the SDK, account and
 * game login events and activity status changes, each passed on as given.
 */
package com.quadania.hpsdk.base;

import android.content.Context;

/**
 * The security runtime that HpSdk hands the game's events to.
 */
public interface IHpSdkRt {
    boolean initialize(Context context);

    void onGiantSdkInited(String sdkVersion, String platformUserId, String extraJsonString);

    void onGiantUserLogin(String giantId, String session, String extJsonString);

    void onGameUserLogin(String serverId, String roleId, String roleName, String token, String extJsonString);

    void onGameActivityStatusChanged(int status);
}
