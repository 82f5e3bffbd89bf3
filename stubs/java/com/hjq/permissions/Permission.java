/* Stand-in for the XXPermissions library (not served here): permission names the app uses. */
package com.hjq.permissions;

public final class Permission {
    public static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    public static final String READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO";
    public static final String CAMERA = "android.permission.CAMERA";
}
