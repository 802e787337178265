package com.zaltatro.collegeshortvideo;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.collegeshortvideo.module.player.helper2.CommentManager;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerManager;
import com.zaltatro.fanxing.common.filemanager.DownloadController;
import com.zaltatro.fanxing.common.filemanager.DownloadService;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.hotfix.HotFixService;
import com.zaltatro.fanxing.shortvideo.song.download.AccompanyDownloadHelper;
import com.zaltatro.fanxing.shortvideo.song.download.AudioDownloadHelper;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideoapp.module.flexowebview.WebCommandDispatcher;

import org.robolectric.Robolectric;
import server.StandIn;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * FxApplication as a phone runs it: a phone's package manager gives every app a native library
 * folder, which Fresco's SoLoader reads at start-up; Robolectric leaves it unset, so this sets it to
 * an empty folder (no native library loads on the JVM) before FxApplication starts. The server
 * stand-in (stubs/server) starts once and loads its data afresh for each app. The app's cached server
 * config names the stand-in's ack host as the reserve list, so that no run reaches the fixed
 * addresses that the code names as its fallback. A phone has been up a while when the app starts, and starts
 * it in a fresh process: Robolectric starts each test's clock near zero and keeps the app's statics
 * from test to test, so the clock moves on an hour and the tap guards, the SDK's application and
 * the song download helpers, the player's and the comment calls' singletons start afresh. libGDX's native library is the renderer's, which this
 * host lacks (as it lacks GL, HostGl): libGDX's own switch keeps it from loading, so every libGDX
 * fragment of the app starts as on a phone and draws nothing. A phone hands a client of the app's hot-fix service the binder that the service
 * returns; Robolectric hands null unless told which.
 */
public class HostFxApplication extends FxApplication {

    @Override
    public void onCreate() {
        GdxNativesLoader.disableNativesLoading = true;
        StandIn.start().reset();
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        try {
            setStatic(ClickUtils.class, "lastClickTime", 0L);
            setStatic(ClickUtils.class, "lastDoubleClickTime", 0L);
            setStatic(ClickDelayHelper.class, "lastClickTime", 0L);
            ((Map<?, ?>) getStatic(ClickDelayHelper.class, "lastClickTimes")).clear();
            setStatic(WebCommandDispatcher.class, "lastClickTime", 0L);
            setStatic(SdkFacade.class, "delegate", getStatic(SdkFacade.class, "defaultDelegate"));
            setStatic(SdkFacade.class, "initialized", false);
            setStatic(DownloadService.class, "downloadManager", null);
            setStatic(DownloadController.class, "instance", null);
            setStatic(AccompanyDownloadHelper.class, "instance", null);
            setStatic(AudioDownloadHelper.class, "instance", null);
            setStatic(PlayerManager.class, "instance", null);
            setStatic(CommentManager.class, "instance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        File nativeDir = new File(getApplicationInfo().dataDir, "lib");
        nativeDir.mkdirs();
        getApplicationInfo().nativeLibraryDir = nativeDir.getAbsolutePath();
        String config = "{\"ack_server_list\":\"serveraddr.service.vendor.example\"}";
        getSharedPreferences("app_url_config", MODE_PRIVATE).edit()
                .putString("data", Base64.encodeToString(config.getBytes(), Base64.NO_WRAP)).commit();
        super.onCreate();
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, HotFixService.class),
                new ComponentName(this, HotFixService.class), Robolectric.setupService(HotFixService.class).onBind(null));
    }

    private static Object getStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
