package com.ralnolix.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /** The versionName of this app's manifest, "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
