package com.zaltatro.collegeshortvideo;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.util.Base64;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.BaseFileServiceUIGuard;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;
import com.loopj.android.http.AsyncHttpClient;
import com.tencent.mmkv.MMKV;
import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.collegeshortvideo.module.homepage.dialog.ActivityFilterDialog;
import com.zaltatro.collegeshortvideo.module.homepage.discovery.ui.SearchFilterDialog;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.SpreadSchoolProtocol;
import com.zaltatro.collegeshortvideo.module.homepage.tracker.MomentExposureTracker;
import com.zaltatro.collegeshortvideo.module.player.helper2.CommentManager;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerManager;
import com.zaltatro.dormemex.DormeMexManager;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.protocol.DormeMexProtocolManager;
import com.zaltatro.fanxing.common.filemanager.DownloadController;
import com.zaltatro.fanxing.common.filemanager.DownloadService;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.http.DefaultHttpExecutor;
import com.zaltatro.fanxing.core.protocol.AppHandlers;
import com.zaltatro.fanxing.core.hotfix.HotFixService;
import com.zaltatro.fanxing.shortvideo.song.download.AccompanyDownloadHelper;
import com.zaltatro.fanxing.shortvideo.song.download.AudioDownloadHelper;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideoapp.module.flexowebview.WebCommandDispatcher;
import com.zaltatro.shortvideoapp.module.msgcenter.badge.MsgBadgeManager;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.internal.bytecode.RobolectricInternals;
import server.StandIn;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

/**
 * FxApplication as a phone runs it: a phone's package manager gives every app a native library
 * folder, which Fresco's SoLoader reads at start-up; Robolectric leaves it unset, so this sets it to
 * an empty folder (no native library loads on the JVM) before FxApplication starts. The server
 * stand-in (stubs/server) starts once and loads its data afresh for each app. The app's cached server
 * config names the stand-in's ack host as the reserve list, so that no run reaches the fixed
 * addresses that the code names as its fallback. A phone has been up a while when the app starts, and starts
 * it in a fresh process: Robolectric starts each test's clock near zero and keeps the app's statics
 * from test to test, so the clock moves on an hour and the tap guards, the SDK's application and
 * the song download helpers, the player's and the comment calls' singletons, the video uploader (no upload goes on in a new
 * process), the message badge, 首页's and 发现's filter dialogs, the red packet's school list (kept in memory: a new process asks again), the settings store and the event bus (none of the last apps' screens hears this one's events) start afresh, and the IM of the app before lets go of its socket. libGDX's native library is the renderer's, which this
 * host lacks (as it lacks GL, HostGl): libGDX's own switch keeps it from loading, so every libGDX
 * fragment of the app starts as on a phone and draws nothing. A phone keeps the public folders (Download, DCIM...) on its
 * external storage, mounted, and room free on it (2 GB here); Robolectric puts them elsewhere, reports it removed and
 * reports no room. The app's folders (StoragePaths, which robolectric.properties instruments so that its start can run
 * again) and the file provider's roots are the new app's. A phone hands a client of the app's hot-fix service, and
 * of FileDownloader's, the binder that the service returns; Robolectric hands null unless told which. Its media store is
 * Robolectric's, with the video thumbnails table that it lacks (HostMediaStore).
 */
public class HostFxApplication extends FxApplication {

    private static SeparateProcessService fileDownloads;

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
            setStatic(VideoUploader.class, "instance", null);
            // the gift animations' folder comes from the application at first use, their kept list
            // from that folder, their protocols (one request at a time) are new
            DormeMexManager.INSTANCE.init(this);
            Method rootPath = GifConfig.class.getDeclaredMethod("getAnimResRootPath");
            rootPath.setAccessible(true);
            GifConfig.INSTANCE.animResRootPath = (String) rootPath.invoke(GifConfig.INSTANCE);
            set(GiftDownloadManager.getInstance(), GiftDownloadManager.class, "mDownloadListConfig", null);
            DormeMexProtocolManager.getInstance().bigGiftVersionV2 = null;
            DormeMexProtocolManager.getInstance().reportBigGiftGray = null;
            // FileDownloader's service runs in a process of its own on a phone, with its own statics,
            // and its client hears once that it is bound: here the last app's service stops, the
            // message flow of this process goes to the app's side, the client binds afresh and the
            // messages that the last app's main thread left are gone
            FileDownloader.setup(this);
            Object guard = get(FileDownloadServiceProxy.getImpl(), FileDownloadServiceProxy.class, "handler");
            set(guard, BaseFileServiceUIGuard.class, "service", null);
            ((List<?>) get(guard, BaseFileServiceUIGuard.class, "bindContexts")).clear();
            // (under the station's lock, which the last app's download threads take to fill the list)
            synchronized (get(FileDownloadMessageStation.getImpl(), FileDownloadMessageStation.class, "queueLock")) {
                ((List<?>) get(FileDownloadMessageStation.getImpl(), FileDownloadMessageStation.class, "disposingList")).clear();
                ((Collection<?>) get(FileDownloadMessageStation.getImpl(), FileDownloadMessageStation.class, "waitingQueue")).clear();
            }
            setStatic(MsgBadgeManager.class, "instance", null);
            setStatic(SearchFilterDialog.class, "instance", null);
            setStatic(ActivityFilterDialog.class, "instance", null);
            ((List<?>) getStatic(SpreadSchoolProtocol.class, "schoolCache")).clear();
            // the moments' flush timer ended with the last app's RxJava threads: the first tracker starts it again
            setStatic(MomentExposureTracker.class, "flushTimerStarted", false);
            setStatic(PrefsStore.class, "mmkv", null);
            setStatic(EventBus.class, "defaultInstance", null);
            ((Map<?, ?>) getStatic(MMKV.class, "instances")).clear();
            ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the IM of the app before: its socket closes
        IMManager.getInstance().detach();
        File nativeDir = new File(getApplicationInfo().dataDir, "lib");
        nativeDir.mkdirs();
        getApplicationInfo().nativeLibraryDir = nativeDir.getAbsolutePath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        String config = "{\"ack_server_list\":\"serveraddr.service.vendor.example\"}";
        getSharedPreferences("app_url_config", MODE_PRIVATE).edit()
                .putString("data", Base64.encodeToString(config.getBytes(), Base64.NO_WRAP)).commit();
        if (fileDownloads != null) {
            fileDownloads.onDestroy();
        }
        fileDownloads = Robolectric.setupService(SeparateProcessService.class);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, SeparateProcessService.class),
                new ComponentName(this, SeparateProcessService.class), fileDownloads.onBind(null));
        FileDownloader.getImpl().bindService();
        ShadowLooper.idleMainLooper();
        super.onCreate();
        // the app's folders, which a fresh process finds at its first use, are this app's
        try {
            RobolectricInternals.performStaticInitialization(StoragePaths.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(crashHandler instanceof ShownCrashes)) {
            Thread.setDefaultUncaughtExceptionHandler(new ShownCrashes(crashHandler));
        }
        ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (media != null) {
            HostMediaStore store = new HostMediaStore(media);
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            store.attachInfo(this, info);
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        }
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, HotFixService.class),
                new ComponentName(this, HotFixService.class), Robolectric.setupService(HotFixService.class).onBind(null));
    }

    /**
     * The host ends the app after each test, as a phone ends its process: the requests on their way,
     * the upload on the uploader's thread and the video engine's openings (HostVideoEngine) finish
     * before the host clears the main thread's queue, and RxJava's timers end, so that no answer of
     * this app reaches the next one (a player of this app, still on its page, would play on there; a
     * sign-in's timer would post its user's status into the next app).
     */
    @Override
    public void onTerminate() {
        try {
            AsyncHttpClient client = (AsyncHttpClient) get(DefaultHttpExecutor.getInstance(), DefaultHttpExecutor.class, "asyncClient");
            ExecutorService requests = client.getThreadPool();
            client.setThreadPool(Executors.newCachedThreadPool());
            requests.shutdown();
            requests.awaitTermination(10, TimeUnit.SECONDS);
            // most protocols send from their own threads
            ThreadPoolExecutor protocols = (ThreadPoolExecutor) AppHandlers.sCacheExecutor;
            for (int i = 0; i < 1000 && protocols.getActiveCount() > 0; i++) {
                Thread.sleep(10);
            }
            VideoUploader uploader = (VideoUploader) getStatic(VideoUploader.class, "instance");
            if (uploader != null) {
                ExecutorService uploads = (ExecutorService) get(uploader, VideoUploader.class, "executor");
                uploads.shutdown();
                uploads.awaitTermination(10, TimeUnit.SECONDS);
            }
            HostVideoEngine.finishOpenings();
            // RxJava's threads are the process's: the timers of this app (a sign-in's 10 s check of
            // the cash activity) go with them, and the next app gets threads of its own
            Schedulers.shutdown();
            Schedulers.start();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }

    /**
     * A phone's log shows the stack of a thread's uncaught exception before the crash handler that
     * the app set (Bugly's, which ends the process) takes it: the host prints it too, then hands it on.
     */
    private static final class ShownCrashes implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler appHandler;

        ShownCrashes(Thread.UncaughtExceptionHandler appHandler) {
            this.appHandler = appHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            e.printStackTrace();
            if (appHandler != null) {
                appHandler.uncaughtException(thread, e);
            }
        }
    }

    private static Object get(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void set(Object owner, Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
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
