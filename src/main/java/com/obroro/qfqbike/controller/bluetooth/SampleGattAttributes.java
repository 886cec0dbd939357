/*
 * Fixed UUIDs for one GATT service, its read and write characteristics, and the standard Client
 * Characteristic Configuration descriptor, which is written to turn notifications on.
 */
package com.obroro.qfqbike.controller.bluetooth;

import java.util.UUID;

/**
 * 蓝牙锁的服务与特征值
 */
public class SampleGattAttributes {
    public static final UUID bltServerUUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID readDataUUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    public static final UUID writeDataUUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
