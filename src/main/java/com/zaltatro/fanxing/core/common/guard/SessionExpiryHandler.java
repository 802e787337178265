/*
 * Static helpers sort numeric response codes into a password-changed group and a ban group, and
 * show the matching notice to the user. Each show method gets the application context from
 * SdkFacade and passes it to SdkFacade.onAppCreated. It then checks its own static timestamp,
 * which it updates only when it actually shows something, so the password and token tips each
 * appear at most once per 5000 ms. postBanEvent instead broadcasts an AccountBanEvent on the
 * default EventBus. The three timestamps are plain static fields shared by all callers, with no
 * synchronization.
 */
package com.zaltatro.fanxing.core.common.guard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.event.AccountBanEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import de.greenrobot.event.EventBus;

public class SessionExpiryHandler {

    /**
     * Epoch-millisecond times of the last tip of each kind. They start at 0, so the first call
     * passes the 5000 ms check.
     */
    static long lastPasswordTipTime;
    static long lastTokenTipTime;
    static long lastBanTipTime;

    /**
     * Membership test against a fixed set of four codes. Any other value, 0 included, returns
     * false.
     */
    public static boolean isPasswordChangedCode(int code){
        return code == 1100107 || code == 1100109 || code == 1100108 || code == 1100110;
    }
    
    public static boolean isBanCode(int code){
        return code == 1100111 || code == 1100112;
    }

    public static void showPasswordChangedTip(String msg) {
        Context context = SdkFacade.getApplication();
        if(context != null) {
            
            SdkFacade.onAppCreated(context);
            
            long now = System.currentTimeMillis();
            long duration = now - lastPasswordTipTime;
            
            // The timestamp is stored only when the app is in the foreground and the tip is shown.
            // A call made in the background therefore does not hold back a foreground tip that
            // follows within 5 s.
            if (duration >= 5000) {
                boolean isTop = AndroidUtils.isAppInForeground(context);
                if (isTop) {
                    // A null or empty msg falls back to a fixed default text.
                    ToastUtils.makeLongText(context, TextUtils.isEmpty(msg) ? "密码已更改，请重新登录" : msg);
                    lastPasswordTipTime = now;
                }
            }
        }
    }
    
    public static void showTokenExpiredTip(String msg) {
        Context context = SdkFacade.getApplication();
        if(context != null) {
            
            SdkFacade.onAppCreated(context);
            
            long now = System.currentTimeMillis();
            long duration = now - lastTokenTipTime;
            
            if (duration >= 5000) {
                boolean isTop = AndroidUtils.isAppInForeground(context);
                if (isTop) {
                    ToastUtils.makeLongText(context, TextUtils.isEmpty(msg) ? "token已过期，请重新登录" : msg);
                    lastTokenTipTime = now;
                }
            }
        }
    }
    
    public static void showBanNotice(final int code, final String message) {
    	Context context = SdkFacade.getApplication();
        if(context != null) {
            
            SdkFacade.onAppCreated(context);
            
            long now = System.currentTimeMillis();
            long duration = now - lastBanTipTime;
            
            // The ban path checks the top activity from SdkFacade instead of the foreground state
            // used by the other two tips.
            if (duration >= 5000) {  
            	Activity activity = SdkFacade.getTopActivity();            
                if(activity != null) {
                    // A finishing activity gets only a toast, and only for a non-empty message.
                    // lastBanTipTime is not updated here, so another ban notice can follow at
                    // once.
                    if (activity.isFinishing()){
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.makeLongText(context, message);
                        }
                    }else {
                        // Only a BaseActivity can show the ban dialog. Any other top activity gets
                        // nothing and the timestamp stays unchanged.
                        if (activity instanceof BaseActivity){
                        	lastBanTipTime = now;
                        	final Activity a = activity;
                        	// Posting to the main looper runs the dialog on the UI thread
                        	// whichever thread called showBanNotice. The timestamp is already set
                        	// before the dialog runs.
                        	new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										((BaseActivity) a).showSystemBanDialog(message);
									}
                        	});
                        }
                    }
                } 
                
            }
        }
    }
    
    /**
     * With a null or empty message, each of the two ban codes gets its own fixed default text, and
     * any other code keeps the empty message. The event is then posted to EventBus.getDefault()
     * for its subscribers.
     */
    public static void postBanEvent(int code, String message) {
        if (TextUtils.isEmpty(message)) {
            if (code == 1100111) {
                message = "艺人的帐号因违规被永久封号";
            } else if (code == 1100112) {
                message = "艺人的帐号因违规被临时封号";
            }
        }
        AccountBanEvent event = new AccountBanEvent(code, message);
    	EventBus.getDefault().post(event);
    }
    
}
