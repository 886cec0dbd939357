/*
 * Checks where a launcher start leads. On the very first start the splash hands over to the guide;
 * on later starts it goes straight to the main screen. The main screen's user button opens the
 * personal center. afterSplash builds the welcome activity from the package's launch intent, runs
 * the main looper three seconds ahead so the splash's delayed hand-over fires, then reads the
 * intent that was started. The first test calls it twice, so the second start must see what the
 * guide left in the app's storage.
 */
package com.obroro.qfqbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obroro.qfqbike.controller.GuideActivity;
import com.obroro.qfqbike.controller.WelcomeActivity;
import com.obroro.qfqbike.controller.main.MainActivity_;
import com.obroro.qfqbike.controller.my.MyCenterActivity_;
import com.obroro.qfqbike.pref.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandInTestCase {

    /** Launches the app as the launcher does and returns the screen that follows the splash. */
    private Intent afterSplash() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obroro.qfqbike");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // idleFor moves Robolectric's clock forward, so the splash delay passes without the test
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuideThenMainLaterStartsGoStraightToMain() throws Exception {
        Intent next = afterSplash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.btn_start).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());

        final Activity mainActivity = Robolectric.buildActivity(MainActivity_.class, main).setup().get();
        // The advert image becomes visible only after the main screen has its answer. Once it
        // shows, the showpic entry must still be absent from the main store.
        waitUntil(() -> mainActivity.findViewById(R.id.iv_adv).getVisibility() == View.VISIBLE);
        assertNull(ACache.get(mainActivity).getMain("showpic"));

        assertEquals(MainActivity_.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void userButtonOpensMyCenter() {
        // No login and no waiting: the personal center is started at once from the click.
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.iv_user).performClick();
        assertEquals(MyCenterActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
