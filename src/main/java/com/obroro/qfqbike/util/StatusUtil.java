/*
 * Colours the status bar and switches its icons between dark and light. The String overload parses
 * the colour and passes it to the int overload, which hands the icon part to setDarkText.
 */
package com.obroro.qfqbike.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色
 */
public class StatusUtil {

    /**
     * @param color    状态栏颜色, 如 "#FFFFFF"
     * @param darkText 状态栏文字/图标是否为深色
     */
    public static void setStatus(Activity activity, String color, boolean darkText) {
        // Throws IllegalArgumentException for a colour string it cannot parse.
        setStatus(activity, Color.parseColor(color), darkText);
    }

    public static void setStatus(Activity activity, int color, boolean darkText) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag must be cleared and system bar backgrounds enabled before
        // setStatusBarColor has any effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setDarkText(window, darkText);
    }

    /**
     * 状态栏深色文字 (标准 API 实现)
     */
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        // Returns false below Android 6.0, where the light status bar flag does not exist, and
        // true once the flag has been applied.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        setDarkText(activity.getWindow(), darkmode);
        return true;
    }

    private static void setDarkText(Window window, boolean darkText) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        // Reads the current flags and changes only the light status bar bit, so all other system
        // UI flags survive.
        int flags = decor.getSystemUiVisibility();
        if (darkText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
