package com.obroro.qfqbike;

import static com.obroro.qfqbike.MyCentreTest.next;
import static com.obroro.qfqbike.MyCentreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.qfqbike.controller.login.LoginActivity_;
import com.obroro.qfqbike.controller.my.CreditActivity_;
import com.obroro.qfqbike.controller.my.CreditHistoryActivity_;
import com.obroro.qfqbike.controller.my.InviteFriendActivity_;
import com.obroro.qfqbike.controller.my.MyCenterActivity_;
import com.obroro.qfqbike.controller.my.MyCouponActivity_;
import com.obroro.qfqbike.controller.my.SettingActiviy_;
import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InviteCouponCreditTest extends StandInTestCase {

    /** How many items the list shows (rows of data, without empty view or load-more row). */
    static int items(RecyclerView rv) {
        // Returns 0 while the list has no adapter yet, since the loop condition checks for null
        // before any getItem call.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        int n = 0;
        // getItem of BaseQuickAdapter answers null past the last data row, so with three rows
        // getItem(0..2) are non-null, getItem(3) is null and the loop stops at 3.
        while (adapter != null && adapter.getItem(n) != null) {
            n++;
        }
        return n;
    }

    @Test
    public void invitationCodeShowsAndGoesOutWithAShare() throws Exception {
        Store.User user = loggedIn("13900139000");
        // A fake activity answering ACTION_SEND with text/plain, so the share click has a target
        // to resolve and start instead of finding nothing installed.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(wechat);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(wechat, send);

        InviteFriendActivity_ invite = Robolectric.buildActivity(InviteFriendActivity_.class).setup().get();
        // Checks invitation for null first, so the wait ends only once the store holds a code and
        // the screen shows that same code.
        waitUntil(() -> user.invitation != null && text(invite, R.id.tv_invitation).equals(user.invitation));
        assertEquals("已邀请0位好友", text(invite, R.id.tv_invite_text));

        invite.findViewById(R.id.iv_weixin).performClick();
        // The share intent is read from the shadow rather than launched, so its package and
        // EXTRA_TEXT can be checked directly.
        Intent shared = shadowOf(invite).getNextStartedActivity();
        assertEquals("com.tencent.mm", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("code=" + user.invitation));
        // The first entry of share_result is the toast expected after a successful share.
        assertEquals(invite.getResources().getStringArray(R.array.share_result)[0], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exchangingACodeAddsACouponAndAWrongOneIsRefused() throws Exception {
        // The friend gets a fixed invitation code, so the exchange below has a known valid code to
        // type.
        Store.User friend = server.store.userByPhone("13900139001");
        friend.invitation = "QF7K2M";
        Store.User user = loggedIn("13900139002");
        MyCouponActivity_ coupons = Robolectric.buildActivity(MyCouponActivity_.class).setup().get();
        RecyclerView rv = coupons.findViewById(R.id.rv_coupon);
        EditText code = coupons.findViewById(R.id.et_invitation);
        // Waiting for the adapter makes sure the list exists before the exchange results are
        // counted in it.
        waitUntil(() -> rv.getAdapter() != null);

        // A code that no user holds: the server refuses it and no coupon may be added.
        code.setText("WRONG1");
        coupons.findViewById(R.id.btn_exchange).performClick();
        waitUntil(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user.coupons.size());

        code.setText("QF7K2M");
        coupons.findViewById(R.id.btn_exchange).performClick();
        // The view holder check makes sure row 0 is bound, so tv_freetime is found in a filled row
        // rather than missing.
        waitUntil(() -> items(rv) == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, user.coupons.size());
        // A valid exchange also raises the invited count of the code's owner, here from 0 to 1.
        assertEquals(1, friend.invited);
        assertEquals("30", text(coupons, R.id.tv_freetime));
    }

    @Test
    public void couponListLoadsItsSecondPage() throws Exception {
        Store.User user = loggedIn("13900139003");
        // Twelve coupons are more than one page of ten, so the list needs a second load to show
        // them all.
        for (int i = 0; i < 12; i++) {
            user.coupons.add(new Store.Coupon("C" + i, 30, 1900000000L));
        }
        MyCouponActivity_ coupons = Robolectric.buildActivity(MyCouponActivity_.class).setup().get();
        RecyclerView rv = coupons.findViewById(R.id.rv_coupon);
        // Only the first page of ten arrives at first.
        waitUntil(() -> items(rv) == 10);
        // The cache keeps the total count from the server, 12, not the 10 rows shown so far.
        assertEquals("12", ACache.get(coupons).getAsString("coupon_size"));
        // Scrolling to index 10, just past the loaded rows, brings the load-more row into view,
        // which asks for the next page.
        rv.scrollToPosition(10);
        waitUntil(() -> items(rv) >= 12);
        assertEquals(12, items(rv));
    }

    @Test
    public void creditShowsAndBothHistoriesListTheirEntries() throws Exception {
        Store.User user = loggedIn("13900139004");
        // The Store dates points entries in seconds, so each entry below is one to two and a half
        // hours old and falls within the last 30 days.
        long now = System.currentTimeMillis() / 1000;
        user.credit = 92;
        user.pointsLog.add(new Store.Points("按时还车", "1", 2, now - 3600));
        user.pointsLog.add(new Store.Points("违规停车", "2", 10, now - 7200));
        user.pointsLog.add(new Store.Points("完成实名认证", "1", 0, now - 9000));

        CreditActivity_ credit = Robolectric.buildActivity(CreditActivity_.class).setup().get();
        waitUntil(() -> text(credit, R.id.tv_credit).equals("92"));
        // The expected change -8 follows from the three entries: 2 + 0 from the two type "1"
        // entries minus 10 from the type "2" entry.
        assertEquals("近30天信用分-8", text(credit, R.id.tv_credit_change));

        credit.findViewById(R.id.layout_credit_history).performClick();
        // Both history rows open the same activity; the intent each click builds decides which
        // list and title it shows.
        CreditHistoryActivity_ all = next(credit, CreditHistoryActivity_.class);
        RecyclerView allList = all.findViewById(R.id.rv_credit_history);
        waitUntil(() -> items(allList) == 3);
        assertEquals("我的信用历史", text(all, R.id.tv_credit_title));

        credit.findViewById(R.id.layout_negative_credit).performClick();
        CreditHistoryActivity_ negative = next(credit, CreditHistoryActivity_.class);
        RecyclerView negList = negative.findViewById(R.id.rv_credit_history);
        // Only the type "2" entry counts as negative, so this list has one row, shown as -10.
        waitUntil(() -> items(negList) == 1 && negList.findViewHolderForAdapterPosition(0) != null);
        assertEquals("我的负面信用", text(negative, R.id.tv_credit_title));
        assertEquals("-10", text(negative, R.id.tv_score));
    }

    @Test
    public void logoutClearsTheLoginAndTheCentreShowsTheLoginButton() throws Exception {
        Store.User user = loggedIn("13900139005");
        ActivityController<MyCenterActivity_> controller = Robolectric.buildActivity(MyCenterActivity_.class).setup();
        MyCenterActivity_ centre = controller.get();
        centre.findViewById(R.id.iv_setting).performClick();
        SettingActiviy_ setting = next(centre, SettingActiviy_.class);

        setting.findViewById(R.id.btn_logout).performClick();
        // The logout click only opens a confirmation dialog; the logout itself runs after its
        // confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd).performClick();
        waitUntil(setting::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // Logout must clear the token both in the store and in the app's cache.
        assertNull(user.token);
        assertNull(ACache.get(setting).getMain("access_token"));

        // Pause and resume of the centre activity is what makes it show the logged-out layout,
        // with the login button visible and the item rows gone.
        controller.pause().resume();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.layout_item).getVisibility());
        centre.findViewById(R.id.btn_login).performClick();
        // Runs the main looper two seconds ahead so any delayed work posted by the login click has
        // run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity_.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }
}
