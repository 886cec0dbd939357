/*
 * Converts between hex text and bytes and runs raw AES on byte blocks; every method returns null
 * for null input.
 */
package com.obroro.qfqbike.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 十六进制与字节互转，蓝牙锁指令加密
 */
public class HexUtils {

    public static byte[] hexStringToBytes(String hex) {
        // Odd lengths return null, and non-hex characters make parseInt throw an exception that is
        // not caught here.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking stops sign extension, so the byte -1 prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * AES/ECB 无填充加密一帧（16 字节）
     */
    public static byte[] Encrypt(byte[] bytes, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, bytes, key);
    }

    public static byte[] aes(int mode, byte[] bytes, byte[] key) {
        if (bytes == null || key == null) {
            return null;
        }
        try {
            // Without padding, input that is not a multiple of 16 bytes, or a key that is not 16,
            // 24 or 32 bytes long, throws, and the method then returns null.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            return null;
        }
    }
}
