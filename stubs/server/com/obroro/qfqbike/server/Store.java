// Stand-in for the app's server: the users and logins that every area of the stand-in shares.
package com.obroro.qfqbike.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {

    public static class User {
        public final String id;
        public final String phone;
        public String token;
        public String nickname;
        public String imgUrl;
        /** identity check: "0" not yet, "1" verified */
        public String certification = "0";
        public String realName;
        public String idCard;
        /** deposit paid, in yuan */
        public double foregift;
        /** wallet balance, in yuan */
        public double balance;
        /** deposit state: "0" paid, "1" never paid, "2" refunding, "3" refunded */
        public String refundType = "1";
        /** credit points */
        public int credit = 100;
        /** rides made, and money saved by them */
        public int rides;
        public double save;
        public final java.util.List<Movement> movements = new java.util.ArrayList<>();
        /** finished rides, newest first (my routes); the ride settlement adds them with Store.addRide */
        public final java.util.List<Ride> routes = new java.util.ArrayList<>();
        /** coupons, newest first */
        public final java.util.List<Coupon> coupons = new java.util.ArrayList<>();
        /** credit point changes, newest first */
        public final java.util.List<Points> pointsLog = new java.util.ArrayList<>();
        /** the user's own invitation code, how many friends used it, and the code this user exchanged */
        public String invitation;
        public int invited;
        public String usedInvitation;

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    /** A movement of the user's money (wallet details); payment "1" Alipay, "3" WeChat, "2" system. */
    public static class Movement {
        public final String item;
        public final double amount;
        public final String payment;
        public final long time;

        Movement(String item, double amount, String payment, long time) {
            this.item = item;
            this.amount = amount;
            this.payment = payment;
            this.time = time;
        }
    }

    /** A finished ride: times in seconds, price per base time (seconds), cost and saving in yuan, distance in metres. */
    public static class Ride {
        public String id;
        public final String bikeNo;
        public final long startTime;
        public final long endTime;
        public final double price;
        public final int baseTime;
        public final double cost;
        public final int distance;
        public double save;
        /** the track, points of {latitude, longitude} */
        public final java.util.List<double[]> track = new java.util.ArrayList<>();

        public Ride(String bikeNo, long startTime, long endTime, double price, int baseTime, double cost, int distance) {
            this.bikeNo = bikeNo;
            this.startTime = startTime;
            this.endTime = endTime;
            this.price = price;
            this.baseTime = baseTime;
            this.cost = cost;
            this.distance = distance;
        }
    }

    /** A coupon: free riding minutes, valid until endTime (seconds). */
    public static class Coupon {
        public final String id;
        public final double freeTime;
        public final long endTime;

        public Coupon(String id, double freeTime, long endTime) {
            this.id = id;
            this.freeTime = freeTime;
            this.endTime = endTime;
        }
    }

    /** A change of credit points: type "1" added, "2" deducted. */
    public static class Points {
        public final String remark;
        public final String type;
        public final int score;
        public final long time;

        public Points(String remark, String type, int score, long time) {
            this.remark = remark;
            this.type = type;
            this.score = score;
            this.time = time;
        }
    }

    /** A message of the operator (my messages): detail is the address of its page. */
    public static class News {
        public final String id;
        public final String title;
        public final String intro;
        public final String imgUrl;
        public final String detail;

        public News(String id, String title, String intro, String imgUrl, String detail) {
            this.id = id;
            this.title = title;
            this.intro = intro;
            this.imgUrl = imgUrl;
            this.detail = detail;
        }
    }

    public final java.util.List<News> news = new java.util.ArrayList<>();
    /** uploaded images (avatars, report photos) by name, served by /standin/image */
    public final Map<String, byte[]> images = new HashMap<>();
    private int nextRide = 1;

    /** A finished ride of the user (the ride settlement and tests call it): listed first in the user's routes. */
    public synchronized Ride addRide(User user, Ride ride) {
        if (ride.id == null) {
            ride.id = String.valueOf(nextRide++);
        }
        user.routes.add(0, ride);
        user.rides++;
        user.save += ride.save;
        return ride;
    }

    /** A payment order: unpaid until the payment provider's notice (markPaid). */
    public static class Order {
        public final String no;
        public final String userId;
        public final double money;
        /** 1 recharge, 3 deposit, 7 adoption */
        public final int moneyType;
        /** "1" Alipay, "3" WeChat */
        public final String moneyWay;
        public final String adoptId;
        public boolean paid;
        public long payTime;

        Order(String no, String userId, double money, int moneyType, String moneyWay, String adoptId) {
            this.no = no;
            this.userId = userId;
            this.money = money;
            this.moneyType = moneyType;
            this.moneyWay = moneyWay;
            this.adoptId = adoptId;
        }
    }

    /** What a paid order of a money type does (the areas register theirs). */
    public interface OnPaid {
        void paid(Order order, User user);
    }

    public final Map<String, Order> orders = new java.util.LinkedHashMap<>();
    /** the bikes by number (MapApi loads them from bikes.csv), the reservations by user id */
    public final Map<String, MapApi.Bike> bikes = new java.util.LinkedHashMap<>();
    public final Map<String, MapApi.Reservation> reservations = new HashMap<>();
    /** rides by user id, oldest first (LockApi); the last one may still be going on */
    public final Map<String, java.util.List<LockApi.Ride>> rides = new HashMap<>();
    public final Map<Integer, OnPaid> onPaid = new HashMap<>();
    private int nextOrder = 1;

    Order createOrder(User user, double money, int moneyType, String moneyWay, String adoptId) {
        Order order = new Order(String.format("QFQ%08d", nextOrder++), user.id, money, moneyType, moneyWay, adoptId);
        orders.put(order.no, order);
        return order;
    }

    /** The payment provider's notice that an order is paid (tests and the README call it). */
    public synchronized void markPaid(String orderNo) {
        Order order = orders.get(orderNo);
        if (order == null || order.paid) {
            return;
        }
        order.paid = true;
        order.payTime = System.currentTimeMillis() / 1000;
        User user = users.get(order.userId);
        OnPaid action = onPaid.get(order.moneyType);
        if (action != null) {
            action.paid(order, user);
        }
    }

    public void move(User user, String item, double amount, String payment) {
        user.movements.add(0, new Movement(item, amount, payment, System.currentTimeMillis() / 1000));
    }

    final SecureRandom random = new SecureRandom();
    public final Map<String, User> users = new HashMap<>();
    final Map<String, User> byPhone = new HashMap<>();
    final Map<String, User> byToken = new HashMap<>();
    /** SMS codes sent, by phone */
    public final Map<String, String> smsCodes = new HashMap<>();
    private int nextUserId = 1001;

    public User userByPhone(String phone) {
        User user = byPhone.get(phone);
        if (user == null) {
            user = new User(String.valueOf(nextUserId++), phone);
            users.put(user.id, user);
            byPhone.put(phone, user);
        }
        return user;
    }

    /** A fresh token for the user; the previous one stops working. */
    public String login(User user) {
        if (user.token != null) {
            byToken.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(user.token, user);
        return user.token;
    }

    void logout(User user) {
        byToken.remove(user.token);
        user.token = null;
    }

    /** Fault and illegal-parking reports (ServiceApi). */
    public final java.util.List<ServiceApi.Report> reports = new java.util.ArrayList<>();
}
