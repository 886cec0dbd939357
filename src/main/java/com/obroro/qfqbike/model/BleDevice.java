/*
 * Holds one scan result: the Bluetooth device, the raw scan bytes and an int value named riss. The
 * constructor sets all three once, and the getters only read them back.
 */
package com.obroro.qfqbike.model;

import android.bluetooth.BluetoothDevice;

/*
扫描到的蓝牙设备
 */

public class BleDevice {

    private BluetoothDevice device;
    private byte[] scanBytes;
    private int riss;

    public BleDevice(BluetoothDevice device, byte[] scanBytes, int riss) {
        this.device = device;
        this.scanBytes = scanBytes;
        this.riss = riss;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public byte[] getScanBytes() {
        return scanBytes;
    }

    public int getRiss() {
        return riss;
    }
}
