package com.zaltatro.fanxing.shortvideo.localvideo.ui;

import static com.zaltatro.collegeshortvideo.Screens.idle;
import static com.zaltatro.collegeshortvideo.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityView;
import com.zaltatro.fanxing.shortvideo.localvideo.VideoFrameProvider;
import com.zaltatro.fanxing.shortvideo.localvideo.adapter.VideoListAdapter;
import com.zaltatro.fanxing.shortvideo.localvideo.helper.impl.FrameClipperImpl;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.ui.PublishShortVideoActivity;
import com.zaltatro.fanxing.shortvideo.ui.ShortVideoPublishTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * Importing a video, as the recorder's local-video button opens it: the list shows the phone's
 * videos from the media store (the test puts two there: 8 s and 3 s), refuses the short one, checks
 * the long one and opens the clipping page on it, whose clip (ffmpeg), its progress shown, goes on
 * to the publish page, which publishes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SVVideoClippingActivityTest {

    @After
    public void signOut() {
        UserInfoManager.getInstance().clear();
        UserSession.clear();
    }

    @Test
    public void phoneVideoIsListedClippedAndPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File longVideo = video(app, "walk.mp4", 8);
        File shortVideo = video(app, "wave.mp4", 3);
        // The phone's camera leaves the two videos in its media store.
        for (File video : new File[]{shortVideo, longVideo}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
            row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            row.put(MediaStore.Video.Media.DURATION, video == longVideo ? 8000 : 3000);
            row.put(MediaStore.Video.Media.SIZE, video.length());
            Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
            try (Cursor saved = app.getContentResolver().query(uri, null, null, null, null)) {
                assertTrue(saved.moveToFirst());
                File file = new File(saved.getString(saved.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                file.getParentFile().mkdirs();
                Files.copy(video.toPath(), file.toPath());
            }
        }
        ActivityController<MainFrameActivity> home = ShortVideoPublishTest.signedInHome();
        MainFrameActivity main = home.get();
        // the centre tab's menu, its 拍摄
        ScreenText.tap(((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(2));
        View shoot = main.findViewById(R.id.sg);
        Screens.waitUntil(shoot::isShown);
        ScreenText.tap(shoot);
        FxShortVideoRecorderActivity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, started(main)).setup().get();
        idle(1100);
        recorder.findViewById(R.id.alu).performClick();
        Intent listIntent = started(recorder);
        SVLocalVideoListActivity list = Robolectric.buildActivity(SVLocalVideoListActivity.class, listIntent).setup().visible().get();
        RecyclerView videos = recyclerIn(list.findViewById(R.id.y3));
        for (int i = 0; i < 50 && (videos.getAdapter().getItemCount() < 2 || videos.getChildCount() < 2); i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertEquals(2, videos.getAdapter().getItemCount());

        VideoListAdapter adapter = (VideoListAdapter) videos.getAdapter();
        int shortOne = adapter.getItem(0).videoDuration < 5000 ? 0 : 1;

        // Shorter than 5 s: refused.
        idle(1100);
        videos.findViewHolderForAdapterPosition(shortOne).itemView.performClick();
        idle(100);
        assertEquals("请选择5秒以上的视频", ShadowToast.getTextOfLatestToast());

        // The long one is checked (its format, then its frames) and opened for clipping.
        idle(1100);
        videos.findViewHolderForAdapterPosition(1 - shortOne).itemView.performClick();
        Intent clipIntent = started(list);
        assertEquals(SVVideoClippingActivity.class.getName(), clipIntent.getComponent().getClassName());
        SVVideoClippingActivity clipping = Robolectric.buildActivity(SVVideoClippingActivity.class, clipIntent).setup().visible().get();
        idle(300);
        // The page's player loads the video, and the phone's player reports it ready.
        VideoView player = (VideoView) ((ViewGroup) clipping.findViewById(R.id.akq)).getChildAt(0);
        assertTrue(shadowOf(player).getVideoPath().contains("/walk"));
        idle(300);
        assertTrue(player.getLayoutParams().width > 0);
        // The strip's first frame (after its leading spacer) is the video's opening frame.
        ImageView first = ((ViewGroup) clipping.findViewById(R.id.akv)).getChildAt(1).findViewById(R.id.aed);
        Screens.waitUntil(() -> first.getDrawable() instanceof BitmapDrawable);
        VideoFrameProvider frames = (VideoFrameProvider) FrameClipperImpl.getInstance().getProvider();
        assertTrue(frames.scaleBitmap(frames.getLastFrame()).sameAs(((BitmapDrawable) first.getDrawable()).getBitmap()));
        // The clip's frame shows over the strip: its left handle, 23 dp in and 15 dp wide, is drawn.
        View slider = clipping.findViewById(R.id.akw);
        float dp = slider.getResources().getDisplayMetrics().density;
        assertEquals(Color.WHITE, Screens.draw(slider).getPixel((int) (30 * dp), 1));

        // 下一步 clips the first 8 s; meanwhile the dialog shows its ring, the percent (from 10%) and
        // 正在剪裁, each whole and readable.
        ScreenText.tap(clipping.findViewById(R.id.akt));
        Dialog progress = Screens.shownDialog(R.id.ad1);
        View frame = progress.getWindow().getDecorView();
        idle(100);
        TextView percent = progress.findViewById(R.id.ad0);
        TextView hint = progress.findViewById(R.id.ad1);
        assertTrue(percent.getText().toString().matches("\\d+%"));
        assertEquals("正在剪裁", hint.getText().toString());
        for (View shown : new View[]{progress.findViewById(R.id.acz), percent, hint}) {
            assertTrue(Screens.inView(shown) && Screens.rect(frame).contains(Screens.rect(shown)));
        }
        assertTrue(percent.getLineCount() == 1 && hint.getLineCount() == 1);
        assertTrue(Screens.contrast(frame, percent) >= 3 && Screens.contrast(frame, hint) >= 3);
        // The clip goes on to the publish page, as the session's video.
        Intent publishIntent = started(clipping);
        assertEquals(PublishShortVideoActivity.class.getName(), publishIntent.getComponent().getClassName());
        PublishShortVideoActivity publish = Robolectric.buildActivity(PublishShortVideoActivity.class, publishIntent).setup().get();
        String clip = ((RecordActivityView) ReflectionHelpers.getField(publish, "controller")).getRecordSession().getMergePath();
        assertTrue(new File(clip).isFile());
        assertEquals(8000, duration(clip));

        // 下一步, a title, 发布: the home page's upload publishes the clip among the student's works
        ShortVideoPublishTest.previewPlays(publish);
        publish.findViewById(R.id.ai2).performClick();
        idle(1200);
        ((EditText) publish.findViewById(R.id.k7)).setText("操场散步");
        publish.findViewById(R.id.nr).performClick();
        home.newIntent(started(publish));
        assertEquals("操场散步", ShortVideoPublishTest.publishedWork(8).get("video_title").getAsString());
    }

    /** The clip's length in ms, to the nearest second, as the phone's retriever reads it. */
    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        return Math.round(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0) * 1000;
    }

    /** A video of the given length with sound, made by ffmpeg, as a phone's camera would leave it. */
    private static File video(Application app, String name, int seconds) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc2=size=360x640:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-c:v", "libx264", "-preset", "ultrafast",
                "-pix_fmt", "yuv420p", "-c:a", "aac", file.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    private static RecyclerView recyclerIn(android.view.View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recyclerIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
