/*
 * Gives the current month index and formats a count of seconds as a short Chinese duration.
 */
package com.obroro.qfqbike.util;

import java.util.Calendar;

public class TimeUtils {

    /**
     * 当前月份 (Calendar.MONTH, 0 = 一月)
     */
    public static int month() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * 空闲时长, 如 "2天3小时" / "3小时5分钟" / "5分钟"
     *
     * @param seconds 秒数
     */
    public static String getFreeTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // For example, 183900 seconds is 2 days, 3 hours and 5 minutes, printed as 2天3小时: minutes
        // are dropped once days show, and leftover seconds are always dropped.
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        if (days > 0) {
            return days + "天" + hours + "小时";
        }
        if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        }
        return minutes + "分钟";
    }
}
