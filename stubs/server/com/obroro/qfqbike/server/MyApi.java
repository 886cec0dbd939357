// Stand-in for the app's server: my centre (avatar, nickname, routes, messages), invitations, coupons and credit.
package com.obroro.qfqbike.server;

import static com.obroro.qfqbike.server.StandInServer.fail;
import static com.obroro.qfqbike.server.StandInServer.obj;
import static com.obroro.qfqbike.server.StandInServer.ok;
import static com.obroro.qfqbike.server.StandInServer.page;
import static com.obroro.qfqbike.server.StandInServer.sub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

class MyApi {
    /** the messages the stand-in starts with */
    static final File NEWS = new File("stubs/server/news.json");

    static void register(final StandInServer server) throws IOException {
        final Store store = server.store;
        if (NEWS.isFile()) {
            for (Object o : JSON.parseArray(new String(Files.readAllBytes(NEWS.toPath()), StandardCharsets.UTF_8))) {
                JSONObject n = (JSONObject) o;
                store.news.add(new Store.News(n.getString("id"), n.getString("title"), n.getString("intro"),
                        n.getString("imgUrl"), n.getString("detail")));
            }
        }
        server.route("/home/User/updateUserImg.html", req -> {
            Store.User user = req.user();
            byte[] img;
            try {
                img = Base64.getMimeDecoder().decode(String.valueOf(req.p("p2_UploadFile")));
            } catch (IllegalArgumentException e) {
                img = new byte[0];
            }
            boolean jpeg = img.length > 3 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
            boolean png = img.length > 8 && (img[0] & 0xff) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
            if (!jpeg && !png) {
                return fail("10030", "图片格式不正确");
            }
            String name = "user" + user.id + "_" + (store.images.size() + 1) + (jpeg ? ".jpg" : ".png");
            store.images.put(name, img);
            user.imgUrl = server.baseUrl() + "/standin/image?name=" + name;
            return ok(obj("r1_ImageUrl", user.imgUrl));
        });
        // the uploaded images
        server.route("/standin/image", req -> {
            byte[] img = store.images.get(req.p("name"));
            if (img == null) {
                return fail("10034", "图片不存在");
            }
            return img;
        });
        server.route("/home/User/updateNickname.html", req -> {
            Store.User user = req.user();
            String nickname = req.p("p2_Nickname");
            if (nickname == null || nickname.trim().isEmpty()) {
                return fail("10035", "昵称不能为空");
            }
            user.nickname = nickname.trim();
            return ok(null);
        });
        server.route("/home/User/getStroke.html", req -> {
            Store.User user = req.user();
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> page = page(user.routes, req.p("p2_PageIndex"));
            for (Store.Ride r : sub(user.routes, page)) {
                list.add(obj("routeId", r.id, "bikeNo", r.bikeNo, "startTime", r.startTime, "endTime", r.endTime,
                        "r2_BaseTime", String.valueOf(r.baseTime), "r3_Perpice", r.price));
            }
            return ok(obj("page", page, "r1_RoutesList", list));
        });
        server.route("/home/User/strokeInfo.html", req -> {
            Store.User user = req.user();
            for (Store.Ride r : user.routes) {
                if (r.id.equals(req.p("p2_RouteId"))) {
                    List<Map<String, Object>> points = new ArrayList<>();
                    for (double[] p : r.track) {
                        points.add(obj("latitude", p[0], "longitude", p[1]));
                    }
                    long minutes = (r.endTime - r.startTime + 59) / 60;
                    return ok(obj("r1_Phone", user.phone, "r2_biekNo", r.bikeNo, "r3_RideTime", String.valueOf(minutes),
                            "r4_Expense", OrderApi.money(r.cost), "r5_Distance", String.valueOf(r.distance),
                            "r6_Save", OrderApi.money(r.save), "r7_Locations", points));
                }
            }
            return fail("10031", "行程不存在");
        });
        server.route("/home/News/getNewsList.html", req -> {
            req.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.News n : store.news) {
                list.add(obj("msgId", n.id, "msgTitle", n.title, "msgIntro", n.intro, "ImgUrl", n.imgUrl, "detail", n.detail));
            }
            return ok(obj("r1_MsgList", list));
        });
        server.route("/home/User/getMyCouponCode.html", req -> {
            Store.User user = req.user();
            if (user.invitation == null) {
                user.invitation = Integer.toString(Integer.parseInt(user.id) * 7919 + 100000, 36).toUpperCase();
            }
            return ok(obj("r1_Invitation", user.invitation, "sendnum", String.valueOf(user.invited)));
        });
        server.route("/home/User/exchangeCoupon.html", req -> {
            Store.User user = req.user();
            String code = req.p("p2_Invitation");
            Store.User owner = null;
            for (Store.User u : store.users.values()) {
                if (code != null && code.equalsIgnoreCase(u.invitation)) {
                    owner = u;
                }
            }
            if (owner == null || owner == user) {
                return fail("10032", "邀请码无效");
            }
            if (user.usedInvitation != null) {
                return fail("10033", "您已使用过邀请码");
            }
            user.usedInvitation = owner.invitation;
            owner.invited++;
            long now = System.currentTimeMillis() / 1000;
            user.coupons.add(0, new Store.Coupon(user.id + "-" + (user.coupons.size() + 1), 30, now + 30 * 24 * 3600));
            return ok(null);
        });
        server.route("/home/User/couponList.html", req -> {
            Store.User user = req.user();
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> page = page(user.coupons, req.p("p2_PageIndex"));
            for (Store.Coupon c : sub(user.coupons, page)) {
                list.add(obj("couponId", c.id, "freeTime", String.valueOf(c.freeTime), "endTime", String.valueOf(c.endTime)));
            }
            return ok(obj("page", page, "r1_CouponList", list));
        });
        server.route("/home/User/myPoints.html", req -> {
            Store.User user = req.user();
            long since = System.currentTimeMillis() / 1000 - 30 * 24 * 3600;
            int change = 0;
            for (Store.Points p : user.pointsLog) {
                if (p.time >= since) {
                    change += "1".equals(p.type) ? p.score : -p.score;
                }
            }
            return ok(obj("r1_TotalCredit", String.valueOf(user.credit),
                    "r2_EvaluateTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                    "r3_CreditChange", "近30天信用分" + (change >= 0 ? "+" : "") + change));
        });
        // p2_Type "0": all changes, "1": deductions only
        server.route("/home/User/pointsLog.html", req -> {
            Store.User user = req.user();
            List<Store.Points> all = new ArrayList<>();
            for (Store.Points p : user.pointsLog) {
                if (!"1".equals(req.p("p2_Type")) || "2".equals(p.type)) {
                    all.add(p);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> page = page(all, req.p("p3_PageIndex"));
            for (Store.Points p : sub(all, page)) {
                list.add(obj("remark", p.remark, "time", String.valueOf(p.time), "type", p.type, "scorc", String.valueOf(p.score)));
            }
            return ok(obj("page", page, "r1_CreditList", list));
        });
    }
}
