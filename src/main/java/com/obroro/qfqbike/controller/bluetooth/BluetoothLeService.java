package com.obroro.qfqbike.controller.bluetooth;

import com.obroro.qfqbike.util.HexUtils;

import javax.crypto.Cipher;

// TEMPORARY: the Bluetooth issue writes the rest of this class.
public class BluetoothLeService {

    /**
     * 解密锁的返回帧
     */
    public static byte[] Decrypt(byte[] bytes, byte[] key) {
        return HexUtils.aes(Cipher.DECRYPT_MODE, bytes, key);
    }
}
