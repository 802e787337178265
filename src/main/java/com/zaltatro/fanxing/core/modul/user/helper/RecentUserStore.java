/*
 * Keeps the recent logins as a Gson JSON list in PrefsStore under recentUserKey. Every call loads
 * the whole list, edits it in memory and writes the whole list back. An empty stored string means
 * there is no list, and loadRecentUsers then returns null rather than an empty list.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RecentUserStore {
    public static String recentUserKey = "RECENT_USER_INFO_KEY";
    /**
     * Once the stored list holds this many entries, saveRecentUser returns without writing, even
     * for a user already in it.
     */
    public static int maxRecentUsers = Integer.MAX_VALUE;

    /**
     * 存储最近登陆用户
     *
     * @param username
     * @param md5Password
     */
    public static void saveRecentUser(String username, String md5Password) {
        List<RecentUserInfo> recentUsers = loadRecentUsers();
        // A null list (nothing stored, or JSON that failed to load) is replaced below by a new
        // one-element list.
        if (recentUsers != null) {
            if (recentUsers.size() >= maxRecentUsers) {
                return;
            }
            boolean hasRecord = false;
            for (RecentUserInfo recentUserInfo : recentUsers) {
                // A match needs an equal username, plus a password that equals the stored one or,
                // if non-empty, contains it. A match only refreshes lastLoginTime, otherwise a new
                // entry is appended.
                if (recentUserInfo.getUsername().equals(username)
                        && (recentUserInfo.getMd5Password().equals(md5Password) || (!TextUtils.isEmpty(md5Password) && md5Password
                        .contains(recentUserInfo.getMd5Password())))) {
                    recentUserInfo.setLastLoginTime(System.currentTimeMillis());
                    hasRecord = true;
                    break;
                }
            }
            if (!hasRecord) {
                RecentUserInfo info = new RecentUserInfo(username, md5Password, System.currentTimeMillis());
                recentUsers.add(info);
            }
        } else {
            recentUsers = new ArrayList<RecentUserInfo>(1);
            RecentUserInfo info = new RecentUserInfo(username, md5Password, System.currentTimeMillis());
            recentUsers.add(info);
        }
        Gson gson = new Gson();
        String jsonString = gson.toJson(recentUsers);
        PrefsStore.putString(recentUserKey, jsonString);
    }

    /**
     * 加载最近登陆用户
     *
     * @return
     */
    public static List<RecentUserInfo> loadRecentUsers() {
        List<RecentUserInfo> list = null;
        String jsonStr = PrefsStore.getString(recentUserKey, "");
        // An empty or missing value skips parsing, and null is returned.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<RecentUserInfo>>() {
                }.getType();
                list = gson.fromJson(jsonStr, listType);
                // The list is sorted by RecentUserInfo's natural ordering, and any exception from
                // parsing or sorting makes the result null.
                Collections.sort(list);
            } catch (Exception e) {
                list = null;
            }
        }
        return list;
    }

    /**
     * 移除最近登录用户的信息
     *
     * @param username
     */
    public static void removeRecentUser(String username) {
        List<RecentUserInfo> recentUsers = loadRecentUsers();
        if (recentUsers != null) {
            final Iterator<RecentUserInfo> iterator = recentUsers.iterator();
            while (iterator.hasNext()) {
                final RecentUserInfo recentUserInfo = iterator.next();
                // Only the first entry with this username is removed.
                if (recentUserInfo.getUsername().equals(username)) {
                    iterator.remove();
                    break;
                }
            }
            // An emptied list is stored as "", so the next load returns null.
            if (recentUsers.size() == 0) {
                PrefsStore.putString(recentUserKey, "");
                return;
            }
            Gson gson = new Gson();
            String jsonString = gson.toJson(recentUsers);
            PrefsStore.putString(recentUserKey, jsonString);
        }
    }
}
