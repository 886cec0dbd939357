/*
 * Finds one bike lock by its MAC address over Bluetooth LE, connects to its GATT server, turns on
 * notifications from its read characteristic and sends it encrypted commands through its write
 * characteristic. The page first sets the listener and the address and calls startScan, and it
 * calls connect after findDevice. ACTION_GATT_SERVICES_DISCOVERED means the lock is ready for
 * writes, and each lock reply arrives as ACTION_DATA_AVAILABLE with hex text. Scan and GATT
 * results are handed to the listener through a main-looper handler. close stops the scan, drops
 * the connection and clears any pending posts.
 */
package com.obroro.qfqbike.controller.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obroro.qfqbike.App;
import com.obroro.qfqbike.util.HexUtils;

import java.util.Collections;

import javax.crypto.Cipher;

/**
 * 蓝牙锁连接（普通对象，由还车页面创建）：按 MAC 搜索单车、连接、收发加密指令
 */
public class BluetoothLeService {
    /**
     * Sent to onBroadCast(action) with no data once the lock's characteristics are found and
     * notifications are set up.
     */
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nokelock..ACTION_GATT_SERVICES_DISCOVERED";
    /**
     * Sent to onBroadCast(action, data) with each notified frame from the lock, turned into a hex
     * string.
     */
    public static final String ACTION_DATA_AVAILABLE = "com.nokelock..ACTION_DATA_AVAILABLE";
    //搜索时限
    private static final long SCAN_PERIOD = 10000;

    /**
     * Receives every outcome of the scan and the connection. Most calls arrive through the
     * main-thread handler, but scannerNull is called directly on the thread that called startScan.
     */
    public interface IUnlockFailed {
        //连接失败
        void unlockFailed(int status, int newStatus);

        //未发现锁的服务
        void notDiscoverable();

        /**
         * Gets ACTION_GATT_SERVICES_DISCOVERED, which post delivers here whenever its data is
         * null.
         */
        void onBroadCast(String action);

        //不能搜索（蓝牙未打开）
        void scannerNull();

        //搜索超时
        void outOfTime();

        //搜索到单车
        void findDevice();

        //锁返回的数据
        void onBroadCast(String action, String data);
    }

    /**
     * Can be null. Each call site checks it, so results are simply dropped when no listener is
     * set.
     */
    private IUnlockFailed unlockFailed;
    /**
     * The MAC address to look for. It must be set before startScan, because both the scan filter
     * and the match in scanCallback use it.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Taken from the adapter in startScan. It stays null when Bluetooth is off, and startScan then
     * reports scannerNull.
     */
    private BluetoothLeScanner scanner;
    /**
     * Only the connection opened by the latest connect. gattCallback ignores events from any other
     * connection.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set in onServicesDiscovered. While it is null, writeCharacteristic refuses to send.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * True from startScan until stopScan. It stops a late scan result from reporting findDevice a
     * second time, and it stops scanner.stopScan from being called when no scan is running.
     */
    private boolean scanning = false;
    /**
     * Binder-thread callbacks post through this handler so the page is always called on the UI
     * thread. The timeout also runs on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Registers this instance with the App singleton as soon as it is created.
     */
    public BluetoothLeService() {
        App.getInstance().setBluetoothLeService(this);
    }

    /**
     * Returns null when the system has no Bluetooth service, so callers must check the result.
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public void setUnlockFailed(IUnlockFailed unlockFailed) {
        this.unlockFailed = unlockFailed;
    }

    public void setmBluetoothDeviceAddress(String mBluetoothDeviceAddress) {
        this.mBluetoothDeviceAddress = mBluetoothDeviceAddress;
    }

    /**
     * Fires SCAN_PERIOD (10 s) after startScan unless stopScan removes it first. It stops the
     * scan, then reports the timeout.
     */
    private final Runnable outOfTime = new Runnable() {
        @Override
        public void run() {
            stopScan();
            if (unlockFailed != null) unlockFailed.outOfTime();
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (!scanning || !result.getDevice().getAddress().equals(mBluetoothDeviceAddress)) {
                return;
            }
            // Stops before reporting, which also cancels the pending timeout, so findDevice and
            // outOfTime cannot both fire for the same scan.
            stopScan();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (unlockFailed != null) unlockFailed.findDevice();
                }
            });
        }
    };

    /**
     * 按 MAC 搜索单车，SCAN_PERIOD 内未找到则超时
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startScan(Context context) {
        mBluetoothAdapter = getBluetoothAdapter(context);
        scanner = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            if (unlockFailed != null) unlockFailed.scannerNull();
            return;
        }
        scanning = true;
        // Timeout is scheduled before scanning begins, so a match that comes in straight away can
        // still cancel it.
        handler.postDelayed(outOfTime, SCAN_PERIOD);
        ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(mBluetoothDeviceAddress).build();
        // Uses default scan settings with a filter on the one address. Results come back on
        // scanCallback.
        scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), scanCallback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopScan() {
        // Always removes the timeout, even when no scan is running, so calling this again or from
        // close is harmless.
        handler.removeCallbacks(outOfTime);
        if (scanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean connect(String address, Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        if (adapter == null || address == null) {
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // Closes any earlier connection first, so only one GATT client stays open and old
        // callbacks fail the check in gattCallback.
        closeTempt();
        // autoConnect is false, so the platform tries to connect now instead of waiting for the
        // device to show up.
        mBluetoothGatt = device.connectGatt(context, false, gattCallback);
        return mBluetoothGatt != null && mBluetoothGatt.connect();
    }

    /**
     * 断开当前连接（重新连接之前）
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void closeTempt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // Cleared so a write cannot go out before the next connection has found its
        // characteristics again.
        writeCharacteristic = null;
    }

    /**
     * 结束：停止搜索并断开
     */
    public void close() {
        stopScan();
        closeTempt();
        // Removes every pending post, including findDevice and data callbacks still queued, so the
        // listener hears nothing after close.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 用单车的密钥加密后写入锁
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean writeCharacteristic(byte[] bytes, byte[] key) {
        // Returns false until onServicesDiscovered has found the write characteristic on the
        // current connection.
        if (mBluetoothGatt == null || writeCharacteristic == null) {
            return false;
        }
        // Encrypts the plain command with the bike's key. A null result from HexUtils means
        // nothing is written.
        byte[] miWen = HexUtils.Encrypt(bytes, key);
        if (miWen == null) {
            return false;
        }
        writeCharacteristic.setValue(miWen);
        // The return value only says whether the platform queued the write. The lock's answer
        // comes back later through onCharacteristicChanged.
        return mBluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * 解密锁的返回帧
     */
    public static byte[] Decrypt(byte[] bytes, byte[] key) {
        // Frames reach the listener as hex text, so callers must turn them back into bytes before
        // decrypting with the same key used for writing.
        return HexUtils.aes(Cipher.DECRYPT_MODE, bytes, key);
    }

    //回调在主线程中交给页面
    private void post(final String action, final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (unlockFailed == null) return;
                // A null data value picks the one-argument callback, which is how the ready signal
                // is told apart from a lock reply.
                if (data == null) {
                    unlockFailed.onBroadCast(action);
                } else {
                    unlockFailed.onBroadCast(action, data);
                }
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
            // Drops events from a connection that closeTempt has already replaced.
            if (gatt != mBluetoothGatt) {
                return;
            }
            // A successful change to the connected state starts service discovery. A successful
            // disconnect is not reported. Any failed status goes to the listener with both status
            // and newState.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unlockFailed != null) unlockFailed.unlockFailed(status, newState);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Looks up the lock's service and both characteristics. A missing service, either
            // missing characteristic or a failed status is reported as notDiscoverable.
            BluetoothGattService service = gatt.getService(SampleGattAttributes.bltServerUUID);
            BluetoothGattCharacteristic read = service == null ? null : service.getCharacteristic(SampleGattAttributes.readDataUUID);
            writeCharacteristic = service == null ? null : service.getCharacteristic(SampleGattAttributes.writeDataUUID);
            if (status != BluetoothGatt.GATT_SUCCESS || read == null || writeCharacteristic == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unlockFailed != null) unlockFailed.notDiscoverable();
                    }
                });
                return;
            }
            // Notifications must be on before the lock's replies can reach
            // onCharacteristicChanged.
            gatt.setCharacteristicNotification(read, true);
            BluetoothGattDescriptor descriptor = read.getDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Readiness is reported in onDescriptorWrite after the descriptor write finishes.
                // Without a descriptor it is reported straight away.
                gatt.writeDescriptor(descriptor);
            } else {
                post(ACTION_GATT_SERVICES_DISCOVERED, null);
            }
        }

        //通知已打开，锁可以接收指令
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Signals readiness whatever the write status is.
            post(ACTION_GATT_SERVICES_DISCOVERED, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Hands every notified value on as a hex string, still encrypted.
            post(ACTION_DATA_AVAILABLE, HexUtils.bytesToHexString(characteristic.getValue()));
        }
    };
}
