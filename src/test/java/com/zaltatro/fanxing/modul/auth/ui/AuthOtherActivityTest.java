package com.zaltatro.fanxing.modul.auth.ui;

import static com.zaltatro.collegeshortvideo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.widget.FXInputEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * Real-name verification with document photos (opened with the name and phone it reads) on the
 * server stand-in, whose sent form opens the report-sent page, and the failure page whose button
 * closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthOtherActivityTest {

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void realNameFormAndPicturesGoToTheServer() throws Exception {
        UserSession.login(1001L, StandIn.get().store().signIn(1001L));
        UserSession.setUserId(1001L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthOtherActivity.class)
                .putExtra("realName", "林小夏").putExtra("phoneNum", 13800000001L);
        AuthOtherActivity page = Robolectric.buildActivity(AuthOtherActivity.class, intent).setup().get();
        TextView type = (TextView) page.findViewById(R.id.wg);
        // the kinds of identity come from the server; the first, 身份证, takes three pictures
        waitUntil(() -> "身份证".equals(type.getText().toString()));
        assertTrue(page.findViewById(R.id.wc).isShown());
        ((FXInputEditText) page.findViewById(R.id.wi)).setText("11010519491231002X");

        // the pictures, as the cropper hands them back (the page's picture slots start no picker),
        // go up to the server one by one
        for (int slot : new int[]{0, 1, 16}) {
            Intent cropped = new Intent("inline-data").putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
            shadowOf(page).callOnActivityResult(slot, 17, cropped);
            int uploaded = slot;
            waitUntil(() -> page.findViewById(uploaded == 0 ? R.id.wa : uploaded == 1 ? R.id.wb : R.id.wc) != null
                    && ((ImageView) page.findViewById(uploaded == 0 ? R.id.wa : uploaded == 1 ? R.id.wb : R.id.wc)).getDrawable() != null);
        }
        assertTrue(page.findViewById(R.id.wm).isEnabled());
        page.findViewById(R.id.wm).performClick();

        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(AuthReportSuccessActivity.class.getName(), report.getComponent().getClassName());
        AuthReportSuccessActivity sent = Robolectric.buildActivity(AuthReportSuccessActivity.class, report).setup().get();
        assertFalse(sent.isFinishing());
        JsonObject check = StandIn.get().store().find("identity_checks", "userid", 1001);
        assertEquals("林小夏", check.get("realName").getAsString());
        String front = check.get("frontPhoto").getAsString();
        assertNotNull(StandIn.get().store().uploaded(front.substring(front.lastIndexOf('/') + 1)));
    }

    @Test
    public void failPageButtonCloses() {
        AuthReportFailActivity page = Robolectric.buildActivity(AuthReportFailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthReportFailActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("认证结果", page.getTopBar().getTitleTextView().getText().toString());
        View button = page.findViewById(R.id.wm);
        assertTrue(button.isShown());
        button.performClick();
        assertTrue(page.isFinishing());
    }
}
