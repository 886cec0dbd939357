/*
 * Reads the app's version name from the package manager, giving an empty string when the name is
 * null or the package cannot be found.
 */
package com.obroro.qfqbike.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VerUtil {

    /**
     * 应用版本名
     */
    public static String getVer(Context context) {
        try {
            String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return ver == null ? "" : ver;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
