package com.zaltatro.college.kugouim.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.common.im.ImManager;
import com.zaltatro.fanxing.core.common.account.UserSession;

import org.java_websocket.client.WebSocketClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.StandIn;

/**
 * The IM's socket, as the sign-in starts it: signed out before the IM's thread connects (the
 * sign-out clears the session before it lets go of the IM), it connects no one and stays up, so
 * the next user to sign in connects.
 */
@RunWith(RobolectricTestRunner.class)
public class ImSocketClientTest {

    @After
    public void signOut() {
        UserSession.clear();
    }

    /** The socket's address carries the user's token and signature, so it connects over TLS. */
    @Test
    public void connectsOverTls() {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        IMManager.getInstance().attach(ImManager.getInstance());
        IMManager.getInstance().connectIfNeeded();
        for (int i = 0; i < 20 && !ImSocketClient.getInstance().isConnected(); i++) {
            ScreenText.settle();
        }
        WebSocketClient socket = ReflectionHelpers.getField(ImSocketClient.getInstance(), "webSocket");
        assertEquals("wss", socket.getURI().getScheme());
        assertTrue(ImSocketClient.getInstance().isConnected());
    }

    @Test
    public void signedOutWhileConnectingTheNextSignInConnects() {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        IMManager.getInstance().attach(ImManager.getInstance());
        IMManager.getInstance().connectIfNeeded();
        UserSession.clear();
        ScreenText.settle();

        UserSession.login(1002, StandIn.get().store().signIn(1002));
        UserSession.setUserId(1002);
        IMManager.getInstance().connectIfNeeded();
        for (int i = 0; i < 20 && !ImSocketClient.getInstance().isConnected(); i++) {
            ScreenText.settle();
        }
        assertTrue(ImSocketClient.getInstance().isConnected());
    }
}
