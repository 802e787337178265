package com.zaltatro.fanxing.core.modul.photo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.zaltatro.collegeshortvideo.R;

import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/**
 * A user's photo list as AppNavigator.openPhotoList opens it, a photo full screen and its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoListActivityTest {

    @Test
    public void photoListOpensForAUser() {
        Application app = RuntimeEnvironment.getApplication();
        AppNavigator.openPhotoList(app, 1001L);
        Intent intent = shadowOf(app).getNextStartedActivity();
        PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(list.isFinishing());

        // A photo of the list opens full screen, as the photo grid does.
        PhotoInfo photo = new PhotoInfo();
        photo.photoId = 7;
        photo.url = "https://img.app.example/7.jpg";
        photo.urlThumb = photo.url;
        photo.discussCount = 2;
        PhotoFullScreenActivity.start(list, 1001L, 0, Collections.singletonList(photo));
        Intent full = shadowOf(list).getNextStartedActivity();
        PhotoFullScreenActivity viewer = Robolectric.buildActivity(PhotoFullScreenActivity.class, full).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(viewer.isFinishing());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.a5x)).getAdapter().getCount());

        // Its comment button opens the photo's comments.
        viewer.findViewById(R.id.a5z).performClick();
        Intent comments = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PhotoCommentListActivity.class.getName(), comments.getComponent().getClassName());
        PhotoCommentListActivity commentPage = Robolectric.buildActivity(PhotoCommentListActivity.class, comments).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(commentPage.isFinishing());
    }
}
