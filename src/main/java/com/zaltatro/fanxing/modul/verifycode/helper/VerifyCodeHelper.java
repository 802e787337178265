/*
 * Runs one slider-verification flow at a time for any number of callers and tells every waiting
 * caller when it fails. startVerifyCodeForScene queues a VerifyObserver. The first one queued
 * while none is current becomes currentObserver and triggers requestVerifyCodeJs, while later ones
 * only wait. The outcome arrives through onEvent, which sends timeout and failure codes to
 * processVerifyFail. That method either retries once or shows a toast and calls onVerifyFail on
 * every queued listener, and takeAndResetObservers then empties the shared state so the next start
 * begins a fresh flow.
 */
package com.zaltatro.fanxing.modul.verifycode.helper;

import android.app.Activity;
import android.util.Log;

import com.zaltatro.fanxing.core.analytics.EventReporter;
import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.apm.ApmManager;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.ActivityCleaner;
import com.zaltatro.fanxing.modul.verifycode.entity.EventVerifyCode;
import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 验证码流程辅助类，失败时回调监听者
 */
public class VerifyCodeHelper {

    /**
     * Held weakly so this process-wide singleton does not keep a finished activity alive;
     * detachActivity compares against it, and onEvent and a matching detach clear it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Every add, take or clear of observers, and every write to currentObserver except reads, runs
     * while holding this lock.
     */
    private final Object lock = new Object();

    /**
     * Non-null while a flow is running. It is also in observers, and its sceneMark feeds the APM
     * parameters and the special cases in processVerifyFail.
     */
    private VerifyObserver currentObserver;
    /**
     * Every listener waiting on the running flow, the current one included, in the order they
     * asked.
     */
    private List<VerifyObserver> observers = new LinkedList<>();
    /**
     * Fully qualified class names of the activities from which finishSocketActivities starts
     * finishing.
     */
    private Set<String> finishActivityNames = new HashSet<>();
    /**
     * Counts failures of the running flow and is reset to 0 when a new flow starts;
     * processVerifyFail allows one retry.
     */
    private int retryCount;

    public interface VerifyCodeResultListener {
        void onVerifyFail(int step, int errorCode);
    }

    /**
     * One caller's request. sceneMark is the path part of the request URL, or null when the URL
     * can't be parsed.
     */
    private static class VerifyObserver {
        int sceneId;
        String sceneMark;
        VerifyCodeResultListener listener;
    }

    private static class SingletonHolder {
        private static final VerifyCodeHelper instance = new VerifyCodeHelper();
    }

    public static VerifyCodeHelper getInstance() {
        return SingletonHolder.instance;
    }

    private VerifyCodeHelper() {
        finishActivityNames.add("com.zaltatro.fanxing.modul.kugoulive.concertroom.ConcertRoomActivity");
        finishActivityNames.add("com.zaltatro.fanxing.modul.kugoulive.chatroom.KugouLiveChatRoomActivity");
        finishActivityNames.add("com.zaltatro.fanxing.modul.liveroominone.ui.LiveRoomInOneActivity");
        finishActivityNames.add("com.zaltatro.fanxing.core.modul.liveroom.pkroom.ui.PkLiveRoomActivity");
    }

    public void attachActivity(Activity activity) {
        Log.d("VerifyCodeTest", "VerifyCodeHelper attachVerifyCodeActivity activity:" + activity);
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Only the activity last passed to attachActivity counts. A detach from any other activity, or
     * after the reference was cleared or collected, changes nothing. A match drops all observers
     * without calling their listeners and ends the current flow.
     */
    public void detachActivity(Activity activity) {
        Log.d("VerifyCodeTest", "VerifyCodeHelper detachVerifyCodeActivity input activity:" + activity);
        if (activityRef != null){
            Activity current = activityRef.get();
            Log.d("VerifyCodeTest", "VerifyCodeHelper detachVerifyCodeActivity current activity:" + current);
            if (current != null && activity == current) {
                // activity与目前存的是同一个, 则去除监听者
                takeAndResetObservers();
                clearActivityRef();
            }
        }
    }

    private void clearActivityRef() {
        activityRef = null;
    }

    public void startVerifyCode(String requestUrl, VerifyCodeResultListener verifyCodeResultListener) {
        // Same as startVerifyCodeForScene with scene id 99.
        startVerifyCodeForScene(99, requestUrl, verifyCodeResultListener);
    }

    public void startVerifyCodeForScene(int sceneId, String requestMethod, VerifyCodeResultListener verifyCodeResultListener) {
        // A null listener makes the call a no-op: nothing is queued and no flow starts.
        if (verifyCodeResultListener != null) {
            Log.d("VerifyCodeTest", "VerifyCodeHelper startVerifyCode");
            VerifyObserver observer = createObserver(sceneId, requestMethod, verifyCodeResultListener);
            boolean originVerifyStatus;
            // Adding the observer and claiming currentObserver happen in one locked step, so of
            // two concurrent starts only one sees no current observer and launches the request.
            synchronized (lock) {
                addObserver(observer);
                originVerifyStatus = currentObserver != null;
                if (currentObserver == null){
                    currentObserver = observer;
                }
            }
            // Only the caller that started the flow resets retryCount and requests. A second
            // caller arriving mid-flow is only queued and later gets onVerifyFail with the rest.
            if (!originVerifyStatus) {
                retryCount = 0;
                requestVerifyCodeJs();
            }
        }
    }

    private void addObserver(VerifyObserver observer) {
        observers.add(observer);
    }

    /**
     * Returns a copy and empties the shared list, so the caller can iterate the result while new
     * observers are added. It is called only under lock, from takeAndResetObservers.
     */
    private List<VerifyObserver> takeObservers() {
        List<VerifyObserver> currentObserverList = new LinkedList<>();
        currentObserverList.addAll(observers);
        clearObservers();
        return currentObserverList;
    }

    private void clearObservers() {
        observers.clear();
    }

    private VerifyObserver createObserver(int sceneId, String requestUrl, VerifyCodeResultListener verifyCodeResultListener) {
        VerifyObserver observer = new VerifyObserver();
        observer.sceneId = sceneId;
        observer.sceneMark = getScenePath(requestUrl);
        observer.listener = verifyCodeResultListener;
        return observer;
    }

    /**
     * For "/user/login?x=1" the mark is "/user/login". A string that URI rejects, or null, logs
     * the stack trace and yields null.
     */
    private String getScenePath(String requestUrl) {
        String mark = null;
        try {
            URI uri = new URI(requestUrl);
            mark = uri.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("VerifyCodeTest", "VerifyCodeHelper getSceneMark requestUrl:" + requestUrl + "  sceneMark:" + mark);
        return mark;
    }

    private void requestVerifyCodeJs() {
        // Does nothing when no flow is current; otherwise it reports the fx_verify_code_js event
        // and starts APM timing for the current observer's scene.
        if (!checkProgramException()) {
            Log.d("VerifyCodeTest", "VerifyCodeHelper requestVerifyCodeJsUrl");
            EventReporter.reportEvent(SdkFacade.getApplication(), "fx_verify_code_js");
            startApm();
        }
    }

    private void startVerifyCheck(String ticket) {
        if (!checkProgramException()) {
            Log.d("VerifyCodeTest", "VerifyCodeHelper startVerifyCheck");
        }
    }

    public void onEvent(EventVerifyCode verifyCode) {
        // With no current flow the event is dropped and any stray observers are cleared. Otherwise
        // activityRef is cleared for every event, so a later detachActivity no longer matches and
        // won't reset observers.
        if (!checkProgramException()) {
            clearActivityRef();
            if (verifyCode != null) {
                Log.d("VerifyCodeTest", "VerifyCodeHelper onEvent verifyCode.eventWhat:" + verifyCode.eventWhat);
                if (EventVerifyCode.VERIFY_CODE_BACK_SUCCESSDE == verifyCode.eventWhat) {
                    EventReporter.reportEvent(SdkFacade.getApplication(), "fx_verify_code_success");
                    // This branch casts eventObj to ThirdVerifyInfo and passes its ticket on; it
                    // neither resets observers nor calls any listener.
                    String ticket = ((ThirdVerifyInfo) verifyCode.eventObj).ticket;
                    startVerifyCheck(ticket);
                } else if (EventVerifyCode.VERIFY_CODE_BACK_TIMEOUT == verifyCode.eventWhat) {
                    processVerifyFail(2, 4);
                } else if (EventVerifyCode.VERIFY_CODE_BACK_FAIL == verifyCode.eventWhat) {
                    processVerifyFail(2, 2);
                } else {
                    // Cancel, FROM_KEYCODE and any other code are handled like a failure: step 2,
                    // error 2.
                    processVerifyFail(2, 2);
                }
            }
        }
    }

    /**
     * Returns true when no flow is current, after emptying observers; the check repeated inside
     * the lock confirms the state before clearing.
     */
    private boolean checkProgramException() {
        if (currentObserver == null) {
            synchronized (lock) {
                if (currentObserver == null) {
                    Log.d("VerifyCodeTest", "VerifyCodeHelper checkProgramIsException is true, will removeAllObserver");
                    clearObservers();
                    return true;
                }
            }
        }
        return false;
    }

    // step: 1 获取JS, 2 验证码界面, 3 验证码接口
    private void processVerifyFail(int step, int errorCode) {
        Log.d("VerifyCodeTest", "VerifyCodeHelper processVerifyFail step:" + step + "  errorCode:" + errorCode);
        reportApmFail(step);
        // Requests whose URL gave no sceneMark get special handling. A timeout (step 2, code 4)
        // ends the flow silently, dropping observers without callbacks, and finishes the listed
        // room activities. Step 3 requests again without counting a retry, and every other case
        // falls through.
        if (currentObserver != null && currentObserver.sceneMark == null) {
            if (step == 2 && errorCode == 4) {
                takeAndResetObservers();
                finishSocketActivities();
                return;
            } else if (step == 3) {
                requestVerifyCodeJs();
                return;
            }
        }
        // retryCount starts at 0, so the first failure makes it 1 and retries. The second failure
        // makes it 2 and gives up: one toast, then every queued listener gets onVerifyFail with
        // the same step and code.
        if (++retryCount <= 1 && currentObserver != null) {
            requestVerifyCodeJs();
        } else {
            showErrorToast(step);
            // Observers are taken and currentObserver cleared before listeners run, so a listener
            // that calls startVerifyCode starts a new flow instead of joining this one.
            List<VerifyObserver> allObserver = takeAndResetObservers();
            if (allObserver != null && !allObserver.isEmpty()) {
                for (VerifyObserver observer : allObserver) {
                    if (observer.listener != null){
                        observer.listener.onVerifyFail(step, errorCode);
                    }
                }
            }
        }
    }

    /**
     * Steps other than 1 to 3 keep the generic message.
     */
    private void showErrorToast(int step) {
        String errorMessage = "验证码未知错误";
        switch (step) {
            case 1:
                errorMessage = "验证码获取JS错误";
                break;
            case 2:
                errorMessage = "验证码界面错误";
                break;
            case 3:
                errorMessage = "验证码接口错误";
                break;
        }
        ActivityCleaner.showToast(SdkFacade.getApplication(), errorMessage);
    }

    private void finishSocketActivities() {
        // Walks a copy of the activity list and collects the first live activity whose class is in
        // finishActivityNames, plus every live activity listed after it. For example, [A,
        // LiveRoomInOneActivity, B] collects the last two and finishes B before
        // LiveRoomInOneActivity, going from the end back. Nothing is finished when no listed class
        // is present.
        List<WeakReference<Activity>> activitiesHasStart = SdkFacade.getActivityStack();
        if (activitiesHasStart != null && !activitiesHasStart.isEmpty()) {
            List<WeakReference<Activity>> currentActivityStack = new ArrayList<>();
            currentActivityStack.addAll(activitiesHasStart);
            List<Activity> willFinishActivityList = null;
            for (WeakReference<Activity> activityWeakReference : currentActivityStack) {
                Activity activity = activityWeakReference.get();
                if (activity != null) {
                    FxLogger.debug("VerifyCodeTest", "VerifyCodeHelper finishSocketActivityAndAbove activity:" + activity.getClass().getName());
                    if (finishActivityNames.contains(activity.getClass().getName()) || willFinishActivityList != null) {
                        if (willFinishActivityList == null) {
                            willFinishActivityList = new ArrayList<>();
                        }
                        willFinishActivityList.add(activity);
                    }
                }
            }
            if (willFinishActivityList != null && !willFinishActivityList.isEmpty()) {
                for (int i = willFinishActivityList.size() - 1; i >= 0; i--) {
                    Activity activity = willFinishActivityList.get(i);
                    FxLogger.debug("VerifyCodeTest", "VerifyCodeHelper finishSocketActivityAndAbove activity:" + activity.getClass().getName() + "  finish!");
                    activity.finish();
                }
            }
        }
    }

    /**
     * Under one lock it hands back every observer and clears currentObserver, so
     * checkProgramException then reports no flow and the next start begins fresh.
     */
    private List<VerifyObserver> takeAndResetObservers() {
        synchronized (lock) {
            List<VerifyObserver> allObserver = takeObservers();
            currentObserver = null;
            return allObserver;
        }
    }

    /**
     * Starts timing and tags both para and tab with the scene path, or with the empty string when
     * no observer is current.
     */
    private void startApm() {
        Log.d("VerifyCodeTest", "VerifyCodeHelper startApm");
        ApmDataEnum.APM_KAN_VERIFY_CODE_RATE.startTimeConsuming();
        ApmDataEnum.APM_KAN_VERIFY_CODE_RATE.addParams("para", currentObserver == null ? "" : currentObserver.sceneMark);
        ApmDataEnum.APM_KAN_VERIFY_CODE_RATE.addParams("tab", currentObserver == null ? "" : currentObserver.sceneMark);
    }

    private void reportApmFail(int step) {
        // Only a running measurement is reported, with fs set to the step and te to E2, and then
        // ended. The next requestVerifyCodeJs starts a new one, so each attempt reports at most
        // one failure.
        if (ApmDataEnum.APM_KAN_VERIFY_CODE_RATE.isRunning()) {
            Log.d("VerifyCodeTest", "VerifyCodeHelper reportApmFail");
            ApmDataEnum.APM_KAN_VERIFY_CODE_RATE.addParams("fs", String.valueOf(step));
            ApmDataEnum.APM_KAN_VERIFY_CODE_RATE.addParams("te", "E2");
            ApmManager.getInstance().report(ApmDataEnum.APM_KAN_VERIFY_CODE_RATE, false);
            ApmDataEnum.APM_KAN_VERIFY_CODE_RATE.end();
        }
    }
}
