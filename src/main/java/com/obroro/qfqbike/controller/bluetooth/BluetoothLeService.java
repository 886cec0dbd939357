package com.obroro.qfqbike.controller.bluetooth;

// TEMPORARY: the Bluetooth issue writes this class.
public class BluetoothLeService {
}
