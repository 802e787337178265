package com.zaltatro.common.login;

import android.content.Context;

import com.zaltatro.shortvideo.core.user.listener.LoginListener;

/**
 * Logs in without asking the user: with the login saved on this device, if there is one (else
 * the listener hears onCancel).
 */
public class LoginHelper {

    public static void login(Context context, LoginListener listener) {
        KugouLoginHelper.autoLogin(context, listener);
    }
}
