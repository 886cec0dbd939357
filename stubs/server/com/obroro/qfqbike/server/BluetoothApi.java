// Stand-in for the app's server: the Bluetooth lock's part of a ride. Hands out a bike's lock MAC, password and key
// (derived from the bike number, so every bike number has its own; the lock stand-in in stubs/lock holds the same),
// opens a Bluetooth ride order (addLog), marks it unlocked (upLogByOpen) and ends it, charging its cost to the wallet
// (upLogByClose).
package com.obroro.qfqbike.server;

import static com.obroro.qfqbike.server.StandInServer.fail;
import static com.obroro.qfqbike.server.StandInServer.obj;
import static com.obroro.qfqbike.server.StandInServer.ok;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class BluetoothApi {
    /** 1 yuan for every 30 minutes started */
    static final double PRICE = 1.0;
    static final int PRICE_MINUTES = 30;

    /** A Bluetooth ride order. */
    public static class Ride {
        public final String logId;
        public final String userId;
        public final String bikeNo;
        public final long created;
        /** when the lock reported itself open (upLogByOpen), 0 before */
        public long opened;
        /** when the ride was ended (upLogByClose), 0 while riding */
        public long closed;
        public double cost;

        Ride(String logId, String userId, String bikeNo, long created) {
            this.logId = logId;
            this.userId = userId;
            this.bikeNo = bikeNo;
            this.created = created;
        }
    }

    private static final Map<Store, Map<String, Ride>> RIDES = new WeakHashMap<>();

    /** The Bluetooth ride orders of a server, by log id. */
    public static synchronized Map<String, Ride> rides(StandInServer server) {
        return rides(server.store);
    }

    private static synchronized Map<String, Ride> rides(Store store) {
        Map<String, Ride> rides = RIDES.get(store);
        if (rides == null) {
            rides = new LinkedHashMap<>();
            RIDES.put(store, rides);
        }
        return rides;
    }

    static void register(StandInServer server) {
        final Store store = server.store;
        final Map<String, Ride> rides = rides(store);
        // the unlock permission belongs to the network unlock's area; this one stands in only when it is not there
        if (!server.routes.containsKey("/home/Lock/checkOpenAuth.html")) {
            server.route("/home/Lock/checkOpenAuth.html", req -> {
                req.user();
                String url = req.p("p2_Url");
                if (url == null || url.length() < 10) {
                    return fail("10040", "无法识别的二维码");
                }
                return ok(null);
            });
        }
        server.route("/home/Lock/getBicycleInfo.html", req -> {
            req.user();
            String bikeNo = req.p("p2_BikeNo");
            if (bikeNo == null || bikeNo.isEmpty()) {
                return fail("10041", "单车不存在");
            }
            return ok(obj("denumber", bikeNo, "macaddress", mac(bikeNo), "pass", list(pass(bikeNo)), "key", list(key(bikeNo))));
        });
        server.route("/home/Lock/addLog.html", req -> {
            Store.User user = req.user();
            String bikeNo = req.p("p2_BikeNo");
            if (bikeNo == null || bikeNo.isEmpty()) {
                return fail("10041", "单车不存在");
            }
            Ride ride = new Ride(String.format("BL%08d", rides.size() + 1), user.id, bikeNo, System.currentTimeMillis());
            rides.put(ride.logId, ride);
            return ok(obj("data", ride.logId));
        });
        server.route("/home/Lock/upLogByOpen.html", req -> {
            Ride ride = ride(rides, req.user(), req.p("p2_LogId"), req.p("p3_BikeNum"));
            if (ride.opened == 0) {
                ride.opened = System.currentTimeMillis();
            }
            return ok(null);
        });
        server.route("/home/Lock/upLogByClose.html", req -> {
            Store.User user = req.user();
            Ride ride = ride(rides, user, req.p("p2_LogId"), req.p("p3_BikeNum"));
            if (ride.closed != 0) {
                return fail("10053", "订单已结束");
            }
            end(store, user, ride);
            return ok(null);
        });
    }

    /** The cost of a ride up to a time: PRICE for every PRICE_MINUTES started. */
    static double cost(Ride ride, long now) {
        long start = ride.opened != 0 ? ride.opened : ride.created;
        long minutes = Math.max(1, (now - start + 59999) / 60000);
        return PRICE * ((minutes + PRICE_MINUTES - 1) / PRICE_MINUTES);
    }

    /** Ends a ride and charges its cost to the rider's wallet. */
    static void end(Store store, Store.User user, Ride ride) {
        ride.closed = System.currentTimeMillis();
        ride.cost = cost(ride, ride.closed);
        user.balance -= ride.cost;
        user.rides++;
        store.move(user, "骑行消费", -ride.cost, "余额");
    }

    private static Ride ride(Map<String, Ride> rides, Store.User user, String logId, String bikeNo) {
        Ride ride = logId == null ? null : rides.get(logId);
        if (ride == null || !ride.userId.equals(user.id) || !ride.bikeNo.equals(bikeNo)) {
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
