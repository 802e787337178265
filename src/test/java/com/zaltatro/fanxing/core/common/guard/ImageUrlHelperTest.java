/*
 * Checks how ImageUrlHelper rewrites image addresses to a requested size, judged by the path
 * alone. adaptCoverUrl and adaptLogoUrl replace an existing _WxH size in fxroomcover, fxuserlogo
 * and bss paths, or append _WxH plus the extension when the name has none, and leave other paths
 * unchanged. adaptImageUrl appends a size to video pictures but changes an avatar only for some
 * sizes.
 */
package com.zaltatro.fanxing.core.common.guard;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Picture addresses asked for in the size the view shows: covers, avatars, video pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUrlHelperTest {

    @Test
    public void coverAndAvatarSwapTheirSize() {
        String cover = "http://p.test/v2/fxroomcover/a_156x156.jpg";
        assertEquals("http://p.test/v2/fxroomcover/a_320x320.jpg", ImageUrlHelper.adaptCoverUrl(cover, "320x320"));
        // With no size in the name, _320x320.png is appended after the full name rather than
        // replacing the extension.
        assertEquals("http://p.test/v2/fxroomcover/b.png_320x320.png",
                ImageUrlHelper.adaptCoverUrl("http://p.test/v2/fxroomcover/b.png", "320x320"));
        assertEquals("http://p.test/v2/fxuserlogo/u_200x200.jpg",
                ImageUrlHelper.adaptLogoUrl("http://p.test/v2/fxuserlogo/u_45x45.jpg", "200x200"));
        // A path outside the known folders keeps its original size.
        assertEquals("http://p.test/other/a_156x156.jpg",
                ImageUrlHelper.adaptCoverUrl("http://p.test/other/a_156x156.jpg", "320x320"));
    }

    @Test
    public void cloudPicturesTakeTheSizeSuffix() {
        // A bss path is rewritten like a cover path: the old 200x200 gives way to 100x100.
        assertEquals("http://p.test/bss/mfx/x_100x100.jpg",
                ImageUrlHelper.adaptCoverUrl("http://p.test/bss/mfx/x_200x200.jpg", "100x100"));
        assertEquals("http://p.test/bss/mfx/x.png_100x100.png",
                ImageUrlHelper.adaptLogoUrl("http://p.test/bss/mfx/x.png", "100x100"));
    }

    @Test
    public void videoPicturesAndAvatarsOnlyInKnownSizes() {
        assertEquals("http://p.test/fxvideoimg/v.jpg_240x320.jpg",
                ImageUrlHelper.adaptImageUrl("http://p.test/fxvideoimg/v.jpg", "240x320"));
        // 50x50 is not taken for an avatar, so the address stays as given; 85x85 replaces the
        // 45x45 size.
        assertEquals("http://p.test/v2/fxuserlogo/u_45x45.jpg",
                ImageUrlHelper.adaptImageUrl("http://p.test/v2/fxuserlogo/u_45x45.jpg", "50x50"));
        assertEquals("http://p.test/v2/fxuserlogo/u_85x85.jpg",
                ImageUrlHelper.adaptImageUrl("http://p.test/v2/fxuserlogo/u_45x45.jpg", "85x85"));
    }
}
