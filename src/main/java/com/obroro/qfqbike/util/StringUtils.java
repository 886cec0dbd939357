/*
 * Validates 11-digit mobile numbers, 18-character ID numbers and Bluetooth MAC addresses, masks
 * phone numbers, and turns unit codes into words.
 */
package com.obroro.qfqbike.util;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final int[] ID_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 手机号码
     */
    public static boolean checkMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 18位身份证号, 校验位按 ISO 7064 MOD 11-2
     */
    public static boolean checkIdCard(String idCard) {
        if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Forms a weighted sum of the first 17 characters; the regex has already ensured these
            // are all digits 0 to 9.
            sum += (idCard.charAt(i) - '0') * ID_WEIGHT[i];
        }
        // The remainder picks the check character. For example, a sum of 35 gives 35 % 11 = 2, so
        // the last character must be X, in either case.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK[sum % 11];
    }

    /**
     * 蓝牙 MAC 地址 (如 "AA:BB:CC:DD:EE:FF")
     */
    public static boolean checkMac(String mac) {
        return mac != null && BluetoothAdapter.checkBluetoothAddress(mac);
    }

    /**
     * 隐藏手机号中间四位: 138****1234
     */
    public static String getBarrierPhone(String phone) {
        // Null or shorter input is returned as is; longer input keeps everything from index 7 on,
        // so 13812345678 becomes 138****5678.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 认养时长单位
     */
    public static String getUnit(String unit) {
        if (TextUtils.isEmpty(unit)) {
            return "";
        }
        switch (unit) {
            case "1":
            case "day":
                return "天";
            case "2":
            case "month":
                return "个月";
            case "3":
            case "year":
                return "年";
            default:
                // Unknown codes pass through unchanged, while null or empty input gives an empty
                // string.
                return unit;
        }
    }
}
