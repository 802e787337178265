package com.zaltatro.fanxing.shortvideo.localvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.fanxing.shortvideo.localvideo.VideoFrameProvider;
import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.fanxing.shortvideo.localvideo.helper.FrameClipper;
import com.zaltatro.fanxing.shortvideo.localvideo.helper.impl.FrameClipperImpl;
import com.zaltatro.fanxing.common.widget.FxHorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The clipping page as the local video list opens it for a 20 s video. The list's format check
 * (MVController.checkFormat) is native code that this host lacks, so the test prepares the
 * video's frames as the list does once the check passes (the phone's decoder gives the duration,
 * frames and playback), then opens the page with the list's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SVVideoClippingActivityTest {

    @Test
    public void checkedVideoOpensTheClippingPage() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainFrameActivity.class);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, launcher).setup().get();
        idle();

        File video = new File(app.getFilesDir(), "clip.mp4");
        assertTrue(video.createNewFile());
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        SVLocalVideoInfoEntity item = new SVLocalVideoInfoEntity();
        item.videoPath = video.getPath();
        item.videoDuration = 20000;
        item.videoCheckType = SVLocalVideoInfoEntity.CHECKTYPE_OK;

        // CheckVideoTask after a passing check: 10 frames over a 20 s video.
        VideoFrameProvider provider = new VideoFrameProvider(item.videoPath);
        assertTrue(provider.prepare());
        provider.setFrameInterval(2000);
        FrameClipper clipper = FrameClipperImpl.getInstance();
        clipper.setPartCount(10);
        clipper.setProvider(provider);
        clipper.setDelay(-1);

        Intent intent = SVVideoClippingActivity.newIntent(main, item, "record", null, null, null, null);
        SVVideoClippingActivity clipping = Robolectric.buildActivity(SVVideoClippingActivity.class, intent).setup().visible().get();
        idle();
        assertFalse(clipping.isFinishing());
        // The page's player loads the video, and the phone's decoder reports it ready.
        VideoView player = (VideoView) ((ViewGroup) clipping.findViewById(R.id.akq)).getChildAt(0);
        ShadowVideoView decoder = shadowOf(player);
        assertEquals(item.videoPath, decoder.getVideoPath());
        decoder.getOnPreparedListener().onPrepared(new MediaPlayer());
        idle();

        // The frame strip holds the video's frames between two spacers once the page is laid out.
        FxHorizontalListView strip = clipping.findViewById(R.id.akv);
        assertNotNull(strip.getAdapter());
        assertEquals(provider.getFrameCount() + 2, strip.getAdapter().getCount());

        // Clipping runs ffmpeg, whose native library this host lacks: the clip fails as it does
        // on a phone where ffmpeg cannot run, and the page stays for another try.
        clipping.findViewById(R.id.akt).performClick();
        for (int i = 0; i < 50 && !"剪裁失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("剪裁失败", ShadowToast.getTextOfLatestToast());
        assertFalse(clipping.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
