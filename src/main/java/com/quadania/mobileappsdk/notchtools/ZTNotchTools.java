/*
 * Puts an activity's window into full screen through one shared instance: it hides the status bar
 * on every API level and, on Android P and later, also lets the content reach into the display
 * cutout along the short edges. Call it on an activity that already has its window.
 */
package com.quadania.mobileappsdk.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen windows on devices with a display cutout (notch).
 */
public class ZTNotchTools {
    private static final ZTNotchTools FULL_SCREEN_TOOLS = new ZTNotchTools();

    public static ZTNotchTools getFullScreenTools() {
        return FULL_SCREEN_TOOLS;
    }

    /** Full screen without the status bar, drawn into the cutout area too. */
    public void fullScreenDontUseStatus(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // layoutInDisplayCutoutMode exists only from API 28, so older devices get the full-screen
        // flag alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The changed field takes effect only after the attributes are handed back to the
            // window here.
            window.setAttributes(lp);
        }
    }
}
