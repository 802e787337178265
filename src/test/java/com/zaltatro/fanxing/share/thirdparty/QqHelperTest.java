package com.zaltatro.fanxing.share.thirdparty;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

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
 * QQ sign-in on a phone without QQ: the login screen gets a failed sign-in for QQ (partner 1)
 * on the event bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QqHelperTest {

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
