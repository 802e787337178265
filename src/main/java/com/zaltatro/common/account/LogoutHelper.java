package com.zaltatro.common.account;

import android.content.Context;

import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.shortvideoapp.module.msgcenter.badge.MsgBadgeManager;

/**
 * Logs the user out (session, saved login, push, IM) and clears the message badges of the
 * account.
 */
public class LogoutHelper {

    public static void logout(Context context) {
        UserHelper.logout(context);
        MsgBadgeManager.getInstance().reload();
    }
}
