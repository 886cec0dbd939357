// Stand-in for the app's server: payment orders. An order is created unpaid; only the payment provider's notice
// (Store.markPaid, or /standin/markPaid) marks it paid and moves the money.
package com.obroro.qfqbike.server;

import static com.obroro.qfqbike.server.StandInServer.fail;
import static com.obroro.qfqbike.server.StandInServer.obj;
import static com.obroro.qfqbike.server.StandInServer.ok;

import com.alibaba.fastjson.JSON;

import java.util.UUID;

class OrderApi {

    static void register(StandInServer server) {
        final Store store = server.store;
        store.onPaid.put(1, (order, user) -> {
            double gift = WalletApi.gift(order.money);
            user.balance += order.money + gift;
            store.move(user, "充值", order.money, order.moneyWay);
            if (gift > 0) {
                store.move(user, "充值赠送", gift, "2");
            }
        });
        store.onPaid.put(3, (order, user) -> {
            user.foregift += order.money;
            user.refundType = "0";
            store.move(user, "押金", order.money, order.moneyWay);
        });
        server.route("/home/Order/addOrder.html", req -> {
            Store.User user = req.user();
            double money;
            try {
                money = Double.parseDouble(req.p("p2_Money"));
            } catch (RuntimeException e) {
                return fail("10020", "金额不正确");
            }
            if (money <= 0) {
                return fail("10020", "金额不正确");
            }
            String way = req.p("p4_MoneyWay");
            Store.Order order = store.createOrder(user, money, Integer.parseInt(req.p("p3_MoneyType")), way, req.p("p5_AdoptId"));
            String info;
            // Unlike real Alipay and WeChat Pay orders, neither order below is properly signed.
            // Alipay needs sign and sign_type, and WeChat needs a sign made with the merchant key,
            // so both SDKs would refuse them.
            if ("1".equals(way)) {
                // the order string the Alipay SDK is handed
                info = "app_id=2016000000000000&biz_content={\"out_trade_no\":\"" + order.no + "\",\"total_amount\":\""
                        + money + "\",\"subject\":\"qfqbike\"}&method=alipay.trade.app.pay&charset=utf-8";
            } else {
                // the parameters the WeChat SDK is handed
                info = JSON.toJSONString(obj("appid", "wx0000000000000000", "partnerid", "1000000000",
                        "prepayid", "wx" + order.no, "noncestr", UUID.randomUUID().toString().replace("-", ""),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString(order.no.hashCode())));
            }
            return ok(obj("r1_OrderInfo", info, "r2_OrderNo", order.no));
        });
        server.route("/home/Order/checkOrder.html", req -> {
            Store.User user = req.user();
            Store.Order order = store.orders.get(req.p("p2_OrderNo"));
            if (order == null || !order.userId.equals(user.id)) {
                return fail("10021", "订单不存在");
            }
            if (!order.paid) {
                return fail("10022", "订单未支付");
            }
            return ok(obj("p1_Payment", way(order), "p2_Amount", money(order.money),
                    "p3_PayType", String.valueOf(order.moneyType), "p4_PayTime", String.valueOf(order.payTime)));
        });
        // the payment provider's notice, for trying the app by hand
        server.route("/standin/markPaid", req -> {
            store.markPaid(req.p("orderNo"));
            return ok(null);
        });
    }

    static String way(Store.Order order) {
        return "1".equals(order.moneyWay) ? "支付宝" : "微信";
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }
}
