/*
 * Walks Bluetooth LE advertising bytes laid out as repeated [length][type][payload] records and
 * returns a copy of the first payload whose type matches, or null when none does.
 */
package com.obroro.qfqbike.controller.bluetooth;

import java.util.Arrays;

/**
 * 解析蓝牙广播数据（长度、类型、数据 依次排列的若干段）
 */
public class ParseLeAdvData {

    /**
     * 取出广播数据中指定类型的一段数据，没有则返回 null
     *
     * @param type    数据类型，如 0xFF 厂商数据
     * @param adv_data 广播数据
     */
    public static byte[] adv_report_parse(short type, byte[] adv_data) {
        int index = 0;
        while (adv_data != null && index + 1 < adv_data.length) {
            int length = adv_data[index] & 0xFF;
            // A zero length byte, or a record that would run past the array, ends the scan, so
            // trailing padding or cut-off data gives null instead of an exception.
            if (length == 0 || index + 1 + length > adv_data.length) {
                break;
            }
            if ((adv_data[index + 1] & 0xFF) == type) {
                // Example: for bytes 02 01 06 03 FF AA BB and type 0xFF, the first record (length
                // 2, type 01) is skipped to index 3, then length 3 with type FF returns AA BB.
                return Arrays.copyOfRange(adv_data, index + 2, index + 1 + length);
            }
            index += length + 1;
        }
        return null;
    }
}
