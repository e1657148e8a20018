/*
 * Stand-in for the Facebook SDK (sign-in and sharing service, not part of this project): only the
 * members this SDK calls. The README names it.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class SharePhoto {
    private final Uri imageUrl;
    /**
     * Kept but never read: there is no getBitmap here, unlike the real SharePhoto.
     */
    private final Bitmap bitmap;

    private SharePhoto(Uri imageUrl, Bitmap bitmap) {
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static class Builder {
        private Uri imageUrl;
        private Bitmap bitmap;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl, bitmap);
        }
    }
}
