/*
 * Process-wide singleton that reports the screen size in pixels from whatever Context it last
 * received, plus static device model and OS release strings.
 */
package com.obroro.qfqbike.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class SystemInfo {

    private static SystemInfo instance;
    private Context context;

    private SystemInfo(Context context) {
        this.context = context;
    }

    public static synchronized SystemInfo getInstance(Context context) {
        if (instance == null) {
            instance = new SystemInfo(context);
        } else {
            // Each call swaps in the caller's context, so getWindowInfo uses the most recent one
            // and the singleton keeps holding a reference to it.
            instance.context = context;
        }
        return instance;
    }

    public WindowInfo getWindowInfo() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new WindowInfo(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
