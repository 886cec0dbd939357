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

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }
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
}
