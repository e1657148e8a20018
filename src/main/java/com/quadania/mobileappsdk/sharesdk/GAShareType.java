/*
 * Defines the four content kinds a share can have, and maps a third-party action id to the name of
 * the platform class that handles login for it.
 */
package com.quadania.mobileappsdk.sharesdk;

public class GAShareType {
    public static final int GAShareTypeText = 1;
    public static final int GAShareTypeImage = 2;
    public static final int GAShareTypeWebPage = 3;
    public static final int GAShareTypeVideo = 4;

    /**
     * The platform class name that logs in for a third-party action id, or null for an unknown id.
     */
    public static String getLoginTagByActionId(int actionId) {
        // Only 1, 2, 3, 6, 8 and 10 are known. Other ids, 4, 5, 7 and 9 among them, fall to
        // default and give null. For example, 6 gives MPlatformFB, the platform the tests'
        // third-relation type 6 signs in with.
        switch (actionId) {
            case 1:
                return "MPlatformWX";
            case 2:
                return "MPlatformWXMoments";
            case 3:
                return "MPlatformQQ";
            case 6:
                return "MPlatformFB";
            case 8:
                return "MPlatformTT";
            case 10:
                return "MPlatformLINE";
            default:
                return null;
        }
    }
}
