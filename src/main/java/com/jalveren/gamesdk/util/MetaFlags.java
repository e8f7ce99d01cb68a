/*
 * Reads one application meta-data entry from the manifest through PackageManager and reports
 * whether it equals true.
 */
package com.jalveren.gamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Manifest 中的开关：值为 true（布尔或文本）时为真。
 */
class MetaFlags {

    static boolean isFlagSet(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get(name);
            // The text match is case-sensitive, so "True" yields false; any exception, such as
            // from a null metaData bundle, is printed and yields false.
            return Boolean.TRUE.equals(value) || "true".equals(value);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
