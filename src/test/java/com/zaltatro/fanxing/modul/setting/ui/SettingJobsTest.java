/*
 * Runs three settings jobs against StandIn's store: clearing a cache file, sending feedback, and
 * sending a video report. Each test builds its activity from the intent the app started and works
 * the views. It then waits with waitFor, which idles the main looper and sleeps so the app's
 * network threads can answer, before checking the toast and what the store kept. A @Before step
 * moves the clock forward so the click guards let each test's clicks through.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandIn;

/**
 * The settings' jobs against the server stand-in: the cache is measured and cleared, feedback and a
 * video report are sent and kept by the stand-in (an empty one is refused before it is sent).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * Counts the tests run so far, so each advance is longer than the last: 31 days before the
     * first test, 32 before the second.
     */
    private static int sessions;

    /** The click guards keep their times across tests: the clock moves past every earlier test's. */
    @Before
    public void clockMovesOn() {
        ShadowSystemClock.advanceBy(Duration.ofDays(30 + ++sessions));
    }

    /** Runs the main looper until the condition holds, the app's network threads a moment each turn. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 turns, each idling 500 ms of looper time and sleeping 20 ms of real
        // time. A wait therefore stops after about 4 s of real sleeping and then fails on the
        // assert below.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends Activity> T open(Class<T> page, Intent intent) {
        // Checks that the intent names the expected class before building, so a wrong route fails
        // here with a clear message.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "cover.jpg"));
        // Writes 4096 bytes into the cache dir, so the measured size cannot already be 0B before
        // the clear.
        out.write(new byte[4096]);
        out.close();
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class,
                new Intent(app, SettingMainActivity.class).putExtra("extra_jump_main", true)).setup().get();
        TextView size = settings.findViewById(R.id.a7u);
        waitFor(() -> size.getText().length() > 0);
        assertNotEquals("0B", size.getText().toString());

        settings.findViewById(R.id.a7t).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the dialog that the clear button opened by pressing its positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> "0B".equals(size.getText().toString()));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class,
                new Intent(app, SettingMainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settings.findViewById(R.id.a7x).performClick();
        DKFeedBackActivity page = open(DKFeedBackActivity.class, shadowOf(settings).getNextStartedActivity());
        // The list is read before anything is sent and is asserted afterwards to hold exactly one
        // entry.
        JsonArray kept = StandIn.get().store().list("feedbacks");

        // The form is submitted empty first, and the toast must be string j0; the later one-entry
        // check shows nothing was kept for this attempt.
        page.findViewById(R.id.ts).performClick();
        assertEquals(app.getString(R.string.j0), ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.tj)).setText("视频加载有点慢");
        ((EditText) page.findViewById(R.id.tq)).setText("13800000009");
        page.findViewById(R.id.ts).performClick();
        // The page finishing marks the send as done; only after that are the toast and the store
        // read.
        waitFor(page::isFinishing);
        assertEquals("发送反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, kept.size());
        JsonObject feedback = kept.get(0).getAsJsonObject();
        assertEquals("视频加载有点慢", feedback.get("content").getAsString());
        assertEquals("13800000009", feedback.get("contact").getAsString());
    }

    @Test
    public void aVideoReportIsSent() throws Exception {
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        // as the share sheet's report entry opens it
        AppNavigator.openUserReport(player, "501", -1);
        DKUserReportActivity page = open(DKUserReportActivity.class, shadowOf(player).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewById(R.id.tj)).setText("盗用了我的视频");
        RecyclerView types = page.findViewById(R.id.v7);
        // Measures and lays out the list by hand at 1080 by 600, so its rows exist as children
        // before one is clicked.
        types.measure(0, 0);
        types.layout(0, 0, 1080, 600);
        // Picks the fifth row (index 4), which the store later records as type "5".
        types.getChildAt(4).performClick();
        // 提交 lies in the window, below the page's fields
        assertTrue(Screens.inView(page.findViewById(R.id.ts)));
        // Taps the button rather than calling performClick, which is why the assert above first
        // checks that the button lies within the window.
        ScreenText.tap(page.findViewById(R.id.ts));
        waitFor(page::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        JsonObject report = StandIn.get().store().find("reports", "video_id", "501");
        assertEquals("盗用了我的视频", report.get("content").getAsString());
        assertEquals("5", report.get("type").getAsString());
    }
}
