/*
 * Saves a Bitmap to a file path in a chosen compression format. It makes the parent directories
 * first and reports success as a boolean instead of throwing.
 */
package com.quadania.mobileappsdk.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /** Writes the bitmap to the file path in that format; true when it was written. */
    public static boolean save(Bitmap bitmap, String filePath, Bitmap.CompressFormat format) {
        if (bitmap == null || filePath == null) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        // The step fails only when the parent is missing and mkdirs cannot make it. A bare file
        // name has no parent and is written relative to the working directory.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the top of the 0 to 100 scale, and PNG ignores it. Whether compress
            // succeeds becomes the method's result.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            // This runs after the return value is computed, so the stream is closed on success and
            // failure alike. out is still null when opening the file threw.
            CloseUtils.closeIO(out);
        }
    }
}
