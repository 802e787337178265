/*
 * Tracks a usage session in whole seconds through static state shared by all callers. onAppStart
 * or onAppForeground stamps startTime and reports an app_start event, and scheduleHeartbeat posts
 * a delayed message to a main-looper handler. onAppPlayTime reports the elapsed seconds as
 * app_play_time and resets startTime to zero, where zero means no session is open. The handler
 * closes the session only when the message arrives, the application is set, isAppInForeground
 * returns true and a session is open; the three session methods update startTime under one shared
 * lock.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.PrefsUtil;

import java.util.Iterator;
import java.util.List;

public class AppUsageTimer {

    /**
     * Session start in seconds; 0L means no open session, and scheduleHeartbeat, the handler and
     * onAppForeground all test for it.
     */
    private static long startTime;
    private static final Object lock = String.valueOf(1);
    /**
     * Heartbeat delay in milliseconds: 30 * 1000 = 30,000 ms, i.e. 30 seconds.
     */
    private static final int DELAY = 30 * 1000;
    private static final int CODE_APP_PLAY_TIME = 1001;

    /**
     * The checks run in dispatchMessage before normal dispatch, so the session is closed on the
     * main thread without handleMessage being overridden.
     */
    protected static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            if (SdkFacade.getApplication() == null) {
                return;
            }
            if (msg.what == CODE_APP_PLAY_TIME &&
                    isAppInForeground(SdkFacade.getApplication())
                    && startTime != 0L) {
                onAppPlayTime(SdkFacade.getApplication());
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * app打开
     */
    public static void onAppStart() {
        synchronized (lock) {
            // Overwrites any open session without checking it, unlike onAppForeground, which only
            // starts one when none is open.
            startTime = AndroidUtils.getCurrentTimeSeconds();
            StatEvents.reportEventWithValue(SdkFacade.getApplication(), "app_start", startTime + "");
        }
    }


    /**
     * 判断是否为首次使用应用
     */
    public static boolean isFirstLaunch(Context mContext) {
        // Defaults to true when the key is absent, so the first call returns true and stores
        // false; every later call returns false.
        boolean isFirst = (Boolean) PrefsUtil.get(mContext, "key.first.active", true);
        if (isFirst) {
            PrefsUtil.put(mContext, "key.first.active", false);
        }
        return isFirst;
    }

    /**
     * 计时器
     */
    public static void onAppPlayTime(Context context) {
        synchronized (lock) {
            // Clears a pending heartbeat so a queued message cannot close the session again after
            // it has been reset here.
            if (handler.hasMessages(CODE_APP_PLAY_TIME)) {
                handler.removeMessages(CODE_APP_PLAY_TIME);
            }

            // Example: a start of 1000 s and a call at 1045 s give 45; when no session is open
            // startTime is 0, so time equals the current seconds value.
            long time = AndroidUtils.getCurrentTimeSeconds() - startTime;
            startTime = 0L;

            // A negative result is dropped without a report, but startTime has already been reset
            // either way.
            if (time >= 0) {
                StatEvents.reportEventWithValue(context, "app_play_time", time + "");
            }
        }
    }

    /**
     * 使用30秒定时器检测时长埋点上传
     */
    public static void scheduleHeartbeat() {
        // Posts nothing while no session is open; repeated calls can queue several messages, which
        // onAppPlayTime and onAppForeground remove together.
        if (startTime != 0L) {
            handler.sendEmptyMessageDelayed(CODE_APP_PLAY_TIME, DELAY);
        }
    }

    /**
     * app进行前台
     */
    public static void onAppForeground() {
        synchronized (lock) {
            // Returning to the foreground cancels the pending heartbeat, so it cannot close the
            // current session.
            if (handler.hasMessages(CODE_APP_PLAY_TIME)) {
                handler.removeMessages(CODE_APP_PLAY_TIME);
            }

            // Opens a new session only after the previous one was closed, so an unclosed session
            // keeps its original start time.
            if (startTime == 0) {
                startTime = AndroidUtils.getCurrentTimeSeconds();
                StatEvents.reportEventWithValue(SdkFacade.getApplication(), "app_start", startTime + "");
            }
        }
    }


    /**
     * 判断应用进程是否已不在前台（进程重要性不为前台时返回true）
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo process = iterator.next();
                // Returns true only when this package's process is found with an importance other
                // than IMPORTANCE_FOREGROUND; a null list or no matching process gives false.
                if (process.processName.equals(context.getPackageName())) {
                    if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

}
