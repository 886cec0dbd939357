// Stand-in for the app's server: logging in by SMS code, and logging out.
package com.obroro.qfqbike.server;

import static com.obroro.qfqbike.server.StandInServer.fail;
import static com.obroro.qfqbike.server.StandInServer.obj;
import static com.obroro.qfqbike.server.StandInServer.ok;

class UserApi {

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
        server.route("/home/login/logout.html", req -> {
            store.logout(req.user());
            return ok(null);
        });
    }
}
