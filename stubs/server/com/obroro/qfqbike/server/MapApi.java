// Stand-in for the app's server: the bikes on the map (loaded from bikes.csv), nearby bikes, a bike's price, and
// reservations (one per user, 15 minutes; a reserved bike is not offered to others).
package com.obroro.qfqbike.server;

import static com.obroro.qfqbike.server.StandInServer.fail;
import static com.obroro.qfqbike.server.StandInServer.obj;
import static com.obroro.qfqbike.server.StandInServer.ok;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapApi {
    /** bikes within this distance (metres) of the user are nearby */
    static final double RADIUS = 1000;
    /** a reservation holds the bike this long (seconds) */
    static final long RESERVE_SECONDS = 15 * 60;
    /** the price of a base time (yuan), and the base time (minutes) */
    static final double PRICE = 1.0;
    static final int BASE_TIME = 30;

    public static class Bike {
        public final String bikeNo;
        public double latitude;
        public double longitude;
        public String power;
        public boolean gift;
        /** the gift (yuan) to be had, while gift */
        public double giftMoney = LockApi.GIFT;
        /** destination types, comma separated */
        public String destination;
        public boolean lockOpen;
        /** the user riding it, while its lock is open */
        public String rider;

        Bike(String bikeNo, double latitude, double longitude, String power, boolean gift, String destination) {
            this.bikeNo = bikeNo;
            this.latitude = latitude;
            this.longitude = longitude;
            this.power = power;
            this.gift = gift;
            this.destination = destination;
        }
    }

    public static class Reservation {
        public final String userId;
        public final String bikeNo;
        /** end of the reservation, in seconds */
        public final long expire;

        public Reservation(String userId, String bikeNo, long expire) {
            this.userId = userId;
            this.bikeNo = bikeNo;
            this.expire = expire;
        }
    }

    static void register(StandInServer server) {
        final Store store = server.store;
        load(store);
        server.route("/home/Lock/nearbyBike.html", req -> {
            Store.User user = req.user();
            double lat = Double.parseDouble(req.p("p2_Latitude"));
            double lng = Double.parseDouble(req.p("p3_Longitude"));
            List<Object> list = new ArrayList<>();
            for (Bike bike : store.bikes.values()) {
                Reservation r = reservedBy(store, bike.bikeNo);
                if (!bike.lockOpen && (r == null || r.userId.equals(user.id))
                        && distance(lat, lng, bike.latitude, bike.longitude) <= RADIUS) {
                    list.add(obj("bikeNo", bike.bikeNo, "latitude", bike.latitude, "longitude", bike.longitude,
                            "power", bike.power, "gift", bike.gift ? "1" : "0", "destination", bike.destination));
                }
            }
            return ok(obj("r1_BikeList", list));
        });
        server.route("/home/User/getBicyclePrice.html", req -> {
            req.user();
            bike(store, req.p("p2_BikeNo"));
            return ok(obj("r1_Price", OrderApi.money(PRICE), "r2_BaseTime", String.valueOf(BASE_TIME)));
        });
        server.route("/home/Reservebike/reserveBike.html", req -> {
            Store.User user = req.user();
            Bike bike = bike(store, req.p("p2_BikeNo"));
            if (reservation(store, user.id) != null) {
                return fail("10050", "您已预约了一辆单车，请先取消预约");
            }
            if (LockApi.riding(store, user.id) != null) {
                return fail("10052", "骑行中不能预约单车");
            }
            if (bike.lockOpen || reservedBy(store, bike.bikeNo) != null) {
                return fail("10051", "该单车已被预约或正在使用");
            }
            Reservation r = new Reservation(user.id, bike.bikeNo, System.currentTimeMillis() / 1000 + RESERVE_SECONDS);
            store.reservations.put(user.id, r);
            return ok(data(store, r));
        });
        server.route("/home/Reservebike/getReserveInfo.html", req -> {
            Reservation r = reservation(store, req.user().id);
            return r == null ? fail("10053", "暂无预约") : ok(data(store, r));
        });
        server.route("/home/Reservebike/cancelReserve.html", req -> {
            Reservation r = reservation(store, req.user().id);
            if (r == null) {
                return fail("10053", "暂无预约");
            }
            store.reservations.remove(r.userId);
            return ok(null);
        });
    }

    static Map<String, Object> data(Store store, Reservation r) {
        Bike bike = store.bikes.get(r.bikeNo);
        return obj("r1_BikeNo", r.bikeNo, "r2_Latitude", String.valueOf(bike.latitude),
                "r3_Longitude", String.valueOf(bike.longitude), "r4_Timestamp", r.expire);
    }

    static Bike bike(Store store, String bikeNo) {
        Bike bike = bikeNo == null ? null : store.bikes.get(bikeNo);
        if (bike == null) {
            throw new StandInServer.Refused("10046", "单车不存在");
        }
        return bike;
    }

    /** The user's reservation while it lasts; an expired one is dropped. */
    static Reservation reservation(Store store, String userId) {
        Reservation r = store.reservations.get(userId);
        if (r != null && r.expire <= System.currentTimeMillis() / 1000) {
            store.reservations.remove(userId);
            r = null;
        }
        return r;
    }

    static Reservation reservedBy(Store store, String bikeNo) {
        for (Reservation r : new ArrayList<>(store.reservations.values())) {
            if (r.bikeNo.equals(bikeNo) && reservation(store, r.userId) != null) {
                return r;
            }
        }
        return null;
    }

    /** Distance in metres on the earth's surface. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void load(Store store) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MapApi.class.getResourceAsStream("bikes.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.trim().split("\\s+");
                store.bikes.put(f[0], new Bike(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]), f[3], "1".equals(f[4]), f[5]));
            }
        } catch (IOException e) {
            throw new IllegalStateException("bikes.csv", e);
        }
    }
}
