// Stand-in for the app's server: an adopter's earnings (from the rides of their bikes, see AdoptApi), their detail,
// withdrawals to a bank card or Alipay account, moving earnings into the wallet, gifts on the user's bikes, and the
// user's cards.
package com.obroro.qfqbike.server;

import static com.obroro.qfqbike.server.StandInServer.fail;
import static com.obroro.qfqbike.server.StandInServer.obj;
import static com.obroro.qfqbike.server.StandInServer.ok;
import static com.obroro.qfqbike.server.StandInServer.page;
import static com.obroro.qfqbike.server.StandInServer.sub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProfitApi {

    /** A bank card or Alipay account of a user. */
    static class Card {
        String cardId;
        String bankName;
        String cardNo;
        String name;
        String phone;

        String tail() {
            return cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
        }
    }

    /** A withdrawal of earnings: pending until the stand-in's staff pay it, or cancelled by the user. */
    static class Withdrawal {
        Card card;
        double money;
        long time;
        boolean pending = true;
    }

    /** One user's cards, withdrawals and earnings moved into the wallet. */
    static class Account {
        final List<Card> cards = new ArrayList<>();
        final List<Withdrawal> withdrawals = new ArrayList<>();
        double toWallet;
        /** earnings sent as gifts on the user's bikes */
        double gifts;
    }


    static void register(StandInServer server) {
        final Store store = server.store;
        final AdoptApi adopt = AdoptApi.of(store);
        final int[] nextCard = {1};

        server.route("/home/Profit/myProfit.html", req -> {
            Store.User user = req.user();
            List<AdoptApi.Earning> earnings = adopt.earnings(user);
            List<Object> days = new ArrayList<>();
            SimpleDateFormat label = new SimpleDateFormat("MM-dd");
            for (int day = 6; day >= 0; day--) {
                double returns = AdoptApi.sum(earnings, null, AdoptApi.dayStart(day)) - AdoptApi.sum(earnings, null, AdoptApi.dayStart(day - 1));
                days.add(obj("returns", OrderApi.money(returns), "time", label.format(new Date(AdoptApi.dayStart(day) * 1000))));
            }
            double yesterday = AdoptApi.sum(earnings, null, AdoptApi.dayStart(1)) - AdoptApi.sum(earnings, null, AdoptApi.dayStart(0));
            return ok(obj("r1_YesterdayReturns", OrderApi.money(yesterday), "r2_TotalReturns", OrderApi.money(AdoptApi.sum(earnings, null, 0)),
                    "r3_WeekReturns", OrderApi.money(AdoptApi.sum(earnings, null, AdoptApi.dayStart(6))), "r4_ReturnsList", days));
        });
        server.route("/home/Profit/profitList.html", req -> {
            Store.User user = req.user();
            Account account = account(adopt, user);
            String month = req.p("p2_QueryTime");
            boolean withdrawals = "1".equals(req.p("p3_Type"));
            SimpleDateFormat monthOf = new SimpleDateFormat("yyyyMM");
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            List<Map<String, Object>> rows = new ArrayList<>();
            double total = 0;
            if (withdrawals) {
                for (int i = account.withdrawals.size() - 1; i >= 0; i--) {
                    Withdrawal w = account.withdrawals.get(i);
                    if (monthOf.format(new Date(w.time * 1000)).equals(month)) {
                        rows.add(obj("bankName", w.card.bankName, "tailNum", w.card.tail(), "money", OrderApi.money(w.money),
                                "time", time.format(new Date(w.time * 1000))));
                        total += w.money;
                    }
                }
            } else {
                for (AdoptApi.Earning e : adopt.earnings(user)) {
                    if (monthOf.format(new Date(e.time * 1000)).equals(month)) {
                        rows.add(obj("bikeNo", e.bikeNo, "money", OrderApi.money(e.money), "time", time.format(new Date(e.time * 1000))));
                        total += e.money;
                    }
                }
            }
            Map<String, Object> page = page(rows, req.p("p4_PageIndex"));
            return ok(obj("page", page, "r1_DetailList", sub(rows, page), withdrawals ? "withdraw" : "totalEarnings", OrderApi.money(total)));
        });
        server.route("/home/Profit/getWithdrawals.html", req -> {
            Store.User user = req.user();
            Account account = account(adopt, user);
            Withdrawal pending = pending(account);
            Card card = pending != null ? pending.card : account.cards.isEmpty() ? null : account.cards.get(0);
            return ok(obj("r1_BankName", card == null ? "" : card.bankName, "r2_CardId", card == null ? "" : card.cardId,
                    "r3_Tailnum", card == null ? "" : card.tail(), "r4_Money", OrderApi.money(available(adopt, user, account)),
                    "r5_WIthdrawType", pending == null ? "0" : "1", "r6_ImgUrl", "",
                    "r7_Lowest", adopt.seed.getString("lowestWithdrawal")));
        });
        server.route("/home/Profit/withdrawals.html", req -> {
            Store.User user = req.user();
            Account account = account(adopt, user);
            if (pending(account) != null) {
                return fail("10074", "已有提现申请在审核中");
            }
            Card card = null;
            for (Card c : account.cards) {
                if (c.cardId.equals(req.p("p2_CardId"))) {
                    card = c;
                }
            }
            if (card == null) {
                return fail("10075", "请选择提现账户");
            }
            double money = parseMoney(req.p("p3_Money"));
            if (money < Double.parseDouble(adopt.seed.getString("lowestWithdrawal")) || money > available(adopt, user, account) + 0.001) {
                return fail("10076", "提现金额不正确");
            }
            Withdrawal w = new Withdrawal();
            w.card = card;
            w.money = money;
            w.time = System.currentTimeMillis() / 1000;
            account.withdrawals.add(w);
            return ok(null);
        });
        server.route("/home/Profit/cancelWithdrawals.html", req -> {
            Account account = account(adopt, req.user());
            Withdrawal pending = pending(account);
            if (pending == null) {
                return fail("10077", "没有审核中的提现申请");
            }
            account.withdrawals.remove(pending);
            return ok(null);
        });
        server.route("/home/Profit/prepaidBalance.html", req -> {
            Store.User user = req.user();
            Account account = account(adopt, user);
            double money = parseMoney(req.p("p2_Money"));
            if (money <= 0 || money > available(adopt, user, account) + 0.001) {
                return fail("10078", "充值金额不正确");
            }
            account.toWallet += money;
            user.balance += money;
            store.move(user, "收益充值", money, "2");
            return ok(null);
        });
        // a gift on one of the user's bikes, paid from the earnings: the next ride that ends on it has it
        server.route("/home/Profit/sendGift.html", req -> {
            Store.User user = req.user();
            Account account = account(adopt, user);
            AdoptApi.Bike bike = null;
            for (AdoptApi.Bike b : adopt.bikes) {
                bike = b.bikeNo.equals(req.p("p2_BikeNo")) ? b : bike;
            }
            if (bike == null) {
                return fail("10046", "单车不存在");
            }
            if (!user.phone.equals(bike.ownerPhone)) {
                return fail("10079", "不是您领养的单车");
            }
            double money = parseMoney(req.p("p3_Money"));
            if (money <= 0 || money > available(adopt, user, account) + 0.001) {
                return fail("10080", "红包金额不正确");
            }
            String destination = req.p("p4_Destination");
            if (destination == null || destination.isEmpty()) {
                return fail("10081", "请选择红包目的地");
            }
            account.gifts += money;
            MapApi.Bike onMap = store.bikes.get(bike.bikeNo);
            onMap.gift = true;
            onMap.giftMoney = money;
            onMap.destination = destination;
            return ok(null);
        });
        server.route("/home/Profit/getBankType.html", req -> {
            req.user();
            String bank = bankOf(adopt, req.p("p2_CardNo"));
            if (bank == null) {
                return fail("10070", "无法识别该银行卡");
            }
            return ok(obj("r1_BankName", bank));
        });
        server.route("/home/Profit/addUserBankCard.html", req -> {
            Store.User user = req.user();
            Account account = account(adopt, user);
            String cardNo = req.p("p4_CardNo");
            String name = req.p("p3_Name");
            String phone = req.p("p2_Phone");
            if (cardNo == null || cardNo.isEmpty() || name == null || name.isEmpty()) {
                return fail("10071", "请填写完整信息");
            }
            // an Alipay account comes without a phone
            boolean alipay = phone == null || phone.isEmpty();
            String bank = alipay ? "支付宝" : bankOf(adopt, cardNo);
            if (bank == null) {
                return fail("10070", "无法识别该银行卡");
            }
            for (Card c : account.cards) {
                if (c.cardNo.equals(cardNo)) {
                    return fail("10072", "该账户已绑定");
                }
            }
            Card card = new Card();
            card.cardId = String.valueOf(nextCard[0]++);
            card.bankName = bank;
            card.cardNo = cardNo;
            card.name = name;
            card.phone = phone;
            account.cards.add(card);
            return ok(null);
        });
        server.route("/home/Profit/getUserBankList.html", req -> {
            Account account = account(adopt, req.user());
            if (account.cards.isEmpty()) {
                return fail("10073", "暂无绑定的银行卡");
            }
            List<Object> list = new ArrayList<>();
            for (Card c : account.cards) {
                list.add(obj("bankname", c.bankName, "cardId", c.cardId, "imgurl", "", "tailnum", c.tail()));
            }
            return ok(obj("r1_BankList", list));
        });
    }

    static Account account(AdoptApi adopt, Store.User user) {
        return adopt.accounts.computeIfAbsent(user.id, k -> new Account());
    }

    /** The user's earnings that can be withdrawn (tests compare the screens with it). */
    public static double available(Store store, Store.User user) {
        AdoptApi adopt = AdoptApi.of(store);
        return available(adopt, user, account(adopt, user));
    }

    /** The user's withdrawals asked for and not cancelled. */
    public static int withdrawals(Store store, Store.User user) {
        return account(AdoptApi.of(store), user).withdrawals.size();
    }

    static Withdrawal pending(Account account) {
        for (Withdrawal w : account.withdrawals) {
            if (w.pending) {
                return w;
            }
        }
        return null;
    }

    /** Earnings not yet withdrawn (or asked for), moved into the wallet nor sent as gifts. */
    static double available(AdoptApi adopt, Store.User user, Account account) {
        double money = AdoptApi.sum(adopt.earnings(user), null, 0) - account.toWallet - account.gifts;
        for (Withdrawal w : account.withdrawals) {
            money -= w.money;
        }
        return money;
    }

    /** The issuer of a card number, by its first six digits (the seed file's table). */
    static String bankOf(AdoptApi adopt, String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
            return null;
        }
        return adopt.seed.getJSONObject("banks").getString(cardNo.substring(0, 6));
    }

    static double parseMoney(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
