package com.obroro.qfqbike;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.server.StandInServer;
import com.obroro.qfqbike.server.Store;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Each test gets a fresh server stand-in, which the app is pointed at. */
public abstract class StandInTestCase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // activities of earlier tests are never destroyed: drop their EventBus registrations
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the field set to null, EventBus.getDefault builds a new bus on its next call.
        bus.set(null, null);
        // Port 0 lets the system choose a free port. The app's base URL is set from it before any
        // screen is built.
        server = StandInServer.start(0);
        Config.BASE_URL = server.baseUrl();
    }

    @After
    public void stopServer() throws Exception {
        // no answer of this test may reach the next one
        okhttp3.Dispatcher calls = calls();
        calls.cancelAll();
        // a cancelled call still ends on its own thread and posts to the main looper: let that happen in this test
        long end = System.currentTimeMillis() + 5000;
        // The wait is capped at 5 s, so a call that never ends cannot hang the suite.
        while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The server is stopped last, after the cancelled calls have ended.
        server.stop();
    }

    /** The app's HTTP calls. */
    protected static okhttp3.Dispatcher calls() throws Exception {
        // The client is a static field of Http, so it is read without an instance.
        java.lang.reflect.Field client = com.obroro.qfqbike.http.Http.class.getDeclaredField("client");
        client.setAccessible(true);
        return ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
    }

    /** Runs the main looper until the condition holds (answers come from the server on other threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Waits at most 10 s. Each round idles the main looper, then sleeps 20 ms so the server's
        // threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in 10 s");
    }

    /** A user logged in on the server, with the login data in the app's main store. */
    protected Store.User loggedIn(String phone) {
        Store.User user = server.store.userByPhone(phone);
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // The token is issued by this test's own server, so the app's requests carry one that it
        // knows.
        cache.putMain("access_token", server.store.login(user));
        cache.putMain("user_id", user.id);
        return user;
    }
}
