// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: signs in through the
// Weibo client. With no client on the phone a sign-in fails at once, and no result comes back.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorizeClientSso(WbAuthListener listener) {
        if (listener != null) {
            listener.onFailure(new WbConnectErrorMessage("-1", "Weibo client is not installed"));
        }
    }

    /** Results of a client sign-in; none is ever started, so there is nothing to hand on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
