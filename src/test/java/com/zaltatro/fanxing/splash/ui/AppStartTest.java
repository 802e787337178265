package com.zaltatro.fanxing.splash.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import server.StandIn;

/**
 * The app's start as the phone does it: the manifest's launcher intent starts the splash, which
 * opens the main frame, and the main frame comes up with its tabs and the stand-in's feed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheMainFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // The phone's media player plays the bundled splash video (3 s), and its renderer hands the
        // video its surface; the splash then opens the main frame.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A splash picture kept from an earlier start, whose config has no end time, counts as expired.
        new File(StoragePaths.splashDir).mkdirs();
        Files.write(Paths.get(StoragePaths.splashDir + "s.jpg"), new byte[1]);
        PrefsStore.putString("SPLASH_DATA", "{\"picture_file_name\":\"s.jpg\",\"save_path\":\"" + StoragePaths.splashDir + "s.jpg\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        TextureView video = findTexture(splash.getWindow().getDecorView());
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());

        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomePageFragment);
        assertTrue(main.findViewById(R.id.uc).isShown());

        // The first page (首页, its PK tab) lists the stand-in's PK activities and banners.
        JsonObject pk = StandIn.get().store().list("pk").get(0).getAsJsonObject();
        JsonObject banner = StandIn.get().store().list("banners").get(0).getAsJsonObject();
        View page = main.getWindow().getDecorView();
        ScreenText.waitFor(page, pk.get("activity_name").getAsString());
        ScreenText.waitFor(page, banner.get("title").getAsString());
    }

    private static TextureView findTexture(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = findTexture(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
