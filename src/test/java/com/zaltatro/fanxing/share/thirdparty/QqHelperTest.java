package com.zaltatro.fanxing.share.thirdparty;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaltatro.fanxing.b.b.login.QqLogin;
import com.zaltatro.shortvideo.core.auth.event.AuthResult;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * P4: QQ sign-in and share on a phone without QQ: the caller hears the error (and nothing else),
 * and the login screen gets a failed sign-in for QQ (partner 1) on the event bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QqHelperTest {

    @Test
    public void signInAndShareReportQqMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QqHelper qq = new QqHelper(activity);
        final List<String> heard = new ArrayList<String>();

        qq.loginQq(new QqHelper.QqLoginCallback() {
            public void onLoginSuccess(String accessToken, String openId) { heard.add("login ok"); }
            public void onCancel() { heard.add("login cancel"); }
            public void onError(String error) { heard.add("login error: " + error); }
        });
        qq.shareToQq(new Bundle(), new QqHelper.QqShareCallback() {
            public void onComplete() { heard.add("share ok"); }
            public void onCancel() { heard.add("share cancel"); }
            public void onError(String error) { heard.add("share error: " + error); }
        });
        qq.shareToQzone(null, new QqHelper.QzoneShareCallback() {
            public void onComplete() { heard.add("qzone ok"); }
            public void onCancel() { heard.add("qzone cancel"); }
            public void onError(String error) { heard.add("qzone error: " + error); }
        });

        assertEquals("[login error: QQ is not installed, share error: QQ is not installed,"
                + " qzone error: QQ is not installed]", heard.toString());
    }

    private final List<AuthResult> results = new ArrayList<AuthResult>();

    public void onEvent(AuthResult result) {
        results.add(result);
    }

    @Test
    public void qqLoginPostsAFailedSignIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
        try {
            new QqLogin(activity).authorize();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, results.size());
        assertEquals(AuthResult.STATUS_ERROR, results.get(0).status);
        assertEquals(1, results.get(0).partnerId);
    }
}
