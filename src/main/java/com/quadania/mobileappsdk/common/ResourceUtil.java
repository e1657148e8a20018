/*
 * Looks up the SDK's resources by name in the package of the given context, so their ids need not
 * be known at compile time. Every lookup goes through getIdentifier with a resource type. It
 * returns 0 when no resource of that name and type exists.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;

/**
 * Resource ids looked up by name in the context's package; 0 where there is none.
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // Names must match exactly and carry no type prefix; a lookup by name is slower than a
        // compile-time R reference.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static String getStringForResName(Context context, String name) {
        // A missing name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getString(getStringId(context, name));
    }

    /**
     * The string's id; whoever shows it resolves it through the context's configuration, so it
     * comes in the language that context is set to.
     */
    public static int getStringIdForSDKLanguage(Context context, String name) {
        return getStringId(context, name);
    }
}
