package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.Moment;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.publish.task.MomentUploadTask;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.LocalApi;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A moment with pictures published on the own profile (it posts a MomentPictureChangedEvent) makes the profile's album load again. */
@RunWith(RobolectricTestRunner.class)
public class MomentPicturesAlbumTest {

    @After
    public void logout() {
        UserSession.clear();
    }

    @Test
    public void publishedPictureMomentReloadsAlbum() throws Exception {
        UserSession.login(1001L, "token");
        UserSession.setUserId(2002L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openMineHome(host, 1001L, "test");
        Intent intent = shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        LocalApi api = new LocalApi(Collections.<String, String>emptyMap());
        Map<String, String> paths = new HashMap<String, String>();
        paths.put("shortvideo.photo.album", "/photo/album");
        api.pointConfig(paths);

        // as the publish page hands its task to the profile (WishPublishView), then the upload ends well
        Moment moment = new Moment(true);
        moment.type = 1;
        moment.images.add(new ImageEntry("/sdcard/a.jpg", true));
        MomentUploadTask task = new MomentUploadTask();
        task.prepare(moment);
        EventBus.getDefault().post(new UserEvent(16, task));
        shadowOf(Looper.getMainLooper()).idle();
        task.setStatus(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int i = 0; i < 100 && api.forms.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        api.close();

        // the album asked the server again (only the album is pointed here)
        assertFalse(api.forms.isEmpty());
    }
}
