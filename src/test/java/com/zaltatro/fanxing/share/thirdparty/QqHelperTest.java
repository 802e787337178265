/*
 * Checks two sign-in failures by registering the test on the default EventBus, driving a login
 * path, then reading the AuthResult events that onEvent put into the shared results list. Each
 * test registers just before the call and unregisters in a finally block. The list therefore only
 * gains events posted during that call, and the bus does not keep the instance after a failure.
 */
package com.zaltatro.fanxing.share.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.zaltatro.collegeshortvideo.wxapi.WXEntryActivity;
import com.zaltatro.fanxing.b.b.login.QqLogin;
import com.zaltatro.shortvideo.core.auth.event.AuthResult;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * QQ sign-in on a phone without QQ: the login screen gets a failed sign-in for QQ (partner 1)
 * on the event bus. A WeChat sign-in reply (partner 36) that doesn't carry the state of the app's
 * own request fails the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QqHelperTest {

    /**
     * Filled only by onEvent. JUnit builds a fresh instance for each test method, so every test
     * starts from an empty list.
     */
    private final List<AuthResult> results = new ArrayList<AuthResult>();

    /**
     * EventBus of this package finds subscribers by the public onEvent name and its parameter
     * type. Renaming it or changing the parameter would stop delivery, and the size assertions
     * would then see 0.
     */
    public void onEvent(AuthResult result) {
        results.add(result);
    }

    @Test
    public void qqLoginPostsAFailedSignIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
        try {
            // The result must be posted before authorize returns. A post that arrived later would
            // miss the unregister in the finally block and leave results empty.
            new QqLogin(activity).authorize();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, results.size());
        assertEquals(AuthResult.STATUS_ERROR, results.get(0).status);
        assertEquals(1, results.get(0).partnerId);
    }

    @Test
    public void aWeChatReplyWithAnotherRequestsStateFails() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The saved state differs from the reply's state below, so onResp has to reject the reply
        // even though it carries a code.
        WXEntryActivity.setLoginState("1700000000000:0123456789abcdef0123456789abcdef");
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.code = "code1";
        reply.state = "1700000000001:fedcba9876543210fedcba9876543210";
        EventBus.getDefault().register(this);
        try {
            entry.onResp(reply);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, results.size());
        assertEquals(AuthResult.STATUS_ERROR, results.get(0).status);
        assertEquals(36, results.get(0).partnerId);
        // The entry screen must finish itself after handling the reply, on this failure path too.
        assertTrue(entry.isFinishing());
    }
}
