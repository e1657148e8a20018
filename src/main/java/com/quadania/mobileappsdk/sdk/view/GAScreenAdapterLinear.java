/*
 * A LinearLayout that has only the constructor used when inflating, so it can be named in XML
 * layouts but not built in code from a context alone.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The linear container of the SDK's screens. */
public class GAScreenAdapterLinear extends LinearLayout {
    public GAScreenAdapterLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
