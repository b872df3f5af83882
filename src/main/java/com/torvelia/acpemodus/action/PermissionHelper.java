/*
 * Checks and requests permission to write storage, using a static activity. init must be called
 * first, because every check uses the stored activity.
 */
package com.torvelia.acpemodus.action;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Storage permission for downloads, checked for the activity given to init.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 100;
    private static Activity activity;

    public static void init(Activity activity) {
        PermissionHelper.activity = activity;
    }

    public static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE when it is missing; true when it is already granted.
     */
    public static boolean checkPermissions() {
        if (isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        // The answer arrives later through the activity's onRequestPermissionsResult with request
        // code 100, so false here means only that the request was made.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        return false;
    }
}
