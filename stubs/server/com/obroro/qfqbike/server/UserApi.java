// Stand-in for the app's server: logging in by SMS code, and logging out.
package com.obroro.qfqbike.server;

import static com.obroro.qfqbike.server.StandInServer.fail;
import static com.obroro.qfqbike.server.StandInServer.obj;
import static com.obroro.qfqbike.server.StandInServer.ok;

class UserApi {

    static byte[] advImage() throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(360, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0xFFC107));
        g.fillRect(0, 0, 360, 480);
        g.setColor(java.awt.Color.WHITE);
        g.fillOval(80, 140, 200, 200);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void register(StandInServer server) {
        final Store store = server.store;
        // the SMS gateway: the code is kept for the phone and printed on the log
        server.route("/home/login/sendCode.html", req -> {
            String phone = req.p("p1_Phone");
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
                return fail("10010", "手机号码格式不正确");
            }
            String code = String.format("%06d", store.random.nextInt(1000000));
            store.smsCodes.put(phone, code);
            System.out.println("[sms] " + phone + " 验证码 " + code);
            return ok(null);
        });
        server.route("/home/login/login.html", req -> {
            String phone = req.p("p1_Phone");
            String code = store.smsCodes.get(phone);
            if (code == null || !code.equals(req.p("p2_VerificationCode"))) {
                return fail("10011", "验证码错误");
            }
            store.smsCodes.remove(phone);
            Store.User user = store.userByPhone(phone);
            String token = store.login(user);
            return ok(obj("r1_UserId", user.id, "r2_AccessToken", token,
                    "r3_Certification", WalletApi.status(user), "r4_Foregift", user.foregift > 0 ? user.foregift : WalletApi.DEPOSIT));
        });
        server.route("/home/User/getUserInfo.html", req -> {
            Store.User user = req.user();
            return ok(obj("r1_User", obj("idCard", user.idCard, "imageUrl", user.imgUrl, "nickname", user.nickname, "phone", user.phone),
                    "r2_Money", OrderApi.money(user.balance), "r3_Save", user.save, "r4_Credit", user.credit, "r5_Riding", user.rides));
        });
        server.route("/home/User/getUserStatus.html", req -> {
            Store.User user = req.user();
            return ok(obj("r1_Status", WalletApi.status(user), "r2_RefundType", user.refundType,
                    "r3_Balance", OrderApi.money(user.balance), "r7_foregift", OrderApi.money(user.foregift)));
        });
        // the start picture, drawn by the stand-in and served at the URL it answers
        server.route("/home/Login/advImg.html", req -> ok(server.baseUrl() + "/img/adv.png"));
        server.route("/img/adv.png", req -> advImage());
        server.route("/home/login/logout.html", req -> {
            store.logout(req.user());
            return ok(null);
        });
    }
}
