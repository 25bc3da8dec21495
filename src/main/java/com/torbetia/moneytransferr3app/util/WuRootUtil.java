package com.torbetia.moneytransferr3app.util;

import android.os.Build;

import java.io.File;

/**
 * Root detection: a su binary in one of the usual places, or a build signed with test keys.
 */
public class WuRootUtil {
    private static final String[] SU_PATHS = new String[]{
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
