/*
 * Sets up shared SDKs and reporting when a process starts. attachBaseContext runs first and stores
 * the base context and an install channel. onCreate later relies on that stored context. onCreate
 * sets up downloads and key-value storage in every process, then splits. A process whose running
 * entry lacks the package name only gets a plain AppDelegate. The package-named process gets crash
 * reporting, analytics, push, image pipelines and startup crash-rate samples. When its name
 * matches the fixed main name, it also runs a background video-cache check. Memory callbacks are
 * forwarded to SdkFacade.
 */
package com.zaltatro.collegeshortvideo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.dormemex.extend.fanxing.protocol.FanxingDormeMexProtocolManager;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zaltatro.collegeshortvideo.module.audiocollection.djaudio.DjAudioHelper;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.common.image.ByteBufferImageDecoder;
import com.zaltatro.dormemex.DormeMexManager;
import com.zaltatro.dormemex.protocol.DormeMexProtocolManager;
import com.zaltatro.common.image.ImageResource;
import com.zaltatro.common.image.StreamImageDecoder;
import com.zaltatro.fanxing.common.share.ShareAuthManager;
import com.zaltatro.fanxing.common.share.ShareChannelFactory;
import com.zaltatro.fanxing.common.share.UmengStatistics;
import com.zaltatro.fanxing.common.storage.CacheFileUtils;
import com.zaltatro.fanxing.core.ack.AckManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.analytics.Analytics;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.modul.user.helper.AppUsageTimer;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.push.PushRegistrar;
import com.zaltatro.fanxing.push.MiPushCallback;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.PrefsUtil;
import com.zaltatro.shortvideo.core.auth.AuthHandler;
import com.zaltatro.shortvideo.core.task.TaskManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FxApplication extends MultiDexApplication {
    /**
     * Set in attachBaseContext; initProcessName reads it, so it must not run before
     * attachBaseContext.
     */
    public static Context appContext;
    /**
     * Cached by initProcessName, which returns early once this is set; it stays null in processes
     * that take the non-main branch of onCreate, where isMainProcess then returns false.
     */
    public static String processName;

    /**
     * Static so AppLifecycleHelper.applyConfig can replace it; initUmeng reads it, so a
     * replacement only counts if it happens before initUmeng runs.
     */
    public static String umengAppkey = "YOUR_UMENG_APPKEY";
    public static String buglyAppId = "YOUR_BUGLY_APP_ID";

    /**
     * Bound to the main looper, so posted work runs on the UI thread after the current message,
     * here onCreate, returns.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        if (DebugLog.debug) {
            DebugLog.infoTag("FxApplication", "FxApplication onCreate");
        }
        FileDownloader.setup(getApplicationContext());

        MMKV.initialize(getApplicationContext());
        PrefsStore.initStore(getApplicationContext());
        // Read after initStore because the flag comes from PrefsStore; a missing value leaves
        // debug logging off.
        DebugLog.setDebug(PrefsStore.getBool("DEBUG_CONFIG", false));

        // True branch: this pid's running entry does not carry the package name, so only the
        // delegate is installed and the rest of the setup is skipped.
        if (!isMainProcessRunning()) {
            SdkFacade.setDelegate(new AppDelegate(this));
        } else {

            // 通过反射提前调用UserManager.get()
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    Method get = UserManager.class.getMethod("get", Context.class);
                    get.setAccessible(true);
                    // A null receiver makes this a static call; any failure, including a missing
                    // method, is swallowed and startup continues.
                    get.invoke(null, this);
                } catch (Throwable ignored) {
                }
            }
            // Must run before the isMainProcess check at the end of this branch, which compares
            // the cached name.
            initProcessName();
            initAppLifecycle();
            initCrashReport();

            //添加ack监听
            AckManager.getInstance().start();

            // 配置选项开启
            ConfigManager.getInstance().prepareAsync();
            initUmeng();
            PushRegistrar.setCallback(new MiPushCallback());
            PushRegistrar.init(this);

            Fresco.initialize(this);

            // 礼物动画: its context and the host's protocols, then the big gifts' list and packages
            DormeMexManager.INSTANCE.init(this);
            FanxingDormeMexProtocolManager.getInstance().init();
            DormeMexProtocolManager.getInstance().bigGiftVersionV2.request(null);

            // 初始化APM监控代码
            // 测算应用冷启动耗时 - 冷启动开始时间
            ApmDataEnum.APM_APP_START_TIME.startTimeConsuming();

            // 启动崩溃，则记一次崩溃量
            boolean isCrash = (boolean) PrefsUtil.get(this, "UMS_CRASH_KEY", false);
            // The flag is cleared before the sample is recorded, so one stored crash is reported
            // at most once even if a later step throws.
            if (isCrash) {
                // 写入崩溃量记录，并记一次崩溃量
                PrefsUtil.put(this, "UMS_CRASH_KEY", false);
                ApmDataEnum.APM_CRASH_RATE.startRate(false);
                ApmDataEnum.APM_CRASH_RATE.end();
            }
            // 特定崩溃
            boolean isSpecialCrash = (boolean) PrefsUtil.get(this, "UMS_CRASH_SPECIAL_KEY", false);
            if (isSpecialCrash) {
                // 写入崩溃量记录，并记一次崩溃量
                PrefsUtil.put(this, "UMS_CRASH_SPECIAL_KEY", false);
                ApmDataEnum.APM_CRASH_RATE_SPECIAL.startRate(false);
                ApmDataEnum.APM_CRASH_RATE_SPECIAL.end();
            }
            // 上报native崩溃
            reportNativeCrash();
            // 完整走完初始化流程，则记一次无崩溃
            ApmDataEnum.APM_NORMAL_RATE.startRate(true);
            // Reached only when every earlier step in this branch returned normally, so an
            // exception above means no normal-rate sample for this launch.
            ApmDataEnum.APM_NORMAL_RATE.end();


            // Posted rather than called, so ensureAudioFiles runs on the main thread only after
            // onCreate has finished.
            mainHandler.post(audioCollectionTask);


            // 注册Glide解码器
            final ResourceDecoder<InputStream, ImageResource> streamShortVideoLoader = new StreamImageDecoder(this);
            final ResourceDecoder<ByteBuffer, ImageResource> byteShortVideoLoader = new ByteBufferImageDecoder(this);
            // Glide tries appended decoders after its existing decoders for the same source and
            // resource types.
            Glide.get(this).getRegistry().
                    append(InputStream.class, ImageResource.class, streamShortVideoLoader).
                    append(ByteBuffer.class, ImageResource.class, byteShortVideoLoader);

            // 通过反射替换Glide的RequestManagerRetriever
            Glide glide = Glide.get(this);
            // Rebuilds Glide's private retriever. It reads the requestManagerRetriever field,
            // takes that object's factory, and writes a new RequestManagerRetriever built from the
            // factory back into the same Glide instance. Any failure, such as a missing field, is
            // printed, and the current retriever stays in place because the write is the last
            // step.
            Class clazz = null;
            try {
                clazz = Class.forName("com.bumptech.glide.Glide");
                Field retrieverField = clazz.getDeclaredField("requestManagerRetriever");
                retrieverField.setAccessible(true);
                RequestManagerRetriever rmr = (RequestManagerRetriever) retrieverField.get(glide);
                clazz = Class.forName("com.bumptech.glide.manager.RequestManagerRetriever");
                Field field = clazz.getDeclaredField("factory");
                field.setAccessible(true);
                RequestManagerRetriever.RequestManagerFactory factory = (RequestManagerRetriever.RequestManagerFactory) field.get(rmr);
                retrieverField.set(glide, new RequestManagerRetriever(factory));
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Compares against a fixed name, not getPackageName() as isMainProcessRunning does.
            if (isMainProcess()) {
                BiController.getInstance().track(new ItemStatEvent(getApplicationContext(), TrackEvent.event14008));

                // 启动进行视频缓存的检测
                clearVideoCache();
            }
        }
    }

    Runnable audioCollectionTask = new Runnable() {
        @Override
        public void run() {
            DjAudioHelper.ensureAudioFiles();
        }
    };

    private void reportNativeCrash() {
        // Zero means no pending native crash. The crash callback stores elapsedRealtime here as a
        // nonzero mark, and it is reset to zero after one report.
        long time = (long) PrefsUtil.get(getApplicationContext(), "native_crash_flag", 0l);
        if (time != 0) {
            FxLogger.debug("FxApplication", "report native crash apm");
            ApmDataEnum.APM_NATIVE_CRASH_RATE.startRate(false);
            ApmDataEnum.APM_NATIVE_CRASH_RATE.end();
            PrefsUtil.put(getApplicationContext(), "native_crash_flag", 0l);
        }
    }

    /**
     * 初始化腾讯bugly
     */
    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this.getApplicationContext());
        // Bugly calls this while handling a crash, and the returned map is added to that crash
        // report as extra key-value data.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                FxLogger.error("FxApplication", "onCrashHandleStart() called with: crashType = [" + crashType + "], errorType = [" + errorType + "], errorMessage = [" + errorMessage + "], errorStack = [" + errorStack + "]");
                // 2 为native崩溃
                if (crashType == CRASHTYPE_NATIVE) {
                    FxLogger.debug("FxApplication", "save native crash");
                    // 标记native崩溃事件
                    PrefsUtil.put(getApplicationContext(), "native_crash_flag", SystemClock.elapsedRealtime());
                }
                LinkedHashMap<String, String> cinfo = new LinkedHashMap<String, String>();
                cinfo.put("kugouId", String.valueOf(UserSession.getKugouId()));
                cinfo.put("mid", ApiParams.getMid());
                return cinfo;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                FxLogger.error("FxApplication", "onCrashHandleStart2GetExtraDatas() called with: crashType = [" + crashType + "], errorType = [" + errorType + "], errorMessage = [" + errorMessage + "], errorStack = [" + errorStack + "]");
                // No extra binary data is attached to the report.
                return null;
            }
        });
        // The install channel that the delegate carries, as text, the same value initUmeng uses.
        strategy.setAppChannel(String.valueOf(SdkFacade.getChannelId()));
        // Marks this device as non-development; the false passed to initCrashReport turns Bugly's
        // debug output off.
        CrashReport.setIsDevelopmentDevice(this.getApplicationContext(), false);
        CrashReport.initCrashReport(this.getApplicationContext(), buglyAppId, false, strategy);
    }

    public void initProcessName() {
        if (!TextUtils.isEmpty(processName)) {
            return;
        }
        // Uses appContext, so this depends on attachBaseContext having run. The loop does not
        // break, so the last entry with this pid wins. If no entry matches, processName stays null
        // and the next call tries again.
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
            if (appProcess.pid == android.os.Process.myPid()) {
                processName = appProcess.processName;
            }
        }
    }

    public static boolean isMainProcess() {
        // True only after initProcessName has set a name equal to this literal.
        return "com.zaltatro.collegeshortvideo".equals(processName);
    }

    private boolean isMainProcessRunning() {

        ActivityManager am = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = this.getPackageName();
        int myPid = android.os.Process.myPid();
        // A null list is treated as not the main process.
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // Both the pid and the name must match, so another process of the same app fails
                // the name test.
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void initAppLifecycle() {
        // onCreate calls this only on the package-named branch, after the earlier AppDelegate
        // choice for other processes.
        SdkFacade.setDelegate(new AppLifecycleHelper(this));
    }

    public void initUmeng() {
        // The same install channel as the one given to Bugly.
        String channelId = String.valueOf(SdkFacade.getChannelId());
        // umengAppkey is read at this moment; reassigning the static later does not change the
        // string already passed here.
        Analytics.init(new UmengStatistics(this, umengAppkey, channelId));
        // Session间隔设为30秒
        MobclickAgent.setSessionContinueMillis(30000L);
        // 关闭Activity级别的自动统计
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops the facade's caches when the system reports low memory.
        SdkFacade.clearAllCaches();
        FxLogger.warn("FxApplication", "--->onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every level is forwarded first. The switch below only logs, except that
        // TRIM_MEMORY_UI_HIDDEN also schedules a usage heartbeat.
        SdkFacade.dispatchTrimMemory(level);
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                FxLogger.verbose("FxApplication", "-->onTrimMemory:TRIM_MEMORY_RUNNING_MODERATE");
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                FxLogger.verbose("FxApplication", "-->onTrimMemory:TRIM_MEMORY_RUNNING_LOW");
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                FxLogger.verbose("FxApplication", "-->onTrimMemory:TRIM_MEMORY_RUNNING_CRITICAL");
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                FxLogger.verbose("FxApplication", "-->onTrimMemory:TRIM_MEMORY_UI_HIDDEN");
                // This level arrives once all of the app's UI is hidden, so the heartbeat is
                // scheduled as the app leaves view.
                AppUsageTimer.scheduleHeartbeat();
                break;
            case TRIM_MEMORY_BACKGROUND:
                FxLogger.verbose("FxApplication", "-->onTrimMemory:TRIM_MEMORY_BACKGROUND");
                break;
            case TRIM_MEMORY_MODERATE:
                FxLogger.verbose("FxApplication", "-->onTrimMemory:TRIM_MEMORY_MODERATE");
                break;
            case TRIM_MEMORY_COMPLETE:
                FxLogger.verbose("FxApplication", "-->onTrimMemory:TRIM_MEMORY_COMPLETE");
                break;
            default:
                FxLogger.verbose("FxApplication", "-->onTrimMemory:" + level);
                break;
        }
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AndroidUtils.setContext(base);
        String channel = null;
        try {
            channel = com.leon.channel.a.a.a(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both a null channel, from an exception, and empty text fall back to the fixed channel
        // 201.
        if (TextUtils.isEmpty(channel)) {
            channel = "201";
        }
        AndroidUtils.setChannel(channel);
        appContext = base;
        if (!isMainProcessRunning()) {
        }
    }

    /**
     * Delegate installed on the package-named path. Its two accessors build a new helper object on
     * each call, and isContextValid inspects the front task.
     */
    protected static class AppLifecycleHelper extends AppDelegate {

        public AppLifecycleHelper(Application application) {
            super(application);
        }

        @Override
        protected void applyConfig(Properties prop) {
            super.applyConfig(prop);
            // A null Properties object or one without the key leaves the current value; the
            // getProperty default is the current value as well.
            if (prop != null) {
                if (prop.containsKey("UMENG_APPKEY")) {
                    umengAppkey = prop.getProperty("UMENG_APPKEY", umengAppkey);
                }
            }
        }

        @Override
        public AuthHandler getActivityComponent(Activity activity) {
            // Returns a new ShareAuthManager bound to the given activity on each call.
            return new ShareAuthManager(activity);
        }

        @Override
        public TaskManager getActivityDelegate(Activity activity) {
            //一些需要监听Activity的类
            return new ShareChannelFactory(activity);
        }

        @Override
        public boolean isContextValid(Context context) {

            /**
             * 添加判断
             * 1）当前Activity
             * 2）任务栈
             */
            boolean suc = false;
            String packageName = context.getPackageName();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first entry, the front task, is examined; a null or empty list returns
            // false.
            List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(20);
            if (rti != null && rti.size() > 0) {
                // 获取当前顶层Activity与基Activity
                ActivityManager.RunningTaskInfo runningTaskInfo = rti.get(0);
                String topName = runningTaskInfo.topActivity.getPackageName();
                String root = runningTaskInfo.baseActivity.getPackageName();

                // 1）比较top与root
                // 2）作为子Activity
                if (topName.equals(packageName)
                        && root.equals(packageName)
                        && MainFrameActivity.class.getName().equals(runningTaskInfo.topActivity.getClassName())) {
                    // True only when both the top and the base activity belong to this package and
                    // the top is MainFrameActivity. A task whose base belongs to another app fails
                    // even with MainFrameActivity on top.
                    suc = true;
                }
            }
            return suc;
        }
    }

    /**
     * 启动进行视频缓存的检测
     * 如果视频缓存达到512M，则直接进行清空操作；否则不对视频缓存进行操作
     */
    private void clearVideoCache() {
        // 输入空
        rx.Observable.just("").
                // 过程计算
                        map(new Func1<Object, Object>() {
                    // Runs on an IO thread because of subscribeOn below, so onCreate does not wait
                    // for the size computation or the clearing.
                    @Override
                    public Object call(Object o) {
                        // 计算视频缓存文件的大小
                        long[] data = CacheFileUtils.getCacheSize(AppConfig.svCacheDir);
                        // Index 1 is read as the size in bytes; a null or shorter array skips both
                        // the log and the check.
                        if (data != null && data.length > 1) {
                            if (DebugLog.debug) {
                                // Divides by 1024 as a long first, which drops leftover bytes,
                                // then by 1024.0f; 1572864 bytes gives 1536, then 1.50 MB.
                                DebugLog.infoTag("FxApplication", String.format("VIDEO_CACHE size: %.2f MB", data[1] / 1024l / 1024.0f));
                            }
                            // 536870912 bytes: 600 MB of cache triggers clearCache, 400 MB is left
                            // as is, and exactly 512 MB also clears.
                            long sizeByte = 512l * 1024l * 1024l; // 512M
                            if (data[1] >= sizeByte) {
                                if (DebugLog.debug) {
                                    DebugLog.infoTag("FxApplication", "VIDEO_CACHE clearCacheFile!!!");
                                }
                                // 清空视频文件缓存
                                CacheFileUtils.clearCache(AppConfig.svCacheDir);
                            }
                        }
                        // The empty subscriber below ignores this value; only the side effect
                        // matters.
                        return null;
                    }
                }).
                        subscribeOn(Schedulers.io()).
                        subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }

                });
    }
}
