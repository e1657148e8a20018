/*
 * Loads the security runtime and, when the app ships one, an applet from a dex asset. doLoadSdk
 * builds the runtime directly. loadAppletDex copies the asset into the code cache, makes the copy
 * read-only, and loads the applet class from it through a DexClassLoader whose parent is this
 * class's loader.
 */
package com.quadania.hpsdk;

import android.app.Application;

import com.quadania.hpsdk.base.IHpSdkApplet;
import com.quadania.hpsdk.base.IHpSdkRt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import dalvik.system.DexClassLoader;

/**
 * Loads the security runtime, and the applet an app may ship.
 */
public class HpLoader {
    /** The asset an app ships its applet in, and the applet's class inside it. */
    public static final String APPLET_DEX = "hpsdk_applet.dex";
    public static final String APPLET_CLASS = "com.quadania.hpsdk.applet.HpSdkApplet";

    /** The runtime; loading it loads the native library, and a failure is thrown. */
    public static IHpSdkRt doLoadSdk() {
        return new HpSdkRt();
    }

    /**
     * The applet of the app's asset hpsdk_applet.dex (class com.quadania.hpsdk.applet.HpSdkApplet),
     * or null when the app ships none.
     */
    public static IHpSdkApplet loadAppletDex(Application app) throws Exception {
        InputStream in;
        try {
            in = app.getAssets().open(APPLET_DEX);
        } catch (IOException e) {
            // A missing asset is the normal case of an app without an applet, not an error.
            return null;
        }
        File dex = new File(app.getCodeCacheDir(), APPLET_DEX);
        // the copy from the last start is read-only: it cannot be written over
        dex.delete();
        OutputStream out = new FileOutputStream(dex);
        try {
            byte[] buffer = new byte[8192];
            // Copies the asset in 8 KB blocks until read reports the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        // from Android 14 a writable dex file does not load
        dex.setReadOnly();
        // The code cache also serves as the optimized-output directory. Using this class's loader
        // as the parent lets the applet resolve IHpSdkApplet to the same class the cast below
        // uses.
        DexClassLoader loader = new DexClassLoader(dex.getPath(), app.getCodeCacheDir().getPath(), null,
                HpLoader.class.getClassLoader());
        // The applet class needs a public no-argument constructor, and a class that does not
        // implement IHpSdkApplet fails the cast.
        return (IHpSdkApplet) loader.loadClass(APPLET_CLASS).newInstance();
    }
}
