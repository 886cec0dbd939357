// Stand-in for the app's server: the Bluetooth lock's part of a ride. Hands out a bike's lock MAC, password and key
// (derived from the bike number, so every bike number has its own; the lock stand-in in stubs/lock holds the same),
// opens a Bluetooth ride order (addLog), starts its ride once the lock opened (upLogByOpen) and ends it, charging its
// cost to the wallet (upLogByClose).
package com.obroro.qfqbike.server;

import static com.obroro.qfqbike.server.StandInServer.obj;
import static com.obroro.qfqbike.server.StandInServer.ok;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BluetoothApi {

    static void register(StandInServer server) {
        final Store store = server.store;
        server.route("/home/Lock/getBicycleInfo.html", req -> {
            req.user();
            String bikeNo = MapApi.bike(store, req.p("p2_BikeNo")).bikeNo;
            return ok(obj("denumber", bikeNo, "macaddress", mac(bikeNo), "pass", list(pass(bikeNo)), "key", list(key(bikeNo))));
        });
        // the ride order of a Bluetooth unlock, by user id: {log id, bike number}; the ride starts once the lock opened
        final Map<String, String[]> opened = new HashMap<>();
        server.route("/home/Lock/addLog.html", req -> {
            Store.User user = req.user();
            MapApi.Bike bike = MapApi.bike(store, req.p("p2_BikeNo"));
            LockApi.refuse(store, user, bike);
            String logId = LockApi.nextRideId(store, user);
            opened.put(user.id, new String[]{logId, bike.bikeNo});
            return ok(obj("data", logId));
        });
        server.route("/home/Lock/upLogByOpen.html", req -> {
            Store.User user = req.user();
            String[] order = opened.get(user.id);
            if (order == null || !order[0].equals(req.p("p2_LogId")) || !order[1].equals(req.p("p3_BikeNum"))) {
                throw new StandInServer.Refused("10052", "订单不存在");
            }
            opened.remove(user.id);
            LockApi.startRide(store, user, store.bikes.get(order[1]), order[0]);
            return ok(null);
        });
        // the lock reported closed: the ride ends and is settled
        server.route("/home/Lock/upLogByClose.html", req -> {
            LockApi.Ride ride = ride(store, req.user(), req.p("p2_LogId"), req.p("p3_BikeNum"));
            MapApi.Bike bike = store.bikes.get(ride.bikeNo);
            bike.lockOpen = false;
            bike.rider = null;
            LockApi.endRide(store, ride);
            return ok(null);
        });
    }

    /** The user's ride going on under this log id and bike. */
    private static LockApi.Ride ride(Store store, Store.User user, String logId, String bikeNo) {
        LockApi.Ride ride = LockApi.riding(store, user.id);
        if (ride == null || !ride.id.equals(logId) || !ride.bikeNo.equals(bikeNo)) {
            throw new StandInServer.Refused("10052", "订单不存在");
        }
        return ride;
    }

    /** The lock's MAC address, "XX:XX:XX:XX:XX:XX". */
    public static String mac(String bikeNo) {
        byte[] h = hash("mac", bikeNo);
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            mac.append(i == 0 ? "" : ":").append(String.format("%02X", h[i] & 0xff));
        }
        return mac.toString();
    }

    /** The lock's 16-byte AES key. */
    public static byte[] key(String bikeNo) {
        return Arrays.copyOf(hash("key", bikeNo), 16);
    }

    /** The lock's 6-byte unlock password. */
    public static byte[] pass(String bikeNo) {
        return Arrays.copyOf(hash("pass", bikeNo), 6);
    }

    private static byte[] hash(String what, String bikeNo) {
        try {
            return MessageDigest.getInstance("SHA-256").digest((what + ":" + bikeNo).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bytes as the app reads them: signed values separated by commas. */
    private static String list(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(s.length() == 0 ? "" : ",").append(b);
        }
        return s.toString();
    }
}
