/*
 * Runs its cleanup once: unless the update_6500 flag in PrefsStore is set, it blanks one stored
 * credential pair in PrefsHelper preferences and then sets the flag.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.storage.PrefsHelper;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

public class LegacyCredentialCleaner {

    public static void clearLegacyCredentials(Context context) {
        boolean update = PrefsStore.getBool("update_6500", false);
        if (!update) {
            try {
                String userName = PrefsHelper.getPreference(context, "KEY_USERNAME");
                String password = PrefsHelper.getPreference(context, "KEY_PASSWORD");
                String openId = PrefsHelper.getPreference(context, "KEY_OPEN_ID");
                String pId = PrefsHelper.getPreference(context, "KEY_PARTNER_ID");
                // Only one pair is cleared: username and password when both are non-empty,
                // otherwise open id and partner id when both are; a half-filled pair is left as it
                // is.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                    PrefsHelper.putPreference(context, "KEY_USERNAME", "");
                    PrefsHelper.putPreference(context, "KEY_PASSWORD", "");
                } else if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(pId)) {
                    PrefsHelper.putPreference(context, "KEY_OPEN_ID", "");
                    PrefsHelper.putPreference(context, "KEY_PARTNER_ID", "");
                }

            } catch (Exception ignored) {
            }
            // Set outside the try, so the flag is recorded even when reading or writing
            // preferences threw, and the cleanup is never retried.
            PrefsStore.putBool("update_6500", true);
        }
    }
}
