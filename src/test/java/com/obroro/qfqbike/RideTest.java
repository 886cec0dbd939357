/*
 * Covers a ride end to end on the main map screen: picking a bike by typed number or by a camera
 * frame, unlocking over the network, the TimerService poll that shows the ride, the summary after
 * the lock closes, and the scratch-card gift. Static state in EventBus and CamelBikeFragment is
 * reset around every test. Screens are chained by hand: each started intent is taken from a
 * shadow, built as a new activity or service, and its result is passed back with receiveResult.
 * LockApi calls on the server's Store stand for the lock closing or for a ride already run.
 */
package com.obroro.qfqbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obroro.qfqbike.controller.lock.GiftDialog;
import com.obroro.qfqbike.controller.lock.LockingActivity_;
import com.obroro.qfqbike.controller.lock.RideFinishActivity;
import com.obroro.qfqbike.controller.lock.RideFinishActivity_;
import com.obroro.qfqbike.controller.lock.TimerService;
import com.obroro.qfqbike.controller.main.CamelBikeFragment;
import com.obroro.qfqbike.controller.main.MainActivity_;
import com.obroro.qfqbike.controller.main.ShareActivity;
import com.obroro.qfqbike.controller.zxing.InputNoActivity_;
import com.obroro.qfqbike.controller.zxing.scan.MipcaCaptureActivity;
import com.obroro.qfqbike.server.LockApi;
import com.obroro.qfqbike.server.MapApi;
import com.obroro.qfqbike.server.Store;
import com.obroro.qfqbike.widget.GuaGuaKa;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RideTest extends StandInTestCase {

    /** Screens of other tests stay registered on the app's EventBus (a static): each test gets a fresh one. */
    @Before
    @After
    public void notRiding() {
        // Clearing the default instance makes the next EventBus.getDefault() build a new bus with
        // no subscribers left over.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The fragment's static ride flags would otherwise carry one test's ride into the next.
        CamelBikeFragment.isRiding = false;
        CamelBikeFragment.rideFinishShown = 0;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next start of TimerService (AMap starts its own location service too). */
    static Intent nextTimerService(Activity activity) {
        Intent intent;
        // Every service started before the match is taken off the queue and dropped; null means no
        // TimerService start is pending.
        while ((intent = shadowOf(activity).getNextStartedService()) != null) {
            if (TimerService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** LockingActivity with Bluetooth off: "not now" unlocks over the network. */
    static LockingActivity_ unlockOverNetwork(Intent intent) {
        LockingActivity_ locking = Robolectric.buildActivity(LockingActivity_.class, intent).setup().get();
        // The latest dialog is the one LockingActivity shows on setup; its cancel button picks the
        // network unlock.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_canceld).performClick();
        return locking;
    }

    @Test
    public void ridesABikeFromTypingItsNumberToTheSummary() throws Exception {
        Store.User user = loggedIn("13800138010");
        user.balance = 10;
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        // Setting up the main screen starts TimerService once to check whether a ride is running.
        assertEquals(TimerService.CHECK_RIDING_ONCE, nextTimerService(main).getStringExtra("flags"));

        // scan, then type the number instead
        main.findViewById(R.id.btn_scan).performClick();
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        MipcaCaptureActivity scanner = Robolectric.buildActivity(MipcaCaptureActivity.class, scanIntent).setup().get();
        scanner.findViewById(R.id.layout_input).performClick();
        Intent inputIntent = shadowOf(scanner).getNextStartedActivity();
        InputNoActivity_ input = Robolectric.buildActivity(InputNoActivity_.class, inputIntent).setup().get();
        ((EditText) input.findViewById(R.id.pwd_view)).setText("0755000001");
        input.findViewById(R.id.btn_sure).performClick();
        // Each result is passed on by hand, in order, from input to scanner and then from scanner
        // to main.
        shadowOf(scanner).receiveResult(inputIntent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Intent lockIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("0755000001", lockIntent.getStringExtra("url"));
        LockingActivity_ locking = unlockOverNetwork(lockIntent);
        waitUntil(() -> "开锁成功".equals(text(locking, R.id.tv_msg)));
        // A successful unlock records the logged-in user as the rider of that bike in the store.
        assertEquals(user.id, server.store.bikes.get("0755000001").rider);
        waitUntil(locking::isFinishing);

        // riding: the service polls the ride and the map shows it
        Intent poll = nextTimerService(main);
        // After the unlock the main screen starts TimerService again with flags 3, the polling
        // start.
        assertEquals("3", poll.getStringExtra("flags"));
        // The service is built from that very intent and given one start command, so it runs the
        // poll the main screen asked for.
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, poll).create().startCommand(0, 1);
        waitUntil(() -> main.findViewById(R.id.layout_riding).getVisibility() == View.VISIBLE);
        assertEquals("单车编号：0755000001", text(main, R.id.tv_riding_bike_no));
        // The cost shown while riding is the 1.00 later charged on the summary.
        assertEquals("骑行费用：1.00元", text(main, R.id.tv_riding_cost));
        assertTrue(CamelBikeFragment.isRiding);

        // the lock closed by hand ends the ride; the map opens the summary
        assertTrue(LockApi.closeLock(server.store, "0755000001"));
        // A one-element array lets the lambda store the intent it found, since captured locals
        // must stay effectively final.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        service.destroy();
        assertEquals(RideFinishActivity_.class.getName(), next[0].getComponent().getClassName());
        RideFinishActivity_ summary = Robolectric.buildActivity(RideFinishActivity_.class, next[0]).setup().get();
        waitUntil(() -> summary.findViewById(R.id.layout_page).getVisibility() == View.VISIBLE);
        assertEquals("1.00", text(summary, R.id.tv_ride_cost));
        // The balance of 10 minus the 1.00 ride cost gives 9.00.
        assertEquals("9.00元", text(summary, R.id.tv_balance));
        assertEquals(9.0, user.balance, 0.001);
        assertEquals(1, user.rides);
        assertEquals("骑行消费", user.movements.get(0).item);

        // the route row asks for the ride's route
        String[] asked = new String[1];
        // The route lookup is answered with a failure; only the ride id it asked for matters here.
        server.route("/home/User/strokeInfo.html", req -> {
            asked[0] = req.p("p2_RouteId");
            return com.obroro.qfqbike.server.StandInServer.fail("10099", "无");
        });
        summary.findViewById(R.id.layout_route).performClick();
        waitUntil(() -> asked[0] != null);
        // The route row must ask for the id of the ride just finished.
        assertEquals(server.store.rides.get(user.id).get(0).id, asked[0]);

        // share
        summary.findViewById(R.id.tv_share).performClick();
        Intent shareIntent = shadowOf(summary).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        assertNotNull(share.getFragmentManager().findFragmentById(R.id.fragment_share));

        // back on the map
        summary.findViewById(R.id.iv_back).performClick();
        // The back button finishes with RIDE_FINISH, which the main screen receives below.
        assertEquals(RideFinishActivity.RIDE_FINISH, shadowOf(summary).getResultCode());
        shadowOf(main).receiveResult(next[0], shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.layout_riding).getVisibility());
        // After the summary's result and a pause then resume, the map no longer shows the ride and
        // the finish counter is back at 0.
        assertEquals(0, CamelBikeFragment.rideFinishShown);
    }

    @Test
    public void aScannedCodeReachesTheLock() throws Exception {
        loggedIn("13800138011");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.btn_scan).performClick();
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        // Registering a back camera lets the scanner open a camera under Robolectric.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        MipcaCaptureActivity scanner = Robolectric.buildActivity(MipcaCaptureActivity.class, scanIntent).setup().get();
        // The scanner's own camera field is read, so flash mode and preview callbacks act on the
        // camera it uses.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");

        scanner.findViewById(R.id.layout_light).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // a preview frame (NV21) showing the bike's QR code
        String code = "http://qr.example/bike?no=0755000003";
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR matrix is sized to the preview, so each pixel of the frame maps to one matrix
        // cell.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a luma byte per pixel followed by chroma at half that size, so a 4x2 preview
        // takes 8 + 4 = 12 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Dark modules get luma 0 and light ones 255; every chroma byte is 128, no color, so
            // the frame is plain grey levels.
            frame[i] = i < size.width * size.height && qr.get(i % size.width, i / size.width) ? 0 : (byte) (i < size.width * size.height ? 255 : 128);
        }
        // Feeding the frame through the preview callback makes the scanner decode it as if the
        // camera had seen it.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        // The whole scanned text, not just the number, goes back as bikeNo and then on to the lock
        // screen as url.
        assertEquals(code, shadowOf(scanner).getResultIntent().getStringExtra("bikeNo"));

        shadowOf(main).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent lockIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LockingActivity_.class.getName(), lockIntent.getComponent().getClassName());
        assertEquals(code, lockIntent.getStringExtra("url"));
    }

    @Test
    public void anUnlockTheServerRefusesClosesTheScreen() throws Exception {
        // A reservation by another user on the bike makes the server refuse the unlock.
        Store.User other = server.store.userByPhone("13800138013");
        server.store.reservations.put(other.id, new MapApi.Reservation(other.id, "0755000004", System.currentTimeMillis() / 1000 + 600));
        loggedIn("13800138012");
        LockingActivity_ locking = unlockOverNetwork(new Intent(RuntimeEnvironment.getApplication(), LockingActivity_.class)
                .putExtra("url", "http://qr.example/bike?no=0755000004"));
        waitUntil(locking::isFinishing);
        assertEquals("该单车已被他人使用或预约", ShadowToast.getTextOfLatestToast());
        // The refused unlock leaves the bike's lock closed in the store.
        assertFalse(server.store.bikes.get("0755000004").lockOpen);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGiftIsScratchedAndTaken() throws Exception {
        Store.User user = loggedIn("13800138014");
        user.balance = 5;
        // Starting and closing a ride straight in the store gives the summary a finished ride
        // without going through the map.
        LockApi.startRide(server.store, user, server.store.bikes.get("0755000005"), LockApi.nextRideId(server.store, user));
        LockApi.closeLock(server.store, "0755000005");
        RideFinishActivity_ summary = Robolectric.buildActivity(RideFinishActivity_.class).setup().get();
        waitUntil(() -> summary.findViewById(R.id.layout_page).getVisibility() == View.VISIBLE);
        // AMap's POI search answers with an error here: a station near the end, as it would have found
        List<PoiItem> pois = ReflectionHelpers.getField(summary, "poiList");
        pois.add(new PoiItem("1", new LatLonPoint(22.5451, 114.0598), "地铁站", ""));
        summary.findViewById(R.id.layout_gift).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GiftDialog && dialog.isShowing());
        // Runs pending main-looper work so the dialog's card is ready before it is touched.
        shadowOf(Looper.getMainLooper()).idle();

        dialog.findViewById(R.id.iv_get).performClick();
        // Taking the gift before the card is scratched only shows this toast and keeps the dialog
        // open.
        assertEquals("请刮完后再领取", ShadowToast.getTextOfLatestToast());
        GuaGuaKa card = dialog.findViewById(R.id.id_guaguaka);
        if (card.getWidth() == 0) {
            // If the dialog was not laid out, a 240 by 100 size gives the card an area to scratch.
            card.layout(0, 0, 240, 100);
        }
        // One full-width stroke every 10 pixels, from y = 0 to the bottom, so with a 100-pixel
        // card 11 strokes cover it.
        for (int y = 0; y <= card.getHeight(); y += 10) {
            long t = SystemClock.uptimeMillis();
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, card.getWidth(), y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, card.getWidth(), y, 0));
        }
        dialog.findViewById(R.id.iv_get).performClick();
        waitUntil(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已领取", text(summary, R.id.tv_gift));
        assertEquals(6.0, user.balance, 0.001);
        assertEquals("骑行红包", user.movements.get(0).item);
    }
}
