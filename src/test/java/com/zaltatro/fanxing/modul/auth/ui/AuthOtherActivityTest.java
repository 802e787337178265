package com.zaltatro.fanxing.modul.auth.ui;

import static com.zaltatro.collegeshortvideo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivityTest;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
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

        // the pictures, the phone's picked and cropped, go up to the server one by one; the page's
        // picture slots start no picker (their listeners are empty), so the app's picker is started
        // for each slot's request with the crop that the page's result code (17) asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoListActivityTest.phonePicture(400, 300);
        for (int slot : new int[]{0, 1, 16}) {
            page.startActivityForResult(PhotoSelectActivity.createIntent(page, false, TakingUserImageUtil.defaultCropOptions(page)), slot);
            PhotoListActivityTest.pickAndCrop(page);
            int uploaded = slot;
            waitUntil(() -> page.findViewById(uploaded == 0 ? R.id.wa : uploaded == 1 ? R.id.wb : R.id.wc) != null
                    && ((ImageView) page.findViewById(uploaded == 0 ? R.id.wa : uploaded == 1 ? R.id.wb : R.id.wc)).getDrawable() != null);
        }
        assertTrue(page.findViewById(R.id.wm).isEnabled());
        page.findViewById(R.id.wm).performClick();

        AuthReportSuccessActivity sent = Robolectric.buildActivity(AuthReportSuccessActivity.class,
                Screens.started(AuthReportSuccessActivity.class)).setup().get();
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
