package com.zaltatro.collegeshortvideo.module.msgcenter.cache;

import com.google.gson.Gson;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.MsgContentEntity;
import com.zaltatro.collegeshortvideo.module.msgcenter.event.MsgCenterTagEvent;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

import de.greenrobot.event.EventBus;

/**
 * Messages pushed to the message centre, kept in preferences per message type: how many are
 * unread, the latest one and its time, and whether the centre's red point is due.
 */
public class MsgSaveStore {
    private static final String KEY_COUNT = "msg_save_count_";
    private static final String KEY_ENTRY = "msg_save_entry_";
    private static final String KEY_TIME = "msg_save_time_";
    private static final String KEY_RED_POINT = "msg_save_red_point";

    private MsgSaveStore() {
    }

    /**
     * One more unread message of msgType; it becomes the latest of its type and the red point is
     * due, which the home page hears of.
     */
    public static synchronized void addEntry(int msgType, MsgContentEntity entry, long createTime) {
        PrefsStore.putInt(KEY_COUNT + msgType, getCount(msgType) + 1);
        PrefsStore.putString(KEY_ENTRY + msgType, new Gson().toJson(entry));
        PrefsStore.putLong(KEY_TIME + msgType, createTime);
        setRedPointShown(true);
        EventBus.getDefault().post(new MsgCenterTagEvent());
    }

    public static int getCount(int msgType) {
        return PrefsStore.getInt(KEY_COUNT + msgType, 0);
    }

    /**
     * The latest message of msgType, or null when none was saved.
     */
    public static MsgContentEntity getLatestEntry(int msgType) {
        String json = PrefsStore.getString(KEY_ENTRY + msgType, "");
        if (json == null || json.length() == 0) return null;
        try {
            return new Gson().fromJson(json, MsgContentEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static long getLatestTime(int msgType) {
        return PrefsStore.getLong(KEY_TIME + msgType, 0L);
    }

    /**
     * The messages of msgType have been seen.
     */
    public static synchronized void clearCount(int msgType) {
        PrefsStore.putInt(KEY_COUNT + msgType, 0);
    }

    public static boolean isRedPointShown() {
        return PrefsStore.getBool(KEY_RED_POINT, false);
    }

    public static void setRedPointShown(boolean shown) {
        PrefsStore.putBool(KEY_RED_POINT, shown);
    }
}
