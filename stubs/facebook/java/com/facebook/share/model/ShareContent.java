/*
 * Stand-in for the Facebook SDK (sign-in and sharing service, not part of this project): only the
 * members this SDK calls. The README names it.
 */
package com.facebook.share.model;

import android.net.Uri;

/** What a share sends: its link or file. */
public abstract class ShareContent {
    public abstract Uri getShareUri();
}
