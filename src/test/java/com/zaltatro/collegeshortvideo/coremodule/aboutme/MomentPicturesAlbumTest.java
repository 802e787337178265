package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.Moment;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.publish.task.MomentUploadTask;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/**
 * A moment with pictures published on the own profile (its task ends well and the profile posts a
 * MomentPictureChangedEvent) makes the profile's album load again: the album then holds its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentPicturesAlbumTest {

    @After
    public void logout() {
        UserSession.clear();
    }

    @Test
    public void publishedPictureMomentReloadsAlbum() throws Exception {
        UserSession.login(1001L, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openMineHome(host, 1001L, "test");
        Intent intent = shadowOf(host).getNextStartedActivity();
        SVFragContainerActivity profile = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        ScreenText.settle();
        RecyclerView album = albumOf(profile);
        // the owner's album: the add button alone
        assertEquals(1, album.getAdapter().getItemCount());

        // as the publish page hands its task to the profile (WishPublishView); the stand-in keeps the
        // moment, then the upload ends well
        JsonObject daily = StandIn.get().store().find("dailies", "daily_id", "d1").deepCopy();
        daily.addProperty("id", 3);
        daily.addProperty("daily_id", "d3");
        daily.addProperty("userid", 1001);
        StandIn.get().store().list("dailies").add(daily);
        Moment moment = new Moment(true);
        moment.type = 1;
        moment.images.add(new ImageEntry("/sdcard/a.jpg", true));
        MomentUploadTask task = new MomentUploadTask();
        task.prepare(moment);
        EventBus.getDefault().post(new UserEvent(16, task));
        ScreenText.settle();
        task.setStatus(1);
        for (int i = 0; i < 100 && album.getAdapter().getItemCount() < 2; i++) {
            ScreenText.settle();
        }
        assertEquals(2, album.getAdapter().getItemCount());
    }

    private static RecyclerView albumOf(Activity profile) {
        RecyclerView album = albumIn(((SVFragContainerActivity) profile).getSupportFragmentManager().getFragments());
        if (album == null) {
            throw new AssertionError("no album on the profile");
        }
        return album;
    }

    private static RecyclerView albumIn(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            RecyclerView album = fragment instanceof SVMinePhotoAlbumFragment ? (RecyclerView) fragment.getView().findViewById(R.id.ac)
                    : albumIn(fragment.getChildFragmentManager().getFragments());
            if (album != null) {
                return album;
            }
        }
        return null;
    }
}
