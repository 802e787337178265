// Stand-in for the QQ SDK (com.tencent.connect), which no registry serves: asks QQ for the
// signed-in user's profile. No QQ sign-in ever succeeds here, so it answers with an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "not signed in to QQ", null));
        }
    }
}
