/*
 * Decides once per instance whether a same-style prompt may appear, by consuming a persisted
 * preference flag when the singleton is built. While that is enabled, addVideoId collects distinct
 * non-empty video ids. The sixth distinct id starts a single countdown. When the countdown
 * finishes with the feature enabled, ShowSameStylePopEvent is posted on the default EventBus for
 * another component to display. release cancels the countdown and dismisses any showing popup.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.text.TextUtils;
import android.widget.PopupWindow;

import com.zaltatro.collegeshortvideo.module.msgcenter.event.ShowSameStylePopEvent;
import com.zaltatro.fanxing.shortvideo.e.CountDownTimer;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.PrefsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SameStylePopManager {

    private PopupWindow popupWindow;

    private CountDownTimer countDownTimer;

    private List<String> videoIds;

    private boolean sameStyleEnabled;

    private boolean countdownFinished;

    private boolean hasTriggered = false;

    public static SameStylePopManager instance;

    private SameStylePopManager() {
        // Read only here, so the value stays fixed for the whole life of the singleton.
        sameStyleEnabled = consumeNeedShowFlag();

    }

    public static SameStylePopManager getInstance() {
        // Checked again inside the class lock so two threads racing past the first check still
        // create only one instance.
        if (instance == null) {
            synchronized (SameStylePopManager.class) {
                if (instance == null) {
                    instance = new SameStylePopManager();
                }
            }
        }
        return instance;
    }

    // 读取是否需要显示同款弹框，读取后即重置为false
    private boolean consumeNeedShowFlag() {
        // An absent key defaults to true, so the first read on a fresh install returns true and
        // writes false; later reads return false until something else stores true.
        boolean isNeed = (boolean) PrefsUtil.get(SdkFacade.getApplication(), "is_need_show_same_style_pop", true);
        if (isNeed) {
            PrefsUtil.put(SdkFacade.getApplication(), "is_need_show_same_style_pop", false);
        }
        return isNeed;
    }

    public boolean isSameStyleEnabled() {
        return sameStyleEnabled;
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void addVideoId(String videoId) {
        // Once triggered, further calls are ignored, so the list stops growing at six ids.
        if (isSameStyleEnabled() && !hasTriggered) {
            if (videoIds == null) {
                videoIds = new ArrayList<String>();
            }
            if (!TextUtils.isEmpty(videoId) && !videoIds.contains(videoId)) {
                videoIds.add(videoId);
            }
            // Checked on each call, but hasTriggered limits this to one countdown start per
            // instance.
            if (videoIds.size() == 6) {
                hasTriggered = true;
                startCountdown();
            }
        }
    }

    private void startCountdown() {
        if (countDownTimer == null) {
            // Created lazily and reused by any later start.
            countDownTimer = new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // With the feature off, the first tick reporting 3000 or fewer milliseconds
                    // left dismisses the popup and cancels the timer.
                    if (!isSameStyleEnabled()) {
                        if (millisUntilFinished <= 3000) {
                            dismissPopup();
                            countDownTimer.cancel();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // The event is posted only when the feature is enabled at finish time.
                    if (isSameStyleEnabled()) {
                        countdownFinished = true;
                        EventBus.getDefault().post(new ShowSameStylePopEvent());
                    }

                }
            };
        }
        countDownTimer.start();
    }

    /**
     * hasTriggered and videoIds are not reset, so later addVideoId calls on this instance never
     * start the countdown again.
     */
    public void release() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dismissPopup();
    }

}
