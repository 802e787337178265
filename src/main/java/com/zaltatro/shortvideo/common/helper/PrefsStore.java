/*
 * Wraps one static MMKV instance as a typed key-value store after moving the old SharedPreferences
 * file of the same name into it. Get/put pairs read and write by key, with a caller-supplied
 * default. The message helpers build per-user keys by appending the user ID to a fixed prefix.
 * Several setters filter their input: offsets only move upward, times must be positive and the
 * report length is capped.
 */
package com.zaltatro.shortvideo.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.tencent.mmkv.MMKV;

import java.util.Map;
import java.util.Set;

/**
 * @desc key-value存储
 */
public class PrefsStore {
    /**
     * Null until initStore runs; every other method dereferences it, so initStore must be called
     * first in each process.
     */
    private static MMKV mmkv = null;

    public static void initStore(Context context) {
        if (mmkv == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("dk_app_config", Context.MODE_PRIVATE);
            // MULTI_PROCESS_MODE lets several processes of the app share this store.
            mmkv = MMKV.mmkvWithID("dk_app_config", MMKV.MULTI_PROCESS_MODE);
            mmkv.importFromSharedPreferences(sharedPreferences);
            // Clearing the old file after import means a later process running initStore imports
            // nothing, so it cannot overwrite newer MMKV values with stale ones.
            sharedPreferences.edit().clear().commit();
        }
    }

    public static Map<String, ?> getAllEntries() {
        return mmkv.getAll();
    }

    public static boolean getBool(String key, boolean defValue) {
        return mmkv.decodeBool(key, defValue);
    }

    public static void putBool(String key, boolean value) {
        mmkv.encode(key, value);
    }

    public static int getInt(String key, int defValue) {
        return mmkv.decodeInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        mmkv.encode(key, value);
    }

    public static long getLong(String key, long defValue) {
        return mmkv.decodeLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        mmkv.encode(key, value);
    }

    public static String getString(String key, String defValue) {
        return mmkv.decodeString(key, defValue);
    }

    public static void putString(String key, String value) {
        mmkv.encode(key, value);
    }

    public static Set<String> getStringSet(String key, Set<String> defValue) {
        return mmkv.decodeStringSet(key, defValue);
    }

    public static void putStringSet(String key, Set<String> value) {
        mmkv.encode(key, value);
    }

    public static int getCommentOffset(long currentUID) { // 评论位置信息
        return getInt("msg_comment_offset" + currentUID, 0);
    }

    /**
     * Only raises the stored offset: with 10 stored, 7 is ignored and 12 replaces it. For user 42
     * the key is msg_comment_offset42.
     */
    public static void setCommentOffset(long uID, int commentOffset) {
        int oldOffset = getCommentOffset(uID);
        if (oldOffset < commentOffset) {
            putInt("msg_comment_offset" + uID, commentOffset);
        }
    }

    public static int getStarOffset(long currentUID) { // 被点赞位置信息
        return getInt("msg_star_offset" + currentUID, 0);
    }

    public static void setStarOffset(long uID, int starOffset) {
        int oldOffset = getStarOffset(uID);
        if (oldOffset < starOffset) {
            putInt("msg_star_offset" + uID, starOffset);
        }
    }

    public static int getSystemMaxOffset(long currentUID) {
        return getInt("msg_system_max_offset" + currentUID, 0);
    }

    /**
     * Follows the same raise-only rule as the comment and star offsets.
     */
    public static void setSystemMaxOffset(long uID, int messageOffset) {
        int oldOffset = getSystemMaxOffset(uID);
        if (oldOffset < messageOffset) {
            putInt("msg_system_max_offset" + uID, messageOffset);
        }
    }

    public static int getSystemUnreadCount(long uID) {
        return getInt("msg_system_unread_count" + uID, 0);
    }


    /**
     * Unlike the offsets, any value is written, so the count can go back down to zero.
     */
    public static void setSystemUnreadCount(long uID, int messageOffset) {
        putInt("msg_system_unread_count" + uID, messageOffset);
    }

    public static long getDbSaveTime() {
        return getLong("db_save_time", 0);
    }

    public static void setDbSaveTime(long time) {
        if (time > 0) {
            putLong("db_save_time", time);
        }
    }

    public static int getBiPostTimeLength() {
        return getInt("bi_post_timelength", 0);
    }

    /**
     * Non-positive values are ignored and larger ones are capped: 450 is stored as 300, and 120
     * stays 120.
     */
    public static void setBiPostTimeLength(int time) {
        if (time > 0) {
            int timeLength = time > 300 ? 300 : time;
            putInt("bi_post_timelength", timeLength);
        }
    }

    public static void setServerTimeGap(long timestamp) {
        if (timestamp > 0) {
            // Stores server time minus milliseconds since boot, e.g. 1,000,000 - 400,000 =
            // 600,000. If timestamp is in milliseconds, adding a later elapsedRealtime to this gap
            // estimates the current server time.
            putLong("server_time_gap", timestamp - SystemClock.elapsedRealtime());
        }
    }

    public static long getServerTimeGap() {
        return getLong("server_time_gap", 0);
    }
}
