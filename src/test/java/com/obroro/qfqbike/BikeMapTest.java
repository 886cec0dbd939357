/*
 * Tests the main bike map under Robolectric: markers for bikes near a simulated GPS position, a
 * refresh that updates a marker's gift icon and power, two BikeManager refresh methods called
 * directly, tapping, reserving and cancelling a bike, restoring a server-held reservation through
 * its countdown, and the login redirect when nobody is logged in. Positions come through
 * Robolectric's LocationManager shadow, one per simulated second, and private state such as
 * bikeManager and isRefresh is read with ReflectionHelpers.
 */
package com.obroro.qfqbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.obroro.qfqbike.controller.login.LoginActivity_;
import com.obroro.qfqbike.controller.main.CamelBikeFragment;
import com.obroro.qfqbike.controller.main.MainActivity_;
import com.obroro.qfqbike.controller.map.BikeManager;
import com.obroro.qfqbike.model.Bike;
import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.server.MapApi;
import com.obroro.qfqbike.server.Store;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BikeMapTest extends StandInTestCase {
    /** the start gives this GPS fix (Civic Centre, Shenzhen) */
    static final double LAT = 22.5431, LNG = 114.0579;

    /** Screens of other tests stay registered on the app's EventBus (a static): each test gets a fresh one. */
    @Before
    @After
    public void freshEventBus() {
        // EventBus.getDefault() builds a new bus when this static field is null, so clearing it
        // before and after each test isolates the test on both sides.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * Returns the first CamelBikeFragment attached to the activity, and fails the test if the map
     * fragment is missing.
     */
    static CamelBikeFragment bikeMap(MainActivity_ activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CamelBikeFragment) {
                return (CamelBikeFragment) f;
            }
        }
        throw new AssertionError("no bike map");
    }

    static List<Marker> markers(MainActivity_ activity) {
        BikeManager manager = ReflectionHelpers.getField(bikeMap(activity), "bikeManager");
        return manager.getMarkers();
    }

    /** GPS fixes, one a second of the clock, as the device gives them, until the condition holds. */
    static void giveFixesUntil(Callable<Boolean> condition) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Location permissions are granted first so the app's location requests are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // At most 80 rounds, that is 80 simulated seconds, before the test fails.
        for (int i = 0; i < 80; i++) {
            // Advances the simulated clock a second, so each position's elapsed-realtime stamp is
            // one second after the last.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(LAT);
            fix.setLongitude(LNG);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            // The real-time pause gives work on other threads time to post its results before the
            // looper runs them.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("no GPS fix reached the map");
    }

    static List<String> titles(List<Marker> markers) {
        List<String> list = new ArrayList<>();
        for (Marker m : markers) {
            list.add(m.getTitle());
        }
        // Sorted so the comparison does not depend on marker order.
        Collections.sort(list);
        return list;
    }

    @Test
    public void showsTheBikesNearTheFix() throws Exception {
        loggedIn("13800138001");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        giveFixesUntil(() -> !markers(activity).isEmpty());
        List<String> near = new ArrayList<>();
        for (MapApi.Bike bike : server.store.bikes.values()) {
            if (bike.bikeNo.startsWith("07550000") && !bike.lockOpen) {
                near.add(bike.bikeNo);
            }
        }
        assertEquals(near, titles(markers(activity)));
    }

    @Test
    public void aRefreshShowsABikesNewGiftAndPower() throws Exception {
        loggedIn("13800138004");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        giveFixesUntil(() -> !markers(activity).isEmpty());
        Marker marker = markers(activity).get(0);
        MapApi.Bike bike = server.store.bikes.get(marker.getTitle());
        // Flips the gift flag and sets power 12 in the store, so the refresh must change both the
        // icon and the snippet of the same Marker object.
        bike.gift = !bike.gift;
        bike.power = "12";
        activity.findViewById(R.id.iv_refresh).performClick();
        // isRefresh returning to false marks the end of the refresh.
        waitUntil(() -> !(Boolean) ReflectionHelpers.getField(bikeMap(activity), "isRefresh"));
        assertEquals("12", marker.getSnippet());
        BikeManager manager = ReflectionHelpers.getField(bikeMap(activity), "bikeManager");
        // The marker's first icon must be the manager's giftBikeIcon or bikeIcon, whichever
        // matches the new gift flag.
        assertEquals(ReflectionHelpers.getField(manager, bike.gift ? "giftBikeIcon" : "bikeIcon"), marker.getIcons().get(0));
    }

    /** BikeManager's list refresh, which no screen uses yet */
    @Test
    public void aListRefreshShowsTheNewBikesPower() {
        BikeManager manager = ReflectionHelpers.getField(bikeMap(Robolectric.buildActivity(MainActivity_.class).setup().get()), "bikeManager");
        LatLng at = new LatLng(LAT, LNG);
        // The second addBike call replaces the first list, so the marker at index 0 carries the
        // second bike's power, 76, as its snippet.
        manager.addBike(new ArrayList<>(Collections.singletonList(new Bike("0755000001", at, false, new ArrayList<>(), "90"))));
        manager.addBike(new ArrayList<>(Collections.singletonList(new Bike("0755000002", at, true, new ArrayList<>(), "76"))));
        assertEquals("76", manager.getMarkers().get(0).getSnippet());
    }

    /** BikeManager's marker options refresh, which no screen uses yet */
    @Test
    public void markerOptionsLeftOutOfARefreshLeaveTheMap() {
        BikeManager manager = ReflectionHelpers.getField(bikeMap(Robolectric.buildActivity(MainActivity_.class).setup().get()), "bikeManager");
        LatLng at = new LatLng(LAT, LNG);
        ArrayList<MarkerOptions> options = new ArrayList<>();
        options.add(new MarkerOptions().title("0755000001").position(at));
        options.add(new MarkerOptions().title("0755000002").position(at));
        // Two options give two markers; a second call with only the first option must remove the
        // marker made for the other.
        manager.addBikeOptiption(options);
        Marker dropped = manager.getMarkers().get(1);
        manager.addBikeOptiption(new ArrayList<>(options.subList(0, 1)));
        assertTrue(dropped.isRemoved());
    }

    @Test
    public void tapsABikeForItsPriceThenReservesAndCancels() throws Exception {
        Store.User user = loggedIn("13800138002");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        giveFixesUntil(() -> !markers(activity).isEmpty());
        CamelBikeFragment map = bikeMap(activity);
        Marker bike = markers(activity).get(0);
        // Calls the map's marker listener directly, as a tap on the marker would.
        map.onMarkerClick(bike);
        TextView price = activity.findViewById(R.id.tv_price);
        waitUntil(() -> activity.findViewById(R.id.layout_bike_info).getVisibility() == View.VISIBLE);
        assertEquals("单车编号：" + bike.getTitle(), ((TextView) activity.findViewById(R.id.tv_bike_no)).getText().toString());
        assertEquals("1.00元/30分钟", price.getText().toString());

        activity.findViewById(R.id.btn_reserve).performClick();
        waitUntil(() -> activity.findViewById(R.id.layout_book).getVisibility() == View.VISIBLE);
        // The server now holds a reservation for this user on the tapped bike.
        assertEquals(bike.getTitle(), server.store.reservations.get(user.id).bikeNo);
        assertEquals("单车编号：" + bike.getTitle(), ((TextView) activity.findViewById(R.id.tv_book_bike_no)).getText().toString());
        // The reservation counts down from 15 minutes, so depending on elapsed seconds the text
        // reads 15:xx or 14:xx.
        assertTrue(((TextView) activity.findViewById(R.id.tv_book_time)).getText().toString().matches("保留时间还剩 1[45]:\\d\\d"));

        // A second bike cannot be reserved while one is held: a toast asks to cancel first, and
        // the store keeps the first reservation.
        map.onMarkerClick(markers(activity).get(1));
        waitUntil(() -> activity.findViewById(R.id.layout_bike_info).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_reserve).performClick();
        waitUntil(() -> "您已预约了一辆单车，请先取消预约".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(bike.getTitle(), server.store.reservations.get(user.id).bikeNo);

        activity.findViewById(R.id.btn_cancel_book).performClick();
        waitUntil(() -> activity.findViewById(R.id.layout_book).getVisibility() == View.GONE);
        assertTrue(server.store.reservations.isEmpty());
        // Cancelling also clears the cached book_flag, so getAsObject reads null.
        assertNull(ACache.get(activity).getAsObject("book_flag"));
    }

    @Test
    public void restoresTheReservationUntilItRunsOut() throws Exception {
        Store.User user = loggedIn("13800138003");
        MainActivity_ first = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The first map finishes its reservation check with nothing to restore before the server
        // is given a reservation.
        waitUntil(() -> first.findViewById(R.id.layout_book).getVisibility() == View.GONE);
        first.finish();
        // a reservation the server holds, 4 s from its end, when the map is opened again
        server.store.reservations.put(user.id, new MapApi.Reservation(user.id, "0755000003", System.currentTimeMillis() / 1000 + 4));
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.layout_book).getVisibility() == View.VISIBLE);
        assertEquals("单车编号：0755000003", ((TextView) activity.findViewById(R.id.tv_book_bike_no)).getText().toString());
        // With 4 s left, the countdown reads 00:01 to 00:04 depending on the time spent since the
        // reservation was stored.
        assertTrue(((TextView) activity.findViewById(R.id.tv_book_time)).getText().toString().matches("保留时间还剩 00:0[1-4]"));

        // the countdown ticks each second of the clock and ends with the reservation
        for (int i = 0; i < 50 && activity.findViewById(R.id.layout_book).getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.layout_book).getVisibility());
        // Running out hides the panel, shows a timeout toast and clears book_flag.
        assertEquals("预约已超时", ShadowToast.getTextOfLatestToast());
        assertNull(ACache.get(activity).getAsObject("book_flag"));
    }

    @Test
    public void withoutLoginTheMapLeadsToLogin() throws Exception {
        // With nobody logged in, refresh on the map starts LoginActivity_ instead.
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        activity.findViewById(R.id.iv_refresh).performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
