package com.zaltatro.common.login;

import android.content.Context;

import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.core.user.entity.UserData;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;

/**
 * Logs in again with the Kugou id and token saved at the last login (UserHelper.saveKugouLogin).
 */
public class KugouLoginHelper {

    /**
     * Whether a saved login (id and token) is there.
     */
    public static boolean canAutoLogin() {
        return getSavedLogin(SdkFacade.getContext()) != null;
    }

    /**
     * Logs in with the saved id and token; without them the listener hears onCancel.
     */
    public static void autoLogin(Context context, LoginListener listener) {
        UserData saved = getSavedLogin(context);
        if (saved == null) {
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        UserHelper.loginByKugouToken(context, saved.getKugouUserId(), saved.getKugouToken(), listener);
    }

    private static UserData getSavedLogin(Context context) {
        if (context == null) {
            return null;
        }
        UserData saved = UserHelper.getSavedUser(context);
        if (saved == null || saved.getKugouUserId() <= 0 || saved.getKugouToken() == null
                || saved.getKugouToken().length() == 0) {
            return null;
        }
        return saved;
    }
}
