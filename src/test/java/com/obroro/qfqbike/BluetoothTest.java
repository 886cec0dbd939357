/*
 * Drives the Bluetooth ride under Robolectric, from scanning a bike to ending its ride, and checks
 * both the screens and the server's store. Each test starts with a logged-in rider who is
 * certified, has paid a 199 deposit and holds a balance of 10, with the shadow adapter switched on
 * and the simulated lock for BIKE in reach. Unlocks go through unlock(), and waits go through
 * waitMoving, which moves the clock forward so the lock and the screen timers make progress. The
 * failure tests swap in throwing server routes or the NoGatt shadow.
 */
package com.obroro.qfqbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obroro.qfqbike.controller.lock.CloseAccountByBluetoothActivity_;
import com.obroro.qfqbike.controller.lock.LockingActivity_;
import com.obroro.qfqbike.controller.main.CamelBikeFragment;
import com.obroro.qfqbike.lock.BikeLock;
import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.controller.lock.RideFinishActivity_;
import com.obroro.qfqbike.controller.lock.TimerService;
import com.obroro.qfqbike.controller.main.MainActivity_;
import com.obroro.qfqbike.server.BluetoothApi;
import com.obroro.qfqbike.server.LockApi;
import com.obroro.qfqbike.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest extends StandInTestCase {
    /**
     * The number the default lock answers to; the tests pass it to the unlock screen as the
     * scanned "url" extra.
     */
    static final String BIKE = "0755000003";
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Config.p2_LogId in this cache holds the current ride's log id: a successful unlock sets it,
     * and an ended ride or a failed unlock leaves it unset.
     */
    ACache cache = ACache.get(app);
    Store.User user;
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh lock that starts
     * closed and not jammed.
     */
    BikeLock lock = new BikeLock(BIKE);

    @Before
    public void riderWithBluetoothOn() {
        user = loggedIn("13800138000");
        user.certification = "1";
        user.foregift = 199;
        user.refundType = "1";
        // A balance of 10 is what the 1.00 fare in the first test brings down to 9.0.
        user.balance = 10;
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // inReach returns the lock, which is why the second test can chain it on construction.
        lock.inReach();
    }

    @After
    public void rideOver() {
        // isRiding is static, and endOfRide and the app set it, so it is reset here to keep one
        // test's ride from leaking into the next.
        CamelBikeFragment.isRiding = false;
    }

    /** Runs the main looper with the clock moving (the lock's motor and the screens' timers take time). */
    static void waitMoving(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            // Each poll advances the main looper by 100 ms of simulated time, so posted delays and
            // timers fire. Idling without moving the clock would leave delayed work queued
            // forever.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Scans the bike (its number, as typed) and waits for the unlock screen's verdict. */
    TextView unlock(String bikeNo) throws Exception {
        Intent scanned = new Intent(app, LockingActivity_.class).putExtra("url", bikeNo);
        TextView msg = Robolectric.buildActivity(LockingActivity_.class, scanned).setup().get().findViewById(R.id.tv_msg);
        // The pattern accepts either the success or the failure text, so the wait ends on
        // whichever verdict comes. The callers then assert which one it was.
        waitMoving(() -> msg.getText().toString().matches("开锁(成功|失败)"));
        return msg;
    }

    @Test
    public void ridesOverBluetoothAndEndsTheRide() throws Exception {
        assertEquals("开锁成功", unlock(BIKE).getText().toString());
        assertTrue(lock.isOpen());
        // The log id the unlock cached. It must match the server's ride id and, later, the order
        // number the end-of-ride intent carries.
        String logId = cache.getAsString(Config.p2_LogId);
        // The app reports the opened lock to the server after the success text appears, so the
        // ride is polled for rather than read at once.
        waitUntil(() -> LockApi.riding(server.store, user.id) != null); // the app reports the lock opened
        LockApi.Ride ride = LockApi.riding(server.store, user.id);
        assertEquals(logId, ride.id);
        assertEquals(BIKE, ride.bikeNo);

        // the bike map finds the ride and offers the Bluetooth end of ride
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // One TimerService command lets the bike map learn of the ride. It is destroyed once the
        // end button shows so it stops ticking during the rest of the test.
        ServiceController<TimerService> once = Robolectric.buildService(TimerService.class, RideTest.nextTimerService(main)).create().startCommand(0, 1);
        View endRide = main.findViewById(R.id.btn_end_ride);
        waitMoving(() -> endRide.getVisibility() == View.VISIBLE);
        once.destroy();
        endRide.performClick();
        Intent end = shadowOf(main).getNextStartedActivity();
        assertEquals(logId, end.getStringExtra(CamelBikeFragment.intentOrderNumber));
        CloseAccountByBluetoothActivity_ closing = Robolectric.buildActivity(CloseAccountByBluetoothActivity_.class, end).setup().get();
        assertEquals("1.00", ((TextView) closing.findViewById(R.id.tv_close_account_amount)).getText().toString());
        TextView button = closing.findViewById(R.id.bt_close_account);
        // The button stays disabled until the screen has found the lock, so clicking earlier would
        // do nothing.
        waitMoving(button::isEnabled);
        // the lock is still open: the ride goes on
        button.performClick();
        View lockOpen = closing.findViewById(R.id.dialog_close_account_failed);
        waitMoving(() -> lockOpen.getVisibility() == View.VISIBLE);
        // With the lock still open, the click shows the failure dialog and the server ride keeps
        // end at 0.
        assertEquals(0, ride.end);
        closing.findViewById(R.id.tv_known).performClick();

        // Once the lock is closed, the same button ends the ride and the screen finishes.
        lock.closeByHand();
        button.performClick();
        waitMoving(closing::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(closing).getResultCode());
        // Robolectric does not return results between activities on its own, so the closing
        // screen's RESULT_OK is handed to the bike map, which then opens the ride summary.
        shadowOf(main).receiveResult(end, Activity.RESULT_OK, null);
        Intent summary = shadowOf(main).getNextStartedActivity();
        assertEquals(RideFinishActivity_.class.getName(), summary.getComponent().getClassName());
        Activity finish = Robolectric.buildActivity(RideFinishActivity_.class, summary).setup().get();
        waitUntil(() -> "1.00".equals(((TextView) finish.findViewById(R.id.tv_ride_cost)).getText().toString()));
        assertTrue(ride.end > 0);
        // 10 minus the 1.00 fare gives 9.0, and the first wallet movement records the -1.0 charge.
        assertEquals(9.0, user.balance, 0.001);
        assertEquals(-1.0, user.movements.get(0).amount, 0.001);
        assertNull(cache.getAsString(Config.p2_LogId));
    }

    @Test
    public void jammedLockIsResetAndTheUnlockFailsLeavingNoRide() throws Exception {
        lock.jammed = true;
        assertEquals("开锁失败", unlock(BIKE).getText().toString());
        // The jammed lock must have received a frame starting 0x05, 0x0C.
        assertTrue(lock.received.stream().anyMatch(f -> f[0] == 0x05 && f[1] == 0x0C));
        assertFalse(lock.isOpen());
        assertNull(cache.getAsString(Config.p2_LogId));
        // After the failure nothing is left: no server ride, a bike marked closed and without a
        // rider, and no cached log id.
        assertNull(LockApi.riding(server.store, user.id));
        assertFalse(server.store.bikes.get(BIKE).lockOpen);
        assertNull(server.store.bikes.get(BIKE).rider);

        // A second bike unlocks normally, which shows the failed attempt left no ride behind to
        // block it.
        BikeLock other = new BikeLock("0755000004").inReach();
        assertEquals("开锁成功", unlock(other.bikeNo).getText().toString());
        waitUntil(() -> LockApi.riding(server.store, user.id) != null);
        assertEquals(other.bikeNo, LockApi.riding(server.store, user.id).bikeNo);
    }

    @Test
    public void aMacRequestThatFailsFallsBackToTheNetworkUnlock() throws Exception {
        // The MAC lookup fails, yet the unlock still succeeds, and the server then records the
        // rider on the bike.
        server.route("/home/Lock/getBicycleInfo.html", req -> { throw new IOException("network down"); });
        assertEquals("开锁成功", unlock(BIKE).getText().toString());
        assertEquals(user.id, server.store.bikes.get(BIKE).rider);
    }

    /** A Bluetooth stack that hands out no connection (adapter off); a caller that loops on it fails at the 1000th call. */
    @Implements(BluetoothDevice.class)
    public static class NoGatt extends ShadowBluetoothDevice {
        /**
         * Counts calls on this shadow instance, that is, one device.
         */
        int calls;

        @Implementation
        protected BluetoothGatt connectGatt(Context context, boolean auto, BluetoothGattCallback callback) {
            assertTrue(++calls < 1000);
            return null;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = NoGatt.class)
    public void aLockThatGetsNoConnectionFallsBackToTheNetworkUnlock() throws Exception {
        Intent scanned = new Intent(app, LockingActivity_.class).putExtra("url", BIKE);
        TextView msg = Robolectric.buildActivity(LockingActivity_.class, scanned).setup().get().findViewById(R.id.tv_msg);
        waitUntil(() -> {
            // Each poll moves the clock by 1 s, so with a 3 s retry interval several polls pass
            // between connection attempts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it tries every 3 s
            return "开锁成功".equals(msg.getText().toString());
        });
        assertEquals(user.id, server.store.bikes.get(BIKE).rider);
    }

    /** The end-of-ride screen of a Bluetooth ride on the bike, as the bike map opens it. */
    Intent endOfRide(String bikeNo) {
        // Puts the app in the state the bike map would be in during a Bluetooth ride with log id
        // "B1".
        CamelBikeFragment.isRiding = true;
        cache.put(Config.p2_LogId, "B1");
        // MAC and key come from BluetoothApi for the given bike, so a bike with no lock in reach
        // still gets a well-formed intent. The fare is fixed at 1.00.
        return new Intent(app, CloseAccountByBluetoothActivity_.class).putExtra(CamelBikeFragment.intentOrderNumber, "B1")
                .putExtra(CamelBikeFragment.intentMac, BluetoothApi.mac(bikeNo)).putExtra(CamelBikeFragment.intentBikeNumber, bikeNo)
                .putExtra(CamelBikeFragment.intentKey, BluetoothApi.key(bikeNo)).putExtra(CamelBikeFragment.intentAmount, "1.00");
    }

    @Test
    public void anEndOfRideThatFailsKeepsTheRide() throws Exception {
        // Only the order upload fails. The lock for BIKE, from setup, is closed, so the click gets
        // as far as ending the order.
        server.route("/home/Lock/upLogByClose.html", req -> { throw new IOException("network down"); });
        CloseAccountByBluetoothActivity_ closing = Robolectric.buildActivity(CloseAccountByBluetoothActivity_.class, endOfRide(BIKE)).setup().get();
        TextView button = closing.findViewById(R.id.bt_close_account);
        waitMoving(button::isEnabled);
        button.performClick(); // the lock is closed: the app ends the order, which fails
        // After the failed upload the button comes back on, the screen stays open and the cached
        // log id is kept, so the ride can be ended later.
        waitMoving(button::isEnabled);
        assertFalse(closing.isFinishing());
        assertEquals("B1", cache.getAsString(Config.p2_LogId));
    }

    @Test
    public void leavingTheEndOfRideStopsTheScan() throws Exception {
        ShadowBluetoothLeScanner scanner = Shadow.extract(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner());
        ActivityController<CloseAccountByBluetoothActivity_> closing = Robolectric.buildActivity(CloseAccountByBluetoothActivity_.class, endOfRide("0755000009")).setup();
        // No lock for 0755000009 is in reach, so the screen's scan keeps its callback registered.
        assertFalse(scanner.getScanCallbacks().isEmpty()); // that lock is out of reach
        // Taking the screen through pause, stop and destroy must unregister every scan callback.
        closing.pause().stop().destroy();
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }
}
