// Stand-in for the bike's Bluetooth lock (a device, not available here), played on Robolectric's Bluetooth shadows.
// It advertises its MAC, accepts a GATT connection offering the lock's service (a notify and a write characteristic),
// and answers the 16-byte AES/ECB frames of its protocol, with the bike's key and password as the server stand-in
// hands them out (BluetoothApi): get token 06 01 -> 06 02; unlock 05 01 (password, token) -> 05 02 (01 00 opened,
// 01 01 failed); query state 05 0E -> 05 0F (01 00 open, 01 01 closed); reset 05 0C -> 05 0D. Closed by hand, it
// reports 05 08 01 00 to the phone connected. The motor takes MOTOR_MS to turn.
package com.obroro.qfqbike.lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obroro.qfqbike.server.BluetoothApi;
import com.obroro.qfqbike.util.HexUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;

public class BikeLock {
    static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final long MOTOR_MS = 1500;

    public final String bikeNo;
    public final String mac;
    private final byte[] key;
    private final byte[] pass;
    private final byte[] token = new byte[4];
    private boolean open;
    /** a jammed motor: every unlock fails */
    public boolean jammed;
    /** the frames the phone wrote, decrypted, in order */
    public final List<byte[]> received = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BikeLock(String bikeNo) {
        this.bikeNo = bikeNo;
        this.mac = BluetoothApi.mac(bikeNo);
        this.key = BluetoothApi.key(bikeNo);
        this.pass = BluetoothApi.pass(bikeNo);
    }

    public boolean isOpen() {
        return open;
    }

    /** Puts the lock within the phone's reach (Bluetooth on): it advertises and accepts connections. */
    public BikeLock inReach() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        // flags, then the manufacturer data: 01 02 and the MAC
        byte[] adv = new byte[]{2, 0x01, 0x06, 9, (byte) 0xFF, 0x01, 0x02, 0, 0, 0, 0, 0, 0};
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            adv[7 + i] = (byte) Integer.parseInt(parts[i], 16);
        }
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(adv), -60, 0));
        return this;
    }

    /** The rider closes the lock by hand. */
    public void closeByHand() {
        open = false;
        answer(0, 0x05, 0x08, 0x01, 0x00);
    }

    private void connected(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        this.gatt = gatt;
        this.notify = notify;
        this.phone = shadow.getGattCallback();
        this.notifying = false;
        new Random().nextBytes(token);
        shadow.setGattCallback(new Link(phone));
    }

    /** Sees the phone's side of the link: the lock acts on the frames written, and passes the rest on. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback phone;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                notifying = false;
            }
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (g == gatt && CCC.equals(d.getUuid())) {
                notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, d.getValue());
            }
            phone.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicWrite(g, c, status);
            if (g == gatt && WRITE.equals(c.getUuid())) {
                frame(HexUtils.aes(Cipher.DECRYPT_MODE, c.getValue(), key));
            }
        }
    }

    private void frame(byte[] f) {
        if (f == null) {
            return;
        }
        received.add(f);
        if (f[0] == 0x06 && f[1] == 0x01) {
            answer(0, 0x06, 0x02, 0x07, token[0], token[1], token[2], token[3], 0x01, 0x00, 0x01);
        } else if (f[0] == 0x05 && f[1] == 0x01 && same(f, 3, pass) && same(f, 9, token)) {
            if (!jammed) {
                open = true;
            }
            answer(MOTOR_MS, 0x05, 0x02, 0x01, jammed ? 0x01 : 0x00);
        } else if (f[0] == 0x05 && f[1] == 0x0E && same(f, 4, token)) {
            answer(0, 0x05, 0x0F, 0x01, open ? 0x00 : 0x01);
        } else if (f[0] == 0x05 && f[1] == 0x0C && same(f, 4, token)) {
            answer(MOTOR_MS, 0x05, 0x0D, 0x01, 0x00);
        }
    }

    private static boolean same(byte[] frame, int from, byte[] expected) {
        return Arrays.equals(Arrays.copyOfRange(frame, from, from + expected.length), expected);
    }

    /** Notifies the connected phone (after delayMs), when it asked for notifications. */
    private void answer(long delayMs, int... bytes) {
        final byte[] frame = new byte[16];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        final BluetoothGatt to = gatt;
        handler.postDelayed(() -> {
            if (to == null || to != gatt || !notifying || shadowOf(to).isClosed()) {
                return;
            }
            notify.setValue(HexUtils.aes(Cipher.ENCRYPT_MODE, frame, key));
            phone.onCharacteristicChanged(to, notify);
        }, delayMs);
    }
}
