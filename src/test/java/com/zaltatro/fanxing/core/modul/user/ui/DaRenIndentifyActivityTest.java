package com.zaltatro.fanxing.core.modul.user.ui;

import static com.zaltatro.collegeshortvideo.Screens.started;
import static com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivityTest.tap;
import static com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivityTest;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.shortvideo.originalmusic.OriginalMusicScreensTest;
import com.zaltatro.fanxing.shortvideo.originalmusic.UploadOriginalMusicActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import server.StandIn;

/**
 * The talent application, as the profile editor opens it, on the server stand-in: the ID photo
 * goes up through the upload service, the submit waits for an original song's upload, and the
 * form goes to the server once the song is published.
 */
@RunWith(RobolectricTestRunner.class)
public class DaRenIndentifyActivityTest {

    @After
    public void signOut() {
        UserHelper.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void applicationGoesWithItsPhotoAndSong() throws Exception {
        new OriginalMusicScreensTest().phoneHoldsASong();
        UserSession.login(1001L, StandIn.get().store().signIn(1001L));
        UserSession.setUserId(1001L);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openMineHome(from, 1001L, "test");
        SVFragContainerActivity home = Robolectric.buildActivity(SVFragContainerActivity.class,
                started(SVFragContainerActivity.class)).setup().get();
        // the edit button shows once the page has its user
        waitUntil(() -> home.findViewById(R.id.ayk).isShown());
        tap(home.findViewById(R.id.ayk));
        UpdateUserInfoActivity editor = Robolectric.buildActivity(UpdateUserInfoActivity.class,
                started(UpdateUserInfoActivity.class)).setup().get();
        tap(editor.findViewById(R.id.apq));
        DaRenIndentifyActivity form = Robolectric.buildActivity(DaRenIndentifyActivity.class,
                started(DaRenIndentifyActivity.class)).setup().get();
        assertEquals("达人认证", form.getTopBar().getTitleTextView().getText().toString());
        View page = form.getWindow().getDecorView();

        ((EditText) form.findViewById(R.id.avy)).setText("林小夏");
        ((EditText) form.findViewById(R.id.avz)).setText("44010620010520002X");
        tap(ScreenText.waitFor(page, "下一步").get(0));
        assertEquals("请上传您的身份证正面照片", ShadowToast.getTextOfLatestToast());

        // the ID photo, the phone's picture picked and cropped, goes up to the upload service
        tap(ScreenText.waitFor(page, "上传身份证正面照片").get(0));
        PhotoListActivityTest.pickAndCrop(form);
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // without a song of one's own, the submit opens the original music upload first
        tap(ScreenText.waitFor(page, "下一步").get(0));
        assertNull(StandIn.get().store().find("identity_checks", "userid", 1001));
        UploadOriginalMusicActivity upload = Robolectric.buildActivity(UploadOriginalMusicActivity.class,
                started(UploadOriginalMusicActivity.class)).setup().get();
        OriginalMusicScreensTest.uploadSong(upload);
        waitUntil(form::isFinishing);
        assertEquals("申请达人成功，请耐心等待审核", ShadowToast.getTextOfLatestToast());

        JsonObject check = StandIn.get().store().find("identity_checks", "userid", 1001);
        assertEquals("talent", check.get("kind").getAsString());
        assertEquals("林小夏", check.get("true_name").getAsString());
        assertEquals("44010620010520002X", check.get("people_card").getAsString());
        assertEquals(StandIn.get().store().find("songs", "userid", 1001).get("audio_id").getAsString(),
                check.get("audio_id").getAsString());
        // the picked picture, cropped to the output square, not a blank placeholder
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(
                StandIn.get().store().uploaded(check.get("people_card_front_img").getAsString())));
        assertEquals(TakingUserImageUtil.defaultCropOptions(form).outputX, photo.getWidth());
        assertEquals(photo.getWidth(), photo.getHeight());
        // the phone's orange, as JPEG keeps it
        assertEquals(Color.ORANGE.getRGB() & 0xf0f0f0, photo.getRGB(photo.getWidth() / 2, photo.getHeight() / 2) & 0xf0f0f0);
    }
}
