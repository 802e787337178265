/*
 * Checks through RecentUserStore that saved logins come back newest first with one entry per
 * account, and that removing every account leaves the loader returning null. MMKV and PrefsStore
 * are initialised first, and the stored list under RecentUserStore.recentUserKey is overwritten
 * before the saves so no earlier run's accounts show up in the order checked.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts logged in on this phone, offered again on the account login screen: latest
 * login first, one entry an account, removed when the user deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentUserStoreTest {

    /**
     * Turns the loaded users into one "[name/md5, ...]" string in stored order, so a single
     * assertEquals checks both order and content; passes a null list through as null, which the
     * last assertion relies on.
     */
    private static String accounts() {
        List<RecentUserInfo> users = RecentUserStore.loadRecentUsers();
        if (users == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (RecentUserInfo user : users) {
            names.add(user.getUsername() + "/" + user.getMd5Password());
        }
        return names.toString();
    }

    @Test
    public void recentAccountsLatestFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MMKV.initialize(context);
        PrefsStore.initStore(context);
        PrefsStore.putString(RecentUserStore.recentUserKey, "");

        RecentUserStore.saveRecentUser("alice", "a1");
        // Pauses a few milliseconds between saves so each later save happens strictly later; every
        // assertion here expects the newest save first.
        Thread.sleep(5);
        RecentUserStore.saveRecentUser("bob", "b1");
        assertEquals("[bob/b1, alice/a1]", accounts());

        Thread.sleep(5);
        // Saving alice again must not add a second entry: the list still holds two accounts, with
        // alice moved ahead of bob.
        RecentUserStore.saveRecentUser("alice", "a1");
        assertEquals("[alice/a1, bob/b1]", accounts());

        RecentUserStore.removeRecentUser("alice");
        assertEquals("[bob/b1]", accounts());
        RecentUserStore.removeRecentUser("bob");
        // Once the last account is removed the loader yields null rather than an empty list.
        assertNull(accounts());
    }
}
