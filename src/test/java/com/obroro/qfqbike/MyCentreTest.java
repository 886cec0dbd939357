package com.obroro.qfqbike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.qfqbike.controller.callcenter.UserServiceActivity_;
import com.obroro.qfqbike.controller.my.CreditActivity_;
import com.obroro.qfqbike.controller.my.InviteFriendActivity_;
import com.obroro.qfqbike.controller.my.MyCenterActivity_;
import com.obroro.qfqbike.controller.my.MyCouponActivity_;
import com.obroro.qfqbike.controller.my.MyMsgActivity_;
import com.obroro.qfqbike.controller.my.MyRouteActivity_;
import com.obroro.qfqbike.controller.my.NicknameActivity_;
import com.obroro.qfqbike.controller.my.PersonalDataActivity_;
import com.obroro.qfqbike.controller.my.RouteDetailActivity;
import com.obroro.qfqbike.controller.my.SettingActiviy_;
import com.obroro.qfqbike.controller.my.UserGuideActivity_;
import com.obroro.qfqbike.controller.wallet.MyWalletActivity_;
import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.server.Store;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyCentreTest extends StandInTestCase {

    /** A logged-in user whose login also left the phone in the cache, as LoginActivity does. */
    Store.User user(String phone) {
        Store.User user = loggedIn(phone);
        // The phone is put into the application's ACache so screens that read user_phone find it.
        ACache.get(RuntimeEnvironment.getApplication()).put("user_phone", phone);
        return user;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next started intent from the shadow's queue, so each call takes the
        // following one; it fails with a NullPointerException if nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the captured intent passes its extras on to the new screen, as a real
        // start would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A finger tap on the list row at this position. */
    static void tap(RecyclerView rv, int position) {
        // Precondition: the row at this position must already be laid out, or
        // findViewHolderForAdapterPosition returns null and this throws.
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        // Aims at the middle of the row in RecyclerView coordinates, since the row's left and top
        // are offsets within the list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down event and then an up event 50 ms later go through the list's touch handling, as a
        // finger tap would, rather than calling performClick on the row.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void centreShowsTheUserFromTheServerAndOpensItsRows() throws Exception {
        Store.User user = user("13800138000");
        user.balance = 12.5;
        user.credit = 95;
        user.certification = "1";
        user.refundType = "0";
        // One ride is stored and the centre is expected to show 1.0 for it.
        server.store.addRide(user, new Store.Ride("10001", 0, 600, 1, 1800, 1, 2000));
        // The coupon count is taken from the cache, so 2 here becomes the text 2张.
        ACache.get(RuntimeEnvironment.getApplication()).put("coupon_size", "2");

        MyCenterActivity_ centre = Robolectric.buildActivity(MyCenterActivity_.class).setup().get();
        // The balance 12.5 is shown with two decimals and the unit, 12.50元.
        waitUntil(() -> text(centre, R.id.tv_balance).equals("12.50元"));
        // The centre shows the phone with its middle four digits masked when no nickname is set.
        assertEquals("138****8000", text(centre, R.id.tv_nickname));
        assertEquals("1.0", text(centre, R.id.tv_ride));
        assertEquals("我的信用分 95", text(centre, R.id.btn_credit));
        assertEquals("2张", text(centre, R.id.tv_coupon));
        assertEquals(View.GONE, centre.findViewById(R.id.btn_login).getVisibility());
        waitUntil(() -> shadowOf(((ImageView) centre.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId() == R.drawable.my_identification);

        // rows and screens are parallel arrays: the click on rows[i] must start screens[i], so
        // both need the same length and order.
        int[] rows = {R.id.iv_photo, R.id.btn_credit, R.id.layout_my_route, R.id.layout_my_msg, R.id.layout_invitation,
                R.id.layout_my_coupon, R.id.iv_setting, R.id.layout_my_wallet, R.id.layout_guide};
        Class<?>[] screens = {PersonalDataActivity_.class, CreditActivity_.class, MyRouteActivity_.class, MyMsgActivity_.class,
                InviteFriendActivity_.class, MyCouponActivity_.class, SettingActiviy_.class, MyWalletActivity_.class,
                UserServiceActivity_.class};
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            // Reading the next started activity also takes it off the queue, so every click in the
            // loop is checked against its own start.
            assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newNicknameReachesTheServerAndTheCentre() throws Exception {
        Store.User user = user("13800138001");
        user.certification = "1";
        user.refundType = "0";
        ActivityController<MyCenterActivity_> controller = Robolectric.buildActivity(MyCenterActivity_.class).setup();
        MyCenterActivity_ centre = controller.get();
        ImageView status = centre.findViewById(R.id.iv_status); // the photo leads on once the status is in
        waitUntil(() -> text(centre, R.id.tv_nickname).equals("138****8001") && status.getDrawable() != null);
        centre.findViewById(R.id.iv_photo).performClick();
        // The nickname row starts with the placeholder text until a name is saved.
        PersonalDataActivity_ data = next(centre, PersonalDataActivity_.class);
        waitUntil(() -> text(data, R.id.tv_phone).equals("13800138001"));
        assertEquals("未填写", text(data, R.id.tv_nickname));

        data.findViewById(R.id.layout_nickname).performClick();
        // The nickname screen is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(data).getNextStartedActivityForResult().intent;
        NicknameActivity_ nickname = Robolectric.buildActivity(NicknameActivity_.class, intent).setup().get();
        ((TextView) nickname.findViewById(R.id.et_nickname)).setText("小骑");
        nickname.findViewById(R.id.tv_conserve).performClick();
        // Saving sends the name to the server and closes the screen; the store's user holds it
        // once the screen is finishing.
        waitUntil(nickname::isFinishing);
        assertEquals("小骑", user.nickname);
        // Results are not delivered between separately built activities, so the nickname screen's
        // result is passed to the personal data screen here.
        shadowOf(data).receiveResult(intent, Activity.RESULT_OK, shadowOf(nickname).getResultIntent());
        assertEquals("小骑", text(data, R.id.tv_nickname));

        // The centre shows the new name after pause then resume.
        controller.pause().resume();
        assertEquals("小骑", text(centre, R.id.tv_nickname));
    }

    @Test
    public void avatarUploadChangesTheUsersImage() throws Exception {
        Store.User user = user("13800138002");
        // With the storage permission granted, the photo row opens the image picker instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PersonalDataActivity_ data = Robolectric.buildActivity(PersonalDataActivity_.class).setup().get();
        waitUntil(() -> text(data, R.id.tv_phone).equals("13800138002"));

        data.findViewById(R.id.layout_photo).performClick();
        Intent picker = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A real image file from the app's resources gives the upload actual bytes.
        Files.copy(Paths.get("src/main/res/drawable-xhdpi/headphoto.png"), photo.toPath());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picker's answer is faked with the list of chosen paths under select_result.
        shadowOf(data).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));

        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(user.imgUrl);
        // Takes the first stored image, which assumes this upload is the only one in the store.
        byte[] kept = server.store.images.values().iterator().next();
        // Reading the user's new image URL back must give the same bytes the server kept.
        try (InputStream in = new URL(user.imgUrl).openStream()) {
            assertArrayEquals(kept, in.readAllBytes());
        }
    }

    @Test
    public void routesPageThroughTheUsersRidesAndOpenTheirDetail() throws Exception {
        Store.User user = user("13800138003");
        // 22 rides make three pages of at most ten: 10, 10 and 2.
        for (int i = 0; i < 22; i++) {
            // Each ride starts an hour after the one before and lasts 1500 seconds; its last
            // argument, 1000 + i, is checked as the distance below.
            Store.Ride ride = new Store.Ride("2000" + i, 1500000000L + i * 3600, 1500000000L + i * 3600 + 1500, 1, 1800, 1, 1000 + i);
            ride.track.add(new double[]{30.27, 120.15});
            ride.track.add(new double[]{30.28, 120.16});
            server.store.addRide(user, ride);
        }
        MyRouteActivity_ routes = Robolectric.buildActivity(MyRouteActivity_.class).setup().get();
        RecyclerView rv = routes.findViewById(R.id.rv_route);
        // getItemCount includes the load-more row, so 11 means ten rides plus that row.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 11);
        rv.scrollToPosition(10);
        // The second page raises this to 20 rides plus the load-more row, 21.
        waitUntil(() -> rv.getAdapter().getItemCount() == 21);
        rv.scrollToPosition(20); // the third page too
        // All 22 rides plus one footer row gives 23.
        waitUntil(() -> rv.getAdapter().getItemCount() == 23);

        rv.scrollToPosition(0);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // The newest ride comes first: i = 21, id 200021.
        assertEquals("200021", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_bikeno)).getText().toString());
        tap(rv, 0);
        waitUntil(() -> shadowOf(routes).peekNextStartedActivity() != null);
        RouteDetailActivity detail = next(routes, RouteDetailActivity.class);
        assertEquals("200021", text(detail, R.id.tv_bikeno));
        // The ride lasted 1500 seconds, shown as 25 minutes; its distance is 1000 + 21 = 1021.
        assertEquals("25", text(detail, R.id.tv_ride_time));
        assertEquals("1021", text(detail, R.id.tv_distance));
        assertEquals("1.00", text(detail, R.id.tv_ride_cost));
    }

    @Test
    public void messageOpensItsPage() throws Exception {
        user("13800138004");
        MyMsgActivity_ msg = Robolectric.buildActivity(MyMsgActivity_.class).setup().get();
        RecyclerView rv = msg.findViewById(R.id.rv_msg);
        // The message list is expected to show the store's news, first item first.
        Store.News first = server.store.news.get(0);
        waitUntil(() -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(0) != null);
        tap(rv, 0);
        UserGuideActivity_ page = next(msg, UserGuideActivity_.class);
        assertEquals(first.title, text(page, R.id.tv_title));
        // The page loads the news item's detail as the web view's URL.
        assertEquals(first.detail, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
