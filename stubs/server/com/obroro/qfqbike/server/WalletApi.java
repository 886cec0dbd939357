// Stand-in for the app's server: the wallet (recharge amounts, wallet details), the deposit's refund and the
// identity check. The recharge amounts are the data file stubs/server/recharge_amounts.txt.
package com.obroro.qfqbike.server;

import static com.obroro.qfqbike.server.StandInServer.fail;
import static com.obroro.qfqbike.server.StandInServer.obj;
import static com.obroro.qfqbike.server.StandInServer.ok;
import static com.obroro.qfqbike.server.StandInServer.page;
import static com.obroro.qfqbike.server.StandInServer.sub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class WalletApi {

    /** the deposit, in yuan (login hands it to the app as r4_Foregift) */
    static final double DEPOSIT = 199;
    private static List<double[]> amounts;

    /** r1_Status as the app reads it: "2" identity not checked, "3" checked with the deposit paid,
     *  "1" checked without a deposit (refundType "1" never paid, "2" refunding, "3" refunded). */
    static String status(Store.User user) {
        if (!"1".equals(user.certification)) {
            return "2";
        }
        return "0".equals(user.refundType) ? "3" : "1";
    }

    /** The recharge amounts: id, amount, gift. */
    static synchronized List<double[]> amounts() {
        if (amounts == null) {
            amounts = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(Paths.get("stubs/server/recharge_amounts.txt"), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        String[] f = line.trim().split("\\s+");
                        amounts.add(new double[]{Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2])});
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return amounts;
    }

    /** The gift that comes with a recharge of this amount. */
    static double gift(double money) {
        for (double[] a : amounts()) {
            if (a[1] == money) {
                return a[2];
            }
        }
        return 0;
    }

    static void register(StandInServer server) {
        final Store store = server.store;
        server.route("/home/User/getReList.html", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (double[] a : amounts()) {
                list.add(obj("id", String.valueOf((int) a[0]), "renum", a[1], "giftnum", a[2]));
            }
            return ok(list);
        });
        server.route("/home/User/walletDetails.html", req -> {
            Store.User user = req.user();
            Map<String, Object> page = page(user.movements, req.p("p2_PageIndex"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Movement m : sub(user.movements, page)) {
                list.add(obj("amount", OrderApi.money(m.amount), "payItem", m.item, "payTime", String.valueOf(m.time), "payment", m.payment));
            }
            return ok(obj("page", page, "r1_DetailList", list));
        });
        server.route("/home/User/refund.html", req -> {
            Store.User user = req.user();
            if (!"3".equals(status(user))) {
                return fail("10031", "当前不能退押金");
            }
            user.refundType = "2";
            return ok(null);
        });
        server.route("/home/User/cancelRefund.html", req -> {
            Store.User user = req.user();
            if (!"2".equals(user.refundType)) {
                return fail("10032", "没有退款中的押金");
            }
            user.refundType = "0";
            return ok(null);
        });
        server.route("/home/login/checkID.html", req -> {
            Store.User user = req.user();
            String name = req.p("p2_RealName");
            String idCard = req.p("p3_IdCard");
            if (name == null || name.trim().isEmpty()) {
                return fail("10033", "请填写真实姓名");
            }
            if (!validIdCard(idCard)) {
                return fail("10034", "身份证号码不正确");
            }
            user.realName = name;
            user.idCard = idCard;
            user.certification = "1";
            return ok(obj("r1_Certification", status(user)));
        });
    }

    /** 18-character ID card number with its check character. */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weight[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }
}
