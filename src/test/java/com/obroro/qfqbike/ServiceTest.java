/*
 * Drives the customer-service screens end to end under Robolectric against the server that the
 * base class starts for each test: the service hub, the fault report, the illegal-parking report,
 * the unlock problem and the help pages. Where a screen needs an account, a test first logs a user
 * in on the server with loggedIn. It then builds the activity and acts through view clicks and
 * faked activity results from the image picker and the scanner. Answers arrive on other threads,
 * so any check that depends on them goes through waitUntil, which idles the main looper between
 * polls. Reports that reach the server are read back from server.store.
 */
package com.obroro.qfqbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.qfqbike.controller.callcenter.AllQuestionActivity_;
import com.obroro.qfqbike.controller.callcenter.BugSubmitActivity_;
import com.obroro.qfqbike.controller.callcenter.IllegallyParkActivity_;
import com.obroro.qfqbike.controller.callcenter.UnlockingActivity_;
import com.obroro.qfqbike.controller.callcenter.UserServiceActivity_;
import com.obroro.qfqbike.controller.my.HandbookActivity_;
import com.obroro.qfqbike.controller.my.UserGuideActivity_;
import com.obroro.qfqbike.controller.zxing.scan.MipcaCaptureActivity;
import com.obroro.qfqbike.server.ServiceApi;
import com.obroro.qfqbike.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends StandInTestCase {

    @Test
    public void hubShowsLastRideAndOpensFaultReport() throws Exception {
        Store.User user = loggedIn("13800138001");
        // The ride is stored in seconds since the epoch: it starts at 1700000000 and ends 900
        // seconds (fifteen minutes) later. Only the bike number and these two times are checked
        // below.
        server.store.addRide(user, new Store.Ride("10000001", 1700000000L, 1700000900L, 1, 1800, 1, 2000));

        final UserServiceActivity_ activity = Robolectric.buildActivity(UserServiceActivity_.class).setup().get();
        // The hub fetches the last ride from the server, so its card becomes visible only once
        // that answer has been handled on the main looper.
        waitUntil(() -> activity.findViewById(R.id.layout_last_ride).getVisibility() == View.VISIBLE);
        // The expected times are formatted here with the same pattern and the JVM's default zone,
        // so the checks hold in any zone. The shown times are the stored seconds times 1000:
        // 1700000000 s becomes new Date(1700000000000L).
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals("10000001", text(activity, R.id.tv_bikeno));
        assertEquals(sdf.format(new Date(1700000000000L)), text(activity, R.id.tv_starttime));
        assertEquals(sdf.format(new Date(1700000900000L)), text(activity, R.id.tv_endtime));

        // Asking for help with the last ride opens the fault report with that ride's bike number
        // already filled in, so no scan is needed.
        activity.findViewById(R.id.tv_need_help).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(BugSubmitActivity_.class.getName(), report.getComponent().getClassName());
        assertEquals("10000001", report.getStringExtra("bike_number"));

        activity.findViewById(R.id.layout_riding).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserGuideActivity_.class.getName(), help.getComponent().getClassName());
        assertEquals("骑行问题", help.getStringExtra("title"));

        // Calling goes through a confirmation dialog. The click alone starts nothing; only the
        // dialog's confirm button fires ACTION_DIAL, which opens the dialer with the number rather
        // than calling it.
        activity.findViewById(R.id.layout_phone).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0000-00000000", dial.getDataString());
    }

    /**
     * Native graphics make Robolectric decode real bitmaps, which the last check needs in order to
     * compare the thumbnail's size with the served image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void faultReportWithTypeAndPhotoReachesServer() throws Exception {
        Store.User user = loggedIn("13800138002");
        // Storage read access is granted up front, so the image slot's click leads straight to the
        // picker that is checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // These position extras are what the report sends as lat and lng, as the final assertion
        // on the stored report shows.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BugSubmitActivity_.class)
                .putExtra("bike_number", "10000002").putExtra("latitude", 22.54).putExtra("longitude", 114.05);
        final BugSubmitActivity_ activity = Robolectric.buildActivity(BugSubmitActivity_.class, start).setup().get();
        assertEquals("10000002", text(activity, R.id.tv_bikeno));
        final RecyclerView check = activity.findViewById(R.id.rv_check);
        // The fault types come from the server, so the third row exists only once that list is
        // bound and laid out.
        waitUntil(() -> check.findViewHolderForAdapterPosition(2) != null);
        View brake = check.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("刹车失灵", ((TextView) brake.findViewById(R.id.tv_bug)).getText().toString());
        // Choosing this row is what makes the report valid; the row's fault reaches the server as
        // "3".
        brake.performClick();

        // a photo from the image selector (Robolectric's MediaStore gives its bitmap), uploaded, then shown from the URL the server answers
        final RecyclerView images = activity.findViewById(R.id.rv_img);
        // The first slot of the image list starts the multi-image selector. Its result is then
        // faked with one path under select_result.
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList("/sdcard/DCIM/bike.jpg"))));
        // The upload runs as soon as the selection comes back, and this toast marks the server's
        // answer.
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.et_note)).setText("刹车没反应");
        // The counter shows typed characters against a limit of 140: the five characters of the
        // note give "(5/140)".
        assertEquals("(5/140)", text(activity, R.id.tv_text_count));
        activity.findViewById(R.id.btn_commit).performClick();
        // The screen finishes only after the server has answered the commit, so finishing shows
        // that the report is stored.
        waitUntil(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        ServiceApi.Report sent = server.store.reports.get(0);
        // Type "1" marks a fault report; the parking report below sends "2". The bike number and
        // the position come from the start intent, not from the user.
        assertEquals(Arrays.asList(user.id, "1", "10000002", Arrays.asList("3"), "刹车没反应", 22.54, 114.05),
                Arrays.asList(sent.userId, sent.type, sent.bikeNo, sent.faults, sent.note, sent.lat, sent.lng));
        assertEquals(1, sent.images.size());
        // The served image is decoded from the URL the server returned, to learn the size the
        // thumbnail must end up with.
        final BufferedImage served = ImageIO.read(new URL(sent.images.get(0)));
        // The thumbnail loads asynchronously, so the wait polls until the ImageView holds a bitmap
        // of exactly the served width and height.
        waitUntil(() -> {
            Drawable thumb = ((ImageView) images.getChildAt(0).findViewById(R.id.iv_choose)).getDrawable();
            return thumb instanceof BitmapDrawable && ((BitmapDrawable) thumb).getBitmap().getWidth() == served.getWidth()
                    && ((BitmapDrawable) thumb).getBitmap().getHeight() == served.getHeight();
        });
    }

    @Test
    public void faultReportWithoutTypeIsNotSent() throws Exception {
        loggedIn("13800138003");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BugSubmitActivity_.class).putExtra("bike_number", "10000003");
        final BugSubmitActivity_ activity = Robolectric.buildActivity(BugSubmitActivity_.class, start).setup().get();
        final RecyclerView check = activity.findViewById(R.id.rv_check);
        // Waiting for the adapter means the fault list has loaded. The refusal below therefore
        // comes from no row being chosen, not from an empty list.
        waitUntil(() -> check.getAdapter() != null);
        activity.findViewById(R.id.btn_commit).performClick();
        // The check runs before any request: the toast is there at once, nothing reached the
        // store, and the screen stays open.
        assertEquals("请选择故障原因", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.reports.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void parkingReportReachesServerWithPosition() throws Exception {
        Store.User user = loggedIn("13800138004");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IllegallyParkActivity_.class)
                .putExtra("latitude", 22.55).putExtra("longitude", 114.06);
        final IllegallyParkActivity_ activity = Robolectric.buildActivity(IllegallyParkActivity_.class, start).setup().get();
        assertEquals("违停举报", text(activity, R.id.tv_title));
        // Tapping the bike-number row starts the scanner. Its result is faked with a scanned URL,
        // and the screen keeps only the value of that URL's deviceid parameter.
        activity.findViewById(R.id.layout_bike_no).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(MipcaCaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("bikeNo", "https://qfq.example/app?&deviceid=10000004"));
        assertEquals("10000004", text(activity, R.id.tv_bikeno));
        ((EditText) activity.findViewById(R.id.et_note)).setText("停在盲道上");
        activity.findViewById(R.id.btn_commit_park).performClick();
        waitUntil(activity::isFinishing);
        ServiceApi.Report sent = server.store.reports.get(0);
        // A parking report goes out as type "2" with empty fault and image lists. Its position
        // comes from the start intent extras.
        assertEquals(Arrays.asList(user.id, "2", "10000004", Arrays.asList(), Arrays.asList(), "停在盲道上", 22.55, 114.06),
                Arrays.asList(sent.userId, sent.type, sent.bikeNo, sent.faults, sent.images, sent.note, sent.lat, sent.lng));
    }

    @Test
    public void unlockProblemTakesScannedBikeNumber() throws Exception {
        loggedIn("13800138005");
        UnlockingActivity_ activity = Robolectric.buildActivity(UnlockingActivity_.class).setup().get();
        activity.findViewById(R.id.layout_bike_no).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(MipcaCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Here the scan result is a plain number, which the screen shows unchanged.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("bikeNo", "10000005"));
        assertEquals("10000005", text(activity, R.id.tv_bikeno));
        ((EditText) activity.findViewById(R.id.et_note)).setText("扫码后锁没开");
        // The six characters of this note give "(6/140)".
        assertEquals("(6/140)", text(activity, R.id.tv_text_count));
    }

    @Test
    public void helpRowOpensHandbookAndAllQuestions() {
        // No user is logged in, and no step waits for the server: the help pages open without an
        // account.
        UserServiceActivity_ service = Robolectric.buildActivity(UserServiceActivity_.class).setup().get();
        service.findViewById(R.id.layout_help).performClick();
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(HandbookActivity_.class.getName(), open.getComponent().getClassName());
        HandbookActivity_ handbook = Robolectric.buildActivity(HandbookActivity_.class, open).setup().get();
        handbook.findViewById(R.id.layout_allquestion).performClick();
        Intent next = shadowOf(handbook).getNextStartedActivity();
        assertEquals(AllQuestionActivity_.class.getName(), next.getComponent().getClassName());
        AllQuestionActivity_ questions = Robolectric.buildActivity(AllQuestionActivity_.class, next).setup().get();
        // This row answers with a toast of its topic instead of opening a page.
        questions.findViewById(R.id.layout_bike_return).performClick();
        assertEquals("还车相关", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the shown text of a TextView by id. An id that is missing, or that belongs to a view
     * of another type, fails the test with an exception.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
