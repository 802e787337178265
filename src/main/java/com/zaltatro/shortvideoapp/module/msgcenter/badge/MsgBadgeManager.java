package com.zaltatro.shortvideoapp.module.msgcenter.badge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.model.TabCount;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Unread counts of the message centre (likes, comments, system messages, new guests). While
 * initialized it polls the server every shortvideo.msg.poll.time.length seconds and posts the
 * total to the message tab (TabCount, tab 4): a number, -1 for a plain dot (new guests only), 0
 * to clear it. A list that the user has read stores the newest offset it showed (PrefsStore);
 * its count drops to 0 once that offset reaches the newest one the server reported.
 */
public class MsgBadgeManager {

    public static final int TAB_MESSAGE = 4;

    private static final int DEFAULT_POLL_SECONDS = 60;

    private static volatile MsgBadgeManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean running;

    private int likeCount;
    private int likeNewestOffset;
    private int commentCount;
    private int commentNewestOffset;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            pull();
        }
    };

    public static MsgBadgeManager getInstance() {
        if (instance == null) {
            synchronized (MsgBadgeManager.class) {
                if (instance == null) {
                    instance = new MsgBadgeManager();
                }
            }
        }
        return instance;
    }

    private MsgBadgeManager() {
    }

    public void initialize() {
        if (running) {
            return;
        }
        running = true;
        reload();
    }

    public void release() {
        running = false;
        handler.removeCallbacks(pollTask);
    }

    /**
     * Drops the counts of the account before (login, logout) and asks the server anew.
     */
    public void reload() {
        handler.removeCallbacks(pollTask);
        likeCount = 0;
        likeNewestOffset = 0;
        commentCount = 0;
        commentNewestOffset = 0;
        postUnreadCount();
        if (running) {
            pull();
        }
    }

    public int getLikeUnread() {
        if (PrefsStore.getStarOffset(UserSession.getUserId()) >= likeNewestOffset) {
            return 0;
        }
        return likeCount;
    }

    public int getCommentUnread() {
        if (PrefsStore.getCommentOffset(UserSession.getUserId()) >= commentNewestOffset) {
            return 0;
        }
        return commentCount;
    }

    public int getSystemUnread() {
        return PrefsStore.getSystemUnreadCount(UserSession.getUserId());
    }

    /**
     * -1 when guests came that the guest list has not shown yet, else 0.
     */
    public int hasNewGuest() {
        return PrefsStore.getBool("HAS_NEW_GUEST" + UserSession.getKugouId(), false) ? -1 : 0;
    }

    public int getTotalUnread() {
        if (!UserSession.isLoggedIn()) {
            return 0;
        }
        return getLikeUnread() + getCommentUnread() + getSystemUnread();
    }

    public void postUnreadCount() {
        int total = getTotalUnread();
        if (total <= 0 && UserSession.isLoggedIn()) {
            total = hasNewGuest();
        }
        EventBus.getDefault().post(new TabCount(TAB_MESSAGE, total));
    }

    /**
     * Writes the stored preferences as JSON beside the database backups (the cache folder).
     */
    public void exportPreferences() {
        Context context = FxApplication.appContext;
        JSONObject json = new JSONObject();
        Map<String, ?> entries = PrefsStore.getAllEntries();
        if (entries != null) {
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        File target = new File(context.getCacheDir(), "svapp_prefs.json");
        FileUtils2.writeString(json.toString(), target.getAbsolutePath());
    }

    private void pull() {
        if (!running) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            scheduleNext();
            return;
        }
        final long uid = UserSession.getUserId();
        new MsgPullRequest(FxApplication.appContext).pull(uid, new HttpProtocol.JsonObjectCallback() {
            @Override
            public void onObject(JSONObject data) {
                if (data != null && uid == UserSession.getUserId()) {
                    apply(uid, data);
                }
                postUnreadCount();
                scheduleNext();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                scheduleNext();
            }

            @Override
            public void onNetworkError() {
                scheduleNext();
            }
        });
    }

    /**
     * The answer: {"star": {"count", "offset"}, "comment": {"count", "offset"}, "system":
     * {"count", "offset"}, "guest": {"has_new", "content"}}, counts of messages newer than the
     * offsets sent, offsets of the newest messages.
     */
    void apply(long uid, JSONObject data) {
        JSONObject star = data.optJSONObject("star");
        if (star != null) {
            likeCount = star.optInt("count", 0);
            likeNewestOffset = star.optInt("offset", 0);
        }
        JSONObject comment = data.optJSONObject("comment");
        if (comment != null) {
            commentCount = comment.optInt("count", 0);
            commentNewestOffset = comment.optInt("offset", 0);
        }
        JSONObject system = data.optJSONObject("system");
        if (system != null && system.optInt("offset", 0) > PrefsStore.getSystemMaxOffset(uid)) {
            PrefsStore.setSystemUnreadCount(uid, system.optInt("count", 0));
        }
        JSONObject guest = data.optJSONObject("guest");
        if (guest != null && guest.optInt("has_new", 0) == 1) {
            long kugouId = UserSession.getKugouId();
            PrefsStore.putBool("HAS_NEW_GUEST" + kugouId, true);
            PrefsStore.putString("NEW_GUEST_CONTENT" + kugouId, guest.optString("content", ""));
        }
    }

    private void scheduleNext() {
        if (!running) {
            return;
        }
        int seconds = ConfigManager.getInstance().getInt(FxConfigKeys.shortvideoMsgPollTimeLength);
        if (seconds <= 0) {
            seconds = DEFAULT_POLL_SECONDS;
        }
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, seconds * 1000L);
    }

    static class MsgPullRequest extends HttpProtocol {

        MsgPullRequest(Context context) {
            super(context);
            // The address comes whole from the config.
            setNeedBaseUrl(false);
        }

        /**
         * Sends the newest offsets that the user has read; the server counts what is newer.
         */
        void pull(long uid, ResponseCallback callback) {
            String url = ConfigManager.getInstance().getString(FxConfigKeys.shortvideoMsgPull);
            JSONObject params = new JSONObject();
            try {
                params.put("userid", UserSession.getKugouId());
                params.put("token", UserSession.getToken());
                params.put("star_offset", PrefsStore.getStarOffset(uid));
                params.put("comment_offset", PrefsStore.getCommentOffset(uid));
                params.put("system_offset", PrefsStore.getSystemMaxOffset(uid));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request(url, params, callback);
        }
    }
}
