/*
 * Drives the wallet, recharge, deposit, refund, payment-result, details and identity screens
 * against the server started by the base class, and fakes the answers of both payment apps.
 * weChatAnswers builds the intent the WeChat SDK would deliver to WXPayEntryActivity, and
 * alipayPaid posts a paid result straight to the paying screen's handler. A typical flow creates
 * an order through the UI, marks it paid on server.store as the provider's notice would, and then
 * lets the payment answer arrive. Store.User fields are set directly before a screen loads and
 * read back after it acts. Some tests replace a route with an empty or dataless answer to see that
 * the screens cope.
 */
package com.obroro.qfqbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obroro.qfqbike.controller.adopt.AdoptCheckActivity_;
import com.obroro.qfqbike.controller.adopt.AdpotActivity_;
import com.obroro.qfqbike.controller.main.MainActivity_;
import com.obroro.qfqbike.controller.my.DepositActivity_;
import com.obroro.qfqbike.controller.my.IdentityVerifyActivity_;
import com.obroro.qfqbike.controller.my.VerifyFinishActivity_;
import com.obroro.qfqbike.controller.wallet.CashPledgeActivity_;
import com.obroro.qfqbike.controller.wallet.MyWalletActivity_;
import com.obroro.qfqbike.controller.wallet.PayResultActivity_;
import com.obroro.qfqbike.controller.wallet.RechargeActivity_;
import com.obroro.qfqbike.controller.wallet.RefundActivity_;
import com.obroro.qfqbike.controller.wallet.WalletDetailActivity_;
import com.obroro.qfqbike.model.OrderInfoModel;
import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.server.StandInServer;
import com.obroro.qfqbike.server.Store;
import com.obroro.qfqbike.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends StandInTestCase {

    /**
     * This one instance serves both the plain entries (getAsString, put) and the main-store
     * entries (putMain, getMain) of the application's cache. The app writes wx_order_no here once
     * the server has answered an order.
     */
    private final ACache cache = ACache.get(RuntimeEnvironment.getApplication());

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the activity that the given one started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** WeChat answering a payment: it starts WXPayEntryActivity with the response, signed as the SDK's handleIntent checks. */
    private static WXPayEntryActivity weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The content, SDK version and package named here are also the arguments of the value
        // stored under _mmessage_checksum, so changing one extra means changing that call too.
        int version = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"));
        // The response is handled during setup: the cancel test reads the result text right after
        // this returns, without waiting.
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    /** Alipay answering "paid": PayTask's result, handed to the screen's handler as its pay thread does. */
    private static void alipayPaid(Activity screen) throws Exception {
        // The handler field is declared on the activity's superclass, so it is looked up there.
        // getDeclaredField on the runtime class itself would not find it.
        java.lang.reflect.Field handler = screen.getClass().getSuperclass().getDeclaredField("mHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(screen)).obtainMessage(1, Collections.singletonMap("resultStatus", "9000")).sendToTarget();
    }

    /** Runs the main looper until every call of the app has had its answer. */
    private static void allAnswered() throws Exception {
        // Polling the HTTP dispatcher until nothing runs, then idling once more, makes sure every
        // answer's callback has been posted and run, not only received.
        waitUntil(() -> calls().runningCallsCount() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Gives the app a logged-in user whose deposit amount is stored locally and who is marked
     * verified on the server, the state most wallet screens expect.
     */
    private Store.User verifiedUser(String phone) {
        Store.User user = loggedIn(phone);
        cache.putMain("foregift", "199.0"); // as logging in leaves it
        user.certification = "1";
        return user;
    }

    @Test
    public void walletShowsServerBalance() throws Exception {
        Store.User user = verifiedUser("13800138001");
        user.balance = 23.5;
        MyWalletActivity_ wallet = Robolectric.buildActivity(MyWalletActivity_.class).setup().get();
        // The server's balance of 23.5 comes back formatted with two decimals as "23.50"; the wait
        // covers the request.
        waitUntil(() -> "23.50".equals(text(wallet, R.id.tv_balance)));
        assertEquals(View.GONE, wallet.findViewById(R.id.cv_refund).getVisibility()); // no deposit paid
        wallet.findViewById(R.id.tv_detail).performClick();
        assertEquals(WalletDetailActivity_.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rechargeByWeChatThenWeChatAnswers() throws Exception {
        Store.User user = verifiedUser("13800138002");
        user.foregift = 199; // deposit paid, no ride going on
        user.refundType = "0";
        MyWalletActivity_ wallet = Robolectric.buildActivity(MyWalletActivity_.class).setup().get();
        // The pay button's enabled state arrives with the server's answer, hence the wait before
        // clicking.
        waitUntil(() -> wallet.findViewById(R.id.btn_pay).isEnabled());
        wallet.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null); // asks the server for a ride going on
        RechargeActivity_ recharge = next(wallet, RechargeActivity_.class);
        RecyclerView grid = recharge.findViewById(R.id.rv_check);
        // The recharge options come from the server; four rows appear once they are bound.
        waitUntil(() -> grid.getChildCount() == 4);
        grid.getChildAt(2).performClick(); // 50元, 红包5元
        recharge.findViewById(R.id.btn_pay).performClick(); // WeChat is the default way
        waitUntil(() -> cache.getAsString("wx_order_no") != null); // the app has the server's answer
        // Each test gets a fresh store, so the only order in it is the one this screen just
        // created.
        Store.Order order = server.store.orders.values().iterator().next();
        assertEquals(50, order.money, 0);
        assertEquals(1, order.moneyType);
        assertEquals("3", order.moneyWay);
        // The order stays unpaid until the test marks it, since nothing fakes the provider's
        // notice on its own.
        assertFalse(order.paid);
        assertEquals(order.no, cache.getAsString("wx_order_no"));

        server.store.markPaid(order.no); // the payment provider's notice
        // errCode 0 is the SDK's success code. The result screen then loads the order from the
        // server, which is why the amount is awaited rather than read at once.
        WXPayEntryActivity result = weChatAnswers(0);
        waitUntil(() -> "¥50.00".equals(text(result, R.id.tv_amount)));
        assertEquals("充值", text(result, R.id.tv_type));
        assertEquals("微信", text(result, R.id.tv_payment));
        result.findViewById(R.id.btn_confirm).performClick();
        MyWalletActivity_ after = next(result, MyWalletActivity_.class);
        // Paying 50 with its bonus of 5 gives a balance of 50 + 5 = 55, both on the reloaded
        // wallet and on the server's user.
        waitUntil(() -> "55.00".equals(text(after, R.id.tv_balance)));
        assertEquals(55, user.balance, 0);
    }

    @Test
    public void typedAmountByAlipayEndsUnpaid() throws Exception {
        Store.User user = verifiedUser("13800138003");
        RechargeActivity_ recharge = Robolectric.buildActivity(RechargeActivity_.class).setup().get();
        RecyclerView grid = recharge.findViewById(R.id.rv_check);
        waitUntil(() -> grid.getChildCount() == 4);
        // The first click chooses a row and the second unchooses it. Waiting for layout in between
        // lets the second click reach the row as it was rebound after the first choice.
        grid.getChildAt(0).performClick();
        waitUntil(() -> !grid.isLayoutRequested()); // the rows show the choice
        grid.getChildAt(0).performClick(); // unchosen again: the typed amount is paid
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("12.5");
        // The Alipay row switches the payment way, so the order goes out with moneyWay "1" instead
        // of the default "3".
        recharge.findViewById(R.id.layout_alipay).performClick();
        recharge.findViewById(R.id.btn_pay).performClick();
        // The pay attempt ends in the failure toast. By then the order exists on the server,
        // unpaid, the balance stays 0, and no result screen is started.
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Store.Order order = server.store.orders.values().iterator().next();
        assertEquals(12.5, order.money, 0);
        assertEquals("1", order.moneyWay);
        assertFalse(order.paid);
        assertEquals(0, user.balance, 0);
        assertNull(shadowOf(recharge).getNextStartedActivity());
    }

    @Test
    public void rechargeBearsAnswersWithoutData() throws Exception {
        verifiedUser("13800138011");
        // These routes replace the user info and the recharge options with answers that carry no
        // usable data: an empty r2_Money string and a null payload.
        server.route("/home/User/getUserInfo.html", req -> StandInServer.ok(StandInServer.obj("r2_Money", "")));
        server.route("/home/User/getReList.html", req -> StandInServer.ok(null));
        RechargeActivity_ recharge = Robolectric.buildActivity(RechargeActivity_.class).setup().get();
        // Waiting for both answers means the screen has handled them before the amount is typed,
        // so any crash while handling them would show here.
        allAnswered();
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("20");
        recharge.findViewById(R.id.btn_pay).performClick();
        // Paying a typed 20 by the default way still creates an order of 20, despite the empty
        // options.
        waitUntil(() -> cache.getAsString("wx_order_no") != null);
        assertEquals(20, server.store.orders.values().iterator().next().money, 0);
    }

    @Test
    public void paidByAlipayThenTheCheckHasNoBody() throws Exception {
        verifiedUser("13800138012");
        // An empty body answers the order check. The test expects the app to close its query
        // dialog and keep the screen open.
        server.route("/home/Order/checkOrder.html", req -> new byte[0]);
        RechargeActivity_ recharge = Robolectric.buildActivity(RechargeActivity_.class).setup().get();
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("20");
        recharge.findViewById(R.id.layout_alipay).performClick();
        recharge.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())); // the app has the order
        // The paid result reaches the screen's handler, and the app then asks the server to check
        // the order.
        alipayPaid(recharge);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // "查询中" until the check's answer
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void depositOrderAndCheckWithoutBody() throws Exception {
        verifiedUser("13800138013");
        // Both the order creation and its check answer with an empty body. The deposit screen has
        // to get through both dialogs without finishing.
        server.route("/home/Order/addOrder.html", req -> new byte[0]);
        server.route("/home/Order/checkOrder.html", req -> new byte[0]);
        CashPledgeActivity_ pledge = Robolectric.buildActivity(CashPledgeActivity_.class).setup().get();
        pledge.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // "提交订单中" until the answer
        alipayPaid(pledge);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // "查询中"
        assertFalse(pledge.isFinishing());
    }

    @Test
    public void weChatFailureShowsPayFailed() {
        loggedIn("13800138008");
        WXPayEntryActivity result = weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancelled payment shows the failure text and hides the order details at once, without
        // waiting for any answer.
        assertEquals("支付失败", text(result, R.id.tv_payresult));
        assertEquals(View.GONE, result.findViewById(R.id.layout_msg).getVisibility());
    }

    @Test
    public void payResultShowsOrderAndLeadsOn() throws Exception {
        Store.User user = verifiedUser("13800138009");
        user.foregift = 199; // the deposit order below was paid
        user.refundType = "0";
        // Data is an inner class, so creating it needs an OrderInfoModel instance. The order
        // travels in the intent, so no server call supplies it.
        OrderInfoModel.Data order = new OrderInfoModel().new Data();
        order.setP2_Amount("199.00");
        order.setP3_PayType("3");
        order.setP4_PayTime("1500000000");
        PayResultActivity_ result = Robolectric.buildActivity(PayResultActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PayResultActivity_.class).putExtra("orderInfo", order)).setup().get();
        // For this order the screen shows "押金支付", "支付宝" and "¥199.00", all taken from the order in
        // the intent.
        assertEquals("押金支付", text(result, R.id.tv_type));
        assertEquals("支付宝", text(result, R.id.tv_payment));
        assertEquals("¥199.00", text(result, R.id.tv_amount));
        result.findViewById(R.id.btn_confirm).performClick();
        // Confirming first asks the server about the user. Because certification is "1", the next
        // screen is the verification finish, not the identity form that the deposit test reaches.
        waitUntil(() -> shadowOf(result).peekNextStartedActivity() != null);
        next(result, VerifyFinishActivity_.class);
    }

    @Test
    public void backOnAdoptionPayResultLeadsOn() {
        loggedIn("13800138014");
        OrderInfoModel.Data order = new OrderInfoModel().new Data();
        order.setP2_Amount("209.00");
        order.setP3_PayType("7");
        order.setP4_PayTime("1500000000");
        PayResultActivity_ result = Robolectric.buildActivity(PayResultActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PayResultActivity_.class).putExtra("orderInfo", order)).setup().get();
        // Back is sent as a key-down event only. For an order of pay type "7" it leads to the
        // adoption check screen.
        result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(AdoptCheckActivity_.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsPageThroughMovements() throws Exception {
        Store.User user = loggedIn("13800138004");
        // Thirteen movements with amounts 1 to 13: a full page of ten plus three more.
        for (int i = 1; i <= 13; i++) {
            server.store.move(user, "充值", i, "1");
        }
        WalletDetailActivity_ details = Robolectric.buildActivity(WalletDetailActivity_.class).setup().get();
        RecyclerView list = details.findViewById(R.id.rv_detail);
        // The first page shows ten rows plus a load-more row, 10 + 1 = 11 items.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11); // 10 rows and "load more"
        // Scrolling to the load-more row fetches the second page: 13 rows plus the footer make 14
        // items.
        list.scrollToPosition(10);
        waitUntil(() -> list.getAdapter().getItemCount() == 14);
        server.store.move(user, "押金", 199, "3");
        // A refresh reloads from the first page. With 14 movements there are again 10 rows plus
        // the footer, and the newest movement, the deposit, is on top.
        details.onRefresh(); // pulled down
        waitUntil(() -> list.getAdapter().getItemCount() == 11 && list.getChildCount() > 0
                && "押金".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_pay_item)).getText().toString()));
        assertEquals("¥ 199.00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());
        // The movement stored with way "3" is shown as "微信" in the details list.
        assertEquals("微信", ((TextView) list.getChildAt(0).findViewById(R.id.tv_payment)).getText().toString());
    }

    @Test
    public void adoptionPaidByWeChatShowsInDetails() throws Exception {
        loggedIn("13800138010");
        AdpotActivity_ adopt = Robolectric.buildActivity(AdpotActivity_.class).setup().get();
        // The adoption fee comes from the server as 209.0 and shows with the "元" suffix.
        waitUntil(() -> "209.0元".equals(text(adopt, R.id.tv_total)));
        adopt.findViewById(R.id.btn_pay).performClick(); // WeChat is the default way
        // Paying first opens a confirm dialog; the order goes out only after its confirm button is
        // clicked.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd).performClick();
        waitUntil(() -> cache.getAsString("wx_order_no") != null);
        // Marking the order paid is enough for the details list; the WeChat answer screen is never
        // started here.
        server.store.markPaid(cache.getAsString("wx_order_no"));
        WalletDetailActivity_ details = Robolectric.buildActivity(WalletDetailActivity_.class).setup().get();
        RecyclerView list = details.findViewById(R.id.rv_detail);
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals("认养单车", ((TextView) list.getChildAt(0).findViewById(R.id.tv_pay_item)).getText().toString());
        assertEquals("微信", ((TextView) list.getChildAt(0).findViewById(R.id.tv_payment)).getText().toString());
    }

    @Test
    public void refundThenCancelRefund() throws Exception {
        Store.User user = verifiedUser("13800138005");
        user.foregift = 199;
        user.refundType = "0";
        // A stored ride status of "2" lets the refund go ahead at once. The next test leaves it
        // unset and sees the app ask the server first.
        cache.put("riding_status", "2"); // the last ride has ended
        MyWalletActivity_ wallet = Robolectric.buildActivity(MyWalletActivity_.class).setup().get();
        waitUntil(() -> wallet.findViewById(R.id.cv_refund).isEnabled());
        assertEquals("退押金(¥199.0)", text(wallet, R.id.tv_refund));
        // The refund asks for confirmation in a dialog. Confirming sends the request, after which
        // the server's refundType is "2" and the cache entry under key "0" holds "1".
        wallet.findViewById(R.id.cv_refund).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd).performClick();
        waitUntil(() -> "2".equals(user.refundType));
        waitUntil(() -> "退款申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", cache.getAsString("0"));

        // The wallet then opens the refund screen, which shows the deposit amount and offers to
        // cancel the refund.
        RefundActivity_ refund = next(wallet, RefundActivity_.class);
        assertEquals("199.0", text(refund, R.id.tv_foregift));
        refund.findViewById(R.id.btn_cancel_refund).performClick();
        waitUntil(refund::isFinishing);
        // Cancelling resets the server's refundType to "0" and stores "3" under key "0", the same
        // value the identity check leaves.
        assertEquals("0", user.refundType);
        assertEquals("3", cache.getAsString("0"));
    }

    @Test
    public void refundAsksFirstWhenNoRideStateIsKept() throws Exception {
        Store.User user = verifiedUser("13800138015");
        user.foregift = 199;
        user.refundType = "0";
        MyWalletActivity_ wallet = Robolectric.buildActivity(MyWalletActivity_.class).setup().get();
        waitUntil(() -> wallet.findViewById(R.id.cv_refund).isEnabled());
        wallet.findViewById(R.id.cv_refund).performClick(); // asks the server for a ride going on
        // With no stored ride status, the click first asks the server and a dialog follows. The
        // refund itself is not requested yet, so refundType stays "0".
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd) != null);
        assertEquals("0", user.refundType);
    }

    @Test
    public void depositByWeChatThenIdentityCheck() throws Exception {
        Store.User user = loggedIn("13800138006");
        // The deposit amount is read from the main store and shown unchanged as "199.0".
        cache.putMain("foregift", "199.0");
        DepositActivity_ deposit = Robolectric.buildActivity(DepositActivity_.class).setup().get();
        assertEquals("199.0", text(deposit, R.id.tv_price));
        deposit.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> cache.getAsString("wx_order_no") != null); // the app has the server's answer
        Store.Order order = server.store.orders.values().iterator().next();
        // A deposit order has moneyType 3 and the full 199; the recharges above use moneyType 1.
        assertEquals(3, order.moneyType);
        assertEquals(199, order.money, 0);
        server.store.markPaid(order.no);
        WXPayEntryActivity result = weChatAnswers(0);
        waitUntil(() -> "押金支付".equals(text(result, R.id.tv_type)));
        // Marking the deposit order paid sets the user's foregift on the server.
        assertEquals(199, user.foregift, 0);
        result.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> shadowOf(result).peekNextStartedActivity() != null); // identity not checked yet
        IdentityVerifyActivity_ identity = next(result, IdentityVerifyActivity_.class);

        ((EditText) identity.findViewById(R.id.et_realname)).setText("张三");
        ((EditText) identity.findViewById(R.id.et_idcard)).setText("11010519491231002x");
        // The lowercase x typed above is accepted and stored on the server in uppercase.
        identity.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> shadowOf(identity).peekNextStartedActivity() != null);
        assertEquals("1", user.certification);
        assertEquals("11010519491231002X", user.idCard);
        assertEquals("3", cache.getAsString("0"));
        VerifyFinishActivity_ finish = next(identity, VerifyFinishActivity_.class);
        finish.findViewById(R.id.btn_complete).performClick();
        assertEquals(MainActivity_.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badIdCardIsRefusedBeforeAnyRequest() {
        Store.User user = loggedIn("13800138007");
        IdentityVerifyActivity_ identity = Robolectric.buildActivity(IdentityVerifyActivity_.class).setup().get();
        ((EditText) identity.findViewById(R.id.et_realname)).setText("张三");
        EditText idCard = identity.findViewById(R.id.et_idcard);
        // This number differs from the accepted one only in its last character. The screen refuses
        // it on its own and clears the field: no progress dialog appears, no next screen starts,
        // and certification does not change.
        idCard.setText("110105194912310021");
        identity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(identity.getString(R.string.incorrect_idcard), ShadowToast.getTextOfLatestToast());
        assertEquals("", idCard.getText().toString());
        assertEquals("0", user.certification);
        assertNull(ShadowDialog.getLatestDialog()); // no "认证中" request
        assertNull(shadowOf(identity).peekNextStartedActivity());
    }
}
