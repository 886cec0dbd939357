/*
 * Drives the adoption screens under Robolectric against server.store: the adopted-bike map and
 * list with their status tabs, release of the compass listener, placing and paying an adoption
 * order, rounding of the order sum, the WeChat payment answer, and a gift paid from earnings that
 * appears in a later ride's summary. Each test logs a user in, builds activities, clicks views and
 * waits for the looper and background work before checking views, the cache and the store.
 */
package com.obroro.qfqbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obroro.qfqbike.controller.adopt.AdoptCheckActivity_;
import com.obroro.qfqbike.controller.adopt.AdpotActivity_;
import com.obroro.qfqbike.controller.adopt.MyCamelActivity_;
import com.obroro.qfqbike.controller.adopt.MyEarningsActivity_;
import com.obroro.qfqbike.controller.adopt.SendGiftActivity_;
import com.obroro.qfqbike.controller.lock.RideFinishActivity_;
import com.obroro.qfqbike.controller.main.MainActivity_;
import com.obroro.qfqbike.controller.main.MyCamelFragment;
import com.obroro.qfqbike.controller.map.AdoptBikeManager;
import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.server.AdoptApi;
import com.obroro.qfqbike.server.LockApi;
import com.obroro.qfqbike.server.ProfitApi;
import com.obroro.qfqbike.server.StandInServer;
import com.obroro.qfqbike.server.Store;
import com.obroro.qfqbike.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * The tall screen leaves room for every expected row, since RecyclerView.getChildCount counts only
 * rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AdoptionTest extends StandInTestCase {
    /** The adopter of the seed data (stubs/server/adoption.json): bikes 0755000011 idle, 0755000012 riding, 0755000013 low power. */
    static final String ADOPTER = "13900000001";

    @Test
    public void adoptMapAndListShowTheUsersBikesAndTabsFilterThem() throws Exception {
        loggedIn(ADOPTER);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.tv_tab_adopt).performClick();
        MyCamelFragment fragment = null;
        // Keeps the last MyCamelFragment found; if none is attached, fragment stays null and the
        // lookup below fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            fragment = f instanceof MyCamelFragment ? (MyCamelFragment) f : fragment;
        }
        final View refresh = fragment.getView().findViewById(R.id.iv_refresh);
        refresh.performClick();
        // Advances the looper clock 1.5 s so delayed work posted by the refresh click can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // adoptManager is private, so the markers are reached through reflection.
        Field field = MyCamelFragment.class.getDeclaredField("adoptManager");
        field.setAccessible(true);
        final AdoptBikeManager manager = (AdoptBikeManager) field.get(fragment);
        // One marker per seed bike, together with the cleared refresh animation, marks the end of
        // the refresh.
        waitUntil(() -> manager.getMarkers().size() == 3 && refresh.getAnimation() == null);
        // Markers keep the seed order, so index 1 is the riding bike.
        assertEquals("0755000012", manager.getMarkers().get(1).getTitle());

        MyCamelActivity_ camel = Robolectric.buildActivity(MyCamelActivity_.class).setup().get();
        final RecyclerView list = camel.findViewById(R.id.rv_bike);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("0755000011", text(list.getChildAt(0), R.id.tv_bikeno));
        // The first child of indicator_view holds the tabs: index 1 is the riding tab, and index 3
        // is the tab used below for the low-power bike.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) camel.findViewById(R.id.indicator_view)).getChildAt(0);
        assertEquals("骑行中", text(tabs.getChildAt(1), R.id.tv_tab));
        tabs.getChildAt(1).performClick();
        waitUntil(() -> list.getChildCount() == 1 && "0755000012".equals(text(list.getChildAt(0), R.id.tv_bikeno)));
        // a riding bike gets no gift
        list.getChildAt(0).performClick();
        waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.btn_send_gift).performClick();
        assertNull(shadowOf(camel).getNextStartedActivity());

        tabs.getChildAt(3).performClick();
        waitUntil(() -> list.getChildCount() == 1 && "0755000013".equals(text(list.getChildAt(0), R.id.tv_bikeno)));
        assertEquals("12%", text(list.getChildAt(0), R.id.tv_power));
        list.getChildAt(0).performClick();
        waitUntil(() -> list.getChildCount() == 2);
        // For the low-power bike the same button opens SendGiftActivity_, with the bike number
        // under the "bankno" key.
        list.getChildAt(1).findViewById(R.id.btn_send_gift).performClick();
        Intent gift = shadowOf(camel).getNextStartedActivity();
        assertEquals(SendGiftActivity_.class.getName(), gift.getComponent().getClassName());
        assertEquals("0755000013", gift.getStringExtra("bankno"));
        camel.findViewById(R.id.tv_earnings).performClick();
        assertEquals(MyEarningsActivity_.class.getName(), shadowOf(camel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theClosedBikeListNoLongerListensToTheCompass() {
        loggedIn(ADOPTER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        // Robolectric's SensorManager lists no orientation sensor unless one is added; without it
        // the activity would register nothing and the assertion would prove nothing.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // Runs the whole lifecycle through destroy before checking that no sensor listener is
        // left.
        Robolectric.buildActivity(MyCamelActivity_.class).setup().pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void adoptingCreatesTheAdoptionAndItsOrderAndThePaidBikesAreTheUsers() throws Exception {
        // A user with no adopted bikes, so the list shows the empty message and its adopt button.
        Store.User user = loggedIn("13800138001");
        MyCamelActivity_ camel = Robolectric.buildActivity(MyCamelActivity_.class).setup().get();
        waitUntil(() -> camel.findViewById(R.id.tv_adopt) != null);
        assertEquals("暂无领养单车", ((TextView) camel.findViewById(R.id.tv_msg)).getText().toString());
        camel.findViewById(R.id.tv_adopt).performClick();
        Intent intent = shadowOf(camel).getNextStartedActivity();
        AdpotActivity_ adopt = Robolectric.buildActivity(AdpotActivity_.class, intent).setup().get();
        TextView total = adopt.findViewById(R.id.tv_total);
        // 209.0元 is the total for one bike as first shown; after the count becomes 2 the total is
        // recomputed and shown with two decimals: 2 × 209 = 418.00元.
        waitUntil(() -> "209.0元".equals(total.getText().toString()));
        ((EditText) adopt.findViewById(R.id.et_count)).setText("2");
        assertEquals("418.00元", total.getText().toString());
        // Alipay is chosen before paying; btn_pay opens a confirmation dialog whose btn_confirmd
        // places the order.
        adopt.findViewById(R.id.layout_alipay).performClick();
        adopt.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd).performClick();
        // Alipay cannot be reached here: the order stays unpaid
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The only order in the store is the one just placed.
        Store.Order order = server.store.orders.values().iterator().next();
        assertEquals(7, order.moneyType);
        assertEquals(418.0, order.money, 0.001);
        assertEquals("1", order.moneyWay);
        // An unpaid order gives the user no bikes.
        assertTrue(AdoptApi.bikesOf(server.store, user).isEmpty());

        // Marking the order paid gives the user the two bikes that follow the seed bikes, and a
        // freshly built list shows both rows.
        server.store.markPaid(order.no);
        assertEquals(Arrays.asList("0755000014", "0755000015"), AdoptApi.bikesOf(server.store, user));
        MyCamelActivity_ again = Robolectric.buildActivity(MyCamelActivity_.class).setup().get();
        RecyclerView list = again.findViewById(R.id.rv_bike);
        waitUntil(() -> list.getChildCount() == 2 && "0755000015".equals(text(list.getChildAt(1), R.id.tv_bikeno)));
    }

    @Test
    public void threeBikesAtATenthAreOrderedForTheRoundedSum() throws Exception {
        loggedIn("13800138003");
        // Overrides the price route so one bike costs 0.1 with no insurance.
        server.route("/home/Adopt/getAdoptionPrice.html", req -> StandInServer.ok(StandInServer.obj("r1_AdoptInfo", Arrays.asList(
                StandInServer.obj("cateId", "1", "price", "0.1", "insurance", "0", "duration", "12", "unit", "2")))));
        AdpotActivity_ adopt = Robolectric.buildActivity(AdpotActivity_.class).setup().get();
        waitUntil(() -> "0.1元".equals(((TextView) adopt.findViewById(R.id.tv_total)).getText().toString()));
        ((EditText) adopt.findViewById(R.id.et_count)).setText("3");
        adopt.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd).performClick();
        waitUntil(() -> !server.store.orders.isEmpty());
        // In doubles 3 × 0.1 is 0.30000000000000004, so an exact match with zero delta shows the
        // sum was rounded to cents before the order was placed.
        assertEquals(0.3, server.store.orders.values().iterator().next().money, 0);
    }

    @Test
    public void weChatResultOfAnAdoptionLeadsToTheAdoptionCheck() throws Exception {
        loggedIn("13800138002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdpotActivity_.class).putExtra("bikeNo", "0755000016");
        AdpotActivity_ adopt = Robolectric.buildActivity(AdpotActivity_.class, intent).setup().get();
        waitUntil(() -> "209.0元".equals(((TextView) adopt.findViewById(R.id.tv_total)).getText().toString()));
        adopt.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd).performClick();
        ACache cache = ACache.get(adopt);
        // The screen caches its order number under "wx_order_no"; once it appears the order
        // exists, and the test pays it in the store.
        waitUntil(() -> cache.getAsString("wx_order_no") != null);
        server.store.markPaid(cache.getAsString("wx_order_no"));

        // WeChat answers the payment by starting the app's WXPayEntryActivity
        PayResp resp = new PayResp();
        // errCode 0 reports a successful payment; toBundle writes the response into the extras
        // handed to WXPayEntryActivity.
        resp.errCode = 0;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://pay";
        // The _mmessage extras carry the message's content, SDK version, app package and checksum
        // alongside the payment response.
        Intent answer = new Intent(adopt, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // For an adoption the result screen names the paid item 领养单车, and its confirm button opens
        // AdoptCheckActivity_.
        waitUntil(() -> "领养单车".equals(((TextView) result.findViewById(R.id.tv_type)).getText().toString()));
        result.findViewById(R.id.btn_confirm).performClick();
        Intent check = shadowOf(result).getNextStartedActivity();
        assertEquals(AdoptCheckActivity_.class.getName(), check.getComponent().getClassName());

        AdoptCheckActivity_ done = Robolectric.buildActivity(AdoptCheckActivity_.class, check).setup().get();
        done.findViewById(R.id.iv_back).performClick();
        // Going back from the adoption check leads to MainActivity_.
        assertEquals(MainActivity_.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void giftFromTheEarningsReachesTheNextRideOnTheBike() throws Exception {
        Store.User user = loggedIn(ADOPTER);
        // Balance before the gift, compared after 5 is paid from it.
        double available = ProfitApi.available(server.store, user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendGiftActivity_.class).putExtra("bankno", "0755000011");
        SendGiftActivity_ gift = Robolectric.buildActivity(SendGiftActivity_.class, intent).setup().get();
        // Waits for the loading dialog shown while the screen opens to close.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Picks metro station and bank, which the ride summary lists later.
        gift.findViewById(R.id.layout_metro).performClick();
        gift.findViewById(R.id.layout_bank).performClick();
        EditText money = gift.findViewById(R.id.et_money);
        // A lone "." counts as an empty amount and is refused with a toast.
        money.setText(".");
        gift.findViewById(R.id.btn_send).performClick();
        assertEquals("红包金额不能为空", ShadowToast.getTextOfLatestToast());
        money.setText("5");
        gift.findViewById(R.id.btn_send).performClick();
        // The payment dialog shows the available balance with two decimals and has the balance
        // option ticked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(String.format("可用余额%.2f元", ProfitApi.available(server.store, user)),
                ((TextView) dialog.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_choose_balance).getVisibility());
        // Choosing WeChat is remembered: the next dialog ticks it, and the cache holds "weixin"
        // under "default_payment".
        dialog.findViewById(R.id.layout_weixin).performClick();

        gift.findViewById(R.id.btn_send).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_choose_weixin).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_choose_balance).getVisibility());
        assertEquals("weixin", ACache.get(gift).getAsString("default_payment"));

        // Paying from the balance sends the gift, finishes the screen and lowers the balance by
        // exactly 5.
        dialog.findViewById(R.id.layout_balance).performClick();
        waitUntil(gift::isFinishing);
        assertEquals("红包发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(available - 5, ProfitApi.available(server.store, user), 0.001);
        // a rider ends a ride on the bike: the summary offers the gift near a metro station or a bank
        Store.User rider = loggedIn("13800138020");
        // The rider's ride on the same bike is started and ended directly through LockApi on the
        // store, with no screens involved.
        LockApi.startRide(server.store, rider, server.store.bikes.get("0755000011"), LockApi.nextRideId(server.store, rider));
        LockApi.closeLock(server.store, "0755000011");
        RideFinishActivity_ summary = Robolectric.buildActivity(RideFinishActivity_.class).setup().get();
        waitUntil(() -> summary.findViewById(R.id.layout_page).getVisibility() == View.VISIBLE);
        // The ride summary holds the gift as a two-decimal string and the two chosen places in
        // that order.
        assertEquals("5.00", ReflectionHelpers.getField(summary, "gift"));
        assertEquals(Arrays.asList("地铁站", "银行"), ReflectionHelpers.getField(summary, "desList"));
    }

    /**
     * Reads the text of a TextView inside a list row or tab.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
