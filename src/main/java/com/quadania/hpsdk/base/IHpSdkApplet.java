package com.quadania.hpsdk.base;

/**
 * An applet that the app ships as a dex (see HpLoader.loadAppletDex).
 */
public interface IHpSdkApplet {
    /** Starts the applet; true when it runs. */
    boolean startup();
}
