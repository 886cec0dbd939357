// Stand-in for the app's server: the network lock (unlock, lock state), the ride going on, its settlement and gift;
// and the lock's own part, closing it by hand (closeLock, /standin/closeLock), which ends the ride.
package com.obroro.qfqbike.server;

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
        /** settled: cost charged; gift: yuan to be had, "0" none; giftTaken once getGift answered */
        public boolean settled;
        public double cost;
        public String gift = "0";
        public boolean giftTaken;

        Ride(String id, String userId, String bikeNo, long start) {
            this.id = id;
            this.userId = userId;
            this.bikeNo = bikeNo;
            this.start = start;
        }
    }

    static void register(StandInServer server) {
    }

    /** The user's ride going on, or null. */
    static Ride riding(Store store, String userId) {
        List<Ride> list = store.rides.get(userId);
        Ride last = list == null || list.isEmpty() ? null : list.get(list.size() - 1);
        return last != null && last.end == 0 ? last : null;
    }
}
