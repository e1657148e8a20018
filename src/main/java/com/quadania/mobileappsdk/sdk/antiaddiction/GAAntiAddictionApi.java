/*
 * Holds one process-wide flag, readable and writable from anywhere, that marks whether an SDK
 * dialog is on screen.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

public class GAAntiAddictionApi {
    /** True while one of the SDK's dialogs (the privacy dialog) is on screen. */
    public static boolean isShowing = false;
}
