/*
 * Checks whether a package is installed without being handed a Context.
 */
package com.quadania.mobileappsdk.utils;

import android.app.Application;

public class AppUtils {

    /** Whether the package is installed on this device; false when it can't be told. */
    public static boolean isAppInstalled(String packageName) {
        try {
            // The running Application is fetched through the hidden
            // ActivityThread.currentApplication by reflection. If any step fails, or the result is
            // null and the next line throws, the catch turns it into false.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            app.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) { // PackageManager.NameNotFoundException: not installed
            return false;
        }
    }
}
