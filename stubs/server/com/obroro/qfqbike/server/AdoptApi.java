// Stand-in for the app's server: bike adoption (the adopter's bikes on the adopt map, the adoption price, adopting
// bikes; an adoption becomes the user's when its order, money type 7, is paid). Seed data: stubs/server/adoption.json.
package com.obroro.qfqbike.server;

import static com.obroro.qfqbike.server.StandInServer.fail;
import static com.obroro.qfqbike.server.StandInServer.obj;
import static com.obroro.qfqbike.server.StandInServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdoptApi {

    /** A bike that can be adopted; owner (a phone) once an adoption of it is paid. */
    static class Bike {
        String bikeNo;
        double lat;
        double lng;
        int power;
        boolean riding;
        String audit = "0";
        String ownerPhone;
        long adoptedAt;
        String reservedBy;
        /** ended rides: end time (s) and fee */
        final List<double[]> rides = new ArrayList<>();
    }

    /** An earning of an adopter: the share of one ride of one of their bikes. */
    static class Earning {
        final String bikeNo;
        final double money;
        final long time;

        Earning(String bikeNo, double money, long time) {
            this.bikeNo = bikeNo;
            this.money = money;
            this.time = time;
        }
    }

    private static final Map<Store, AdoptApi> STATES = Collections.synchronizedMap(new WeakHashMap<Store, AdoptApi>());

    final JSONObject seed;
    final List<Bike> bikes = new ArrayList<>();
    /** adoption id -> the bikes it reserves */
    final Map<String, List<Bike>> adoptions = new LinkedHashMap<>();
    /** user id -> cards, withdrawals (ProfitApi) */
    final Map<String, ProfitApi.Account> accounts = new HashMap<>();
    private int nextAdoption = 1;

    /** The adoption state of a server's store (made from the seed file on first use). */
    static AdoptApi of(Store store) {
        return STATES.computeIfAbsent(store, s -> new AdoptApi());
    }

    private AdoptApi() {
        try {
            seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/adoption.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis() / 1000;
        for (Object o : seed.getJSONArray("bikes")) {
            JSONObject b = (JSONObject) o;
            Bike bike = new Bike();
            bike.bikeNo = b.getString("bikeNo");
            bike.lat = b.getDoubleValue("lat");
            bike.lng = b.getDoubleValue("lng");
            bike.power = b.getIntValue("power");
            bike.riding = b.getBooleanValue("riding");
            bike.ownerPhone = b.getString("owner");
            bike.adoptedAt = now - b.getLongValue("adoptedDaysAgo") * 86400;
            if (b.containsKey("audit")) {
                bike.audit = b.getString("audit");
            }
            JSONObject rides = b.getJSONObject("rides");
            String[] at = rides.getString("at").split(":");
            for (int day = rides.getIntValue("days") - 1; day >= 0; day--) {
                Calendar end = Calendar.getInstance();
                end.add(Calendar.DAY_OF_MONTH, -day);
                end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(at[0]));
                end.set(Calendar.MINUTE, Integer.parseInt(at[1]));
                end.set(Calendar.SECOND, 0);
                if (end.getTimeInMillis() / 1000 <= now) {
                    bike.rides.add(new double[]{end.getTimeInMillis() / 1000, rides.getDoubleValue("fee")});
                }
            }
            bikes.add(bike);
        }
    }

    /** The user's earnings, newest first: the share of each ride of their bikes since they adopted them. */
    List<Earning> earnings(Store.User user) {
        List<Earning> list = new ArrayList<>();
        double share = seed.getDoubleValue("share");
        for (Bike bike : bikes) {
            if (user.phone.equals(bike.ownerPhone)) {
                for (double[] ride : bike.rides) {
                    if (ride[0] >= bike.adoptedAt) {
                        list.add(new Earning(bike.bikeNo, ride[1] * share, (long) ride[0]));
                    }
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    /** All the user's earnings (tests compare the screens with it). */
    public static double earned(Store store, Store.User user) {
        return sum(of(store).earnings(user), null, 0);
    }

    /** The bikes the user has adopted (paid), by number. */
    public static List<String> bikesOf(Store store, Store.User user) {
        List<String> list = new ArrayList<>();
        for (Bike bike : of(store).bikes) {
            if (user.phone.equals(bike.ownerPhone)) {
                list.add(bike.bikeNo);
            }
        }
        return list;
    }

    /** Sum of the earnings of a bike (or of all bikes when bikeNo is null) since a time. */
    static double sum(List<Earning> earnings, String bikeNo, long since) {
        double sum = 0;
        for (Earning e : earnings) {
            if ((bikeNo == null || bikeNo.equals(e.bikeNo)) && e.time >= since) {
                sum += e.money;
            }
        }
        return sum;
    }

    /** Start of the day daysAgo days before today, in seconds. */
    static long dayStart(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis() / 1000;
    }

    static void register(StandInServer server) {
        final Store store = server.store;
        final AdoptApi state = of(store);
        // the bikes to adopt are bikes on the street too: on the bike map, for anyone to ride
        for (Bike bike : state.bikes) {
            MapApi.Bike onMap = new MapApi.Bike(bike.bikeNo, bike.lat, bike.lng, String.valueOf(bike.power), false, "");
            onMap.lockOpen = bike.riding;
            store.bikes.put(bike.bikeNo, onMap);
        }
        store.onPaid.put(7, (order, user) -> {
            List<Bike> reserved = state.adoptions.remove(order.adoptId);
            if (reserved == null) {
                return;
            }
            for (Bike bike : reserved) {
                bike.ownerPhone = user.phone;
                bike.adoptedAt = order.payTime;
                bike.reservedBy = null;
            }
            store.move(user, "认养单车", order.money, order.moneyWay);
        });
        server.route("/home/Adopt/adoptBikeList.html", req -> {
            Store.User user = req.user();
            List<Earning> earnings = state.earnings(user);
            List<Object> list = new ArrayList<>();
            for (Bike bike : state.bikes) {
                if (user.phone.equals(bike.ownerPhone)) {
                    long idleSince = bike.adoptedAt;
                    for (double[] ride : bike.rides) {
                        idleSince = Math.max(idleSince, (long) ride[0]);
                    }
                    list.add(obj("bikeNo", bike.bikeNo, "power", bike.power, "latitude", bike.lat, "longitude", bike.lng,
                            "status", bike.riding ? "1" : "0", "audit", bike.audit, "freetime", String.valueOf(idleSince),
                            "totalReturns", OrderApi.money(sum(earnings, bike.bikeNo, 0)),
                            "weekReturns", OrderApi.money(sum(earnings, bike.bikeNo, dayStart(6)))));
                }
            }
            return ok(obj("r1_AdoptList", list, "r2_LowPower", state.seed.getIntValue("lowPower")));
        });
        server.route("/home/Adopt/getAdoptionPrice.html", req -> {
            req.user();
            return ok(obj("r1_AdoptInfo", state.seed.getJSONArray("price")));
        });
        server.route("/home/Adopt/adoptBike.html", req -> {
            req.user();
            boolean known = false;
            for (Object price : state.seed.getJSONArray("price")) {
                known |= ((JSONObject) price).getString("cateId").equals(req.p("p2_CateId"));
            }
            if (!known) {
                return fail("10060", "认养类型不存在");
            }
            List<Bike> free = new ArrayList<>();
            for (Bike bike : state.bikes) {
                if (bike.ownerPhone == null && bike.reservedBy == null) {
                    free.add(bike);
                }
            }
            String bikeNo = req.p("p3_BikeNo");
            List<Bike> chosen = new ArrayList<>();
            if (bikeNo != null && !bikeNo.isEmpty()) {
                for (Bike bike : free) {
                    if (bike.bikeNo.equals(bikeNo)) {
                        chosen.add(bike);
                    }
                }
                if (chosen.isEmpty()) {
                    return fail("10061", "该单车已经被领养");
                }
            } else {
                int count;
                try {
                    count = Integer.parseInt(req.p("p4_Count"));
                } catch (RuntimeException e) {
                    return fail("10062", "认养数量不正确");
                }
                if (count < 1) {
                    return fail("10062", "认养数量不正确");
                }
                if (count > free.size()) {
                    return fail("10063", "可认养的单车不足");
                }
                chosen.addAll(free.subList(0, count));
            }
            String id = String.valueOf(state.nextAdoption++);
            for (Bike bike : chosen) {
                bike.reservedBy = id;
            }
            state.adoptions.put(id, chosen);
            return ok(obj("r1_AdoptlistId", id));
        });
    }
}
