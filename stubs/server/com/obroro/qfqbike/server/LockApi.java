// Stand-in for the app's server: the network lock (unlock, lock state), the ride going on, its settlement and gift;
// and the lock's own part, closing it by hand (closeLock, /standin/closeLock), which ends the ride.
package com.obroro.qfqbike.server;

import static com.obroro.qfqbike.server.StandInServer.fail;
import static com.obroro.qfqbike.server.StandInServer.obj;
import static com.obroro.qfqbike.server.StandInServer.ok;

import java.util.ArrayList;
import java.util.List;

public class LockApi {

    /** A ride; the finished ones of a user stay in Store.rides (the route history). */
    public static class Ride {
        public final String id;
        public final String userId;
        public final String bikeNo;
        /** start and end, in milliseconds; end is 0 while riding */
        public final long start;
        public long end;
        /** the track: latitude, longitude pairs */
        public final List<double[]> track = new ArrayList<>();
        /** cost charged when the ride ended; gift: yuan to be had, "0" none; giftTaken once getGift answered */
        public double cost;
        public String gift = "0";
        public boolean giftTaken;
        /** the ride summary (feeSettlement) was fetched after the ride ended */
        boolean summarised;

        Ride(String id, String userId, String bikeNo, long start) {
            this.id = id;
            this.userId = userId;
            this.bikeNo = bikeNo;
            this.start = start;
        }
    }

    /** the gift (yuan) for riding a seeded gift bike, to be had near one of its destinations */
    static final double GIFT = 2.0;
    /** how near a destination (metres) the gift bike must be left */
    static final String GIFT_RANGE = "500";

    static void register(StandInServer server) {
        final Store store = server.store;
        server.route("/home/Lock/checkOpenAuth.html", req -> {
            Store.User user = req.user();
            refuse(store, user, MapApi.bike(store, lockNumber(req.p("p2_Url"))));
            return ok(null);
        });
        server.route("/home/Lock/checkLock.html", req -> {
            req.user();
            return ok(obj("r1_Status", MapApi.bike(store, req.p("p2_Denumber")).lockOpen ? 1 : 0));
        });
        // the lock opens at once and the ride starts
        server.route("/home/Lock/openLock.html", req -> {
            Store.User user = req.user();
            MapApi.Bike bike = MapApi.bike(store, lockNumber(req.p("p2_Url")));
            refuse(store, user, bike);
            startRide(store, user, bike, nextRideId(store, user));
            return ok(null);
        });
        // no ride going on: the end code until the last ride's summary is fetched, then status 0 (no ride)
        server.route("/home/Lock/ridingInfo.html", req -> {
            Ride ride = lastRide(store, req.user().id);
            if (ride == null || ride.summarised) {
                return ok(obj("r1_Distance", "0.00", "r2_RideTime", "0", "r3_RideCost", OrderApi.money(0), "r5_Status", 0));
            }
            if (ride.end != 0) {
                return fail("10060", "当前没有骑行中的单车");
            }
            return ok(obj("r1_Distance", String.format("%.2f", distance(ride) / 1000), "r2_RideTime", String.valueOf(minutes(ride)),
                    "r3_RideCost", OrderApi.money(cost(ride)), "r5_Status", 1, "r6_BikeNo", ride.bikeNo, "r7_LogId", ride.id));
        });
        // the ride's track; a failed fix (0, 0) is no place
        server.route("/home/Lock/geoLocation.html", req -> {
            Ride ride = riding(store, req.user().id);
            if (ride == null) {
                return fail("10060", "当前没有骑行中的单车");
            }
            double lat = Double.parseDouble(req.p("p4_Lat"));
            double lng = Double.parseDouble(req.p("p3_Lng"));
            if (lat != 0 || lng != 0) {
                ride.track.add(new double[]{lat, lng});
            }
            return ok(null);
        });
        server.route("/home/Lock/feeSettlement.html", req -> {
            Store.User user = req.user();
            Ride ride = lastRide(store, user.id);
            if (ride == null) {
                return fail("10061", "没有待结算的行程");
            }
            if (ride.end == 0) {
                return fail("10063", "骑行尚未结束，请先关锁");
            }
            ride.summarised = true;
            double[] end = ride.track.get(ride.track.size() - 1);
            return ok(obj("r1_Amount", OrderApi.money(ride.cost), "r2_RideTime", String.valueOf(minutes(ride)), "r3_RouteId", ride.id,
                    "r4_Gift", ride.giftTaken ? "0" : ride.gift, "r5_Balance", OrderApi.money(user.balance),
                    "r6_Position", obj("latitude", end[0], "longitude", end[1]),
                    "r7_Destination", store.bikes.get(ride.bikeNo).destination, "r8_Range", GIFT_RANGE));
        });
        server.route("/home/Lock/getGift.html", req -> {
            Store.User user = req.user();
            Ride ride = lastRide(store, user.id);
            if (ride == null || ride.end == 0 || "0".equals(ride.gift) || ride.giftTaken) {
                return fail("10062", "没有可领取的红包");
            }
            ride.giftTaken = true;
            double gift = Double.parseDouble(ride.gift);
            user.balance += gift;
            store.move(user, "骑行红包", gift, "2");
            return ok(null);
        });
        // the lock's part: closed by hand
        server.route("/standin/closeLock", req -> closeLock(store, req.p("bikeNo")) ? ok(null) : fail("10064", "车锁未打开"));
    }

    /** The lock of a bike closed by hand (the device's part): the ride ends and is settled. False if it was not open. */
    public static boolean closeLock(Store store, String bikeNo) {
        synchronized (store) {
            MapApi.Bike bike = store.bikes.get(bikeNo);
            if (bike == null || !bike.lockOpen) {
                return false;
            }
            Ride ride = riding(store, bike.rider);
            bike.lockOpen = false;
            bike.rider = null;
            if (ride != null) {
                endRide(store, ride);
            }
            return true;
        }
    }

    /** Ends a ride: the bike stays where the track ends, the cost is charged to the wallet, a gift bike gives its gift. */
    public static void endRide(Store store, Ride ride) {
        Store.User user = store.users.get(ride.userId);
        MapApi.Bike bike = store.bikes.get(ride.bikeNo);
        ride.end = System.currentTimeMillis();
        double[] end = ride.track.get(ride.track.size() - 1);
        bike.latitude = end[0];
        bike.longitude = end[1];
        ride.cost = cost(ride);
        user.balance -= ride.cost;
        store.move(user, "骑行消费", -ride.cost, "2");
        Store.Ride route = new Store.Ride(ride.bikeNo, ride.start / 1000, ride.end / 1000, MapApi.PRICE, MapApi.BASE_TIME * 60,
                ride.cost, (int) distance(ride));
        route.id = ride.id;
        route.track.addAll(ride.track);
        store.addRide(user, route);
        if (bike.gift) {
            ride.gift = OrderApi.money(bike.giftMoney);
            bike.gift = false;
        }
    }

    /** The id of the user's next ride. */
    public static String nextRideId(Store store, Store.User user) {
        List<Ride> list = store.rides.get(user.id);
        return user.id + String.format("%04d", list == null ? 1 : list.size() + 1);
    }

    public static void startRide(Store store, Store.User user, MapApi.Bike bike, String id) {
        List<Ride> list = store.rides.get(user.id);
        if (list == null) {
            list = new ArrayList<>();
            store.rides.put(user.id, list);
        }
        Ride ride = new Ride(id, user.id, bike.bikeNo, System.currentTimeMillis());
        ride.track.add(new double[]{bike.latitude, bike.longitude});
        list.add(ride);
        bike.lockOpen = true;
        bike.rider = user.id;
        store.reservations.remove(user.id);
    }

    /** Why the user may not open the bike's lock, if so. */
    public static void refuse(Store store, Store.User user, MapApi.Bike bike) {
        if (riding(store, user.id) != null) {
            throw new StandInServer.Refused("10048", "您有未结束的骑行，请先关锁");
        }
        MapApi.Reservation r = MapApi.reservedBy(store, bike.bikeNo);
        if (bike.lockOpen || (r != null && !r.userId.equals(user.id))) {
            throw new StandInServer.Refused("10047", "该单车已被他人使用或预约");
        }
    }

    /** The lock number: the last 10 characters of the scanned text. */
    static String lockNumber(String url) {
        return url == null || url.length() < 10 ? null : url.substring(url.length() - 10);
    }

    static long minutes(Ride ride) {
        long ms = (ride.end == 0 ? System.currentTimeMillis() : ride.end) - ride.start;
        return Math.max(1, (ms + 59999) / 60000);
    }

    /** Each base time begun costs its price. */
    static double cost(Ride ride) {
        return ((minutes(ride) + MapApi.BASE_TIME - 1) / MapApi.BASE_TIME) * MapApi.PRICE;
    }

    /** metres along the track */
    static double distance(Ride ride) {
        double d = 0;
        for (int i = 1; i < ride.track.size(); i++) {
            double[] a = ride.track.get(i - 1), b = ride.track.get(i);
            d += MapApi.distance(a[0], a[1], b[0], b[1]);
        }
        return d;
    }

    static Ride lastRide(Store store, String userId) {
        List<Ride> list = store.rides.get(userId);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The user's ride going on, or null. */
    public static Ride riding(Store store, String userId) {
        Ride last = lastRide(store, userId);
        return last != null && last.end == 0 ? last : null;
    }
}
