/*
 * Keeps the SDK's process-wide state in static fields: a single instance and a user info map that
 * the game fills with string settings. getPlatform reads the channel from that map, isLandscape
 * reads the system orientation, and onGAEvent writes an analytics event to the log.
 */
package com.quadania.mobileappsdk.common;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's base: the user info map that the game fills before it uses the SDK (game_id,
 * channel_id, config.* switches), the channel and orientation, and the analytics report.
 */
public class IZTLibBase {
    /** The key under which the game gives its channel id in the user info map. */
    public static final String KEY_CHANNEL_ID = "channel_id";

    private static final IZTLibBase INSTANCE = new IZTLibBase();
    /**
     * getUserInfo hands out this map as is, so callers write into it directly; its values last for
     * the life of the process.
     */
    private static final Map<String, String> USER_INFO = new HashMap<String, String>();

    public static IZTLibBase getInstance() {
        return INSTANCE;
    }

    public static Map<String, String> getUserInfo() {
        return USER_INFO;
    }

    public String getPlatform() {
        // Returns null until the game puts a channel_id into the user info map.
        return USER_INFO.get(KEY_CHANNEL_ID);
    }

    public boolean isLandscape() {
        // Resources.getSystem gives the system-wide configuration, not the configuration of any
        // particular activity.
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The analytics (GA) report. No report endpoint is named anywhere in the SDK, so the event is
     * written to the SDK log.
     */
    public void onGAEvent(String gameId, String eventId, String eventJson, int type, boolean immediately) {
        GiantSDKLog.getInstance().i("GiantSDKGA", "game_id=" + gameId + " event=" + eventId + " type=" + type
                + " immediately=" + immediately + " data=" + eventJson);
    }
}
