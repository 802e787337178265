package com.zaltatro.college.kugouim.constract;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.college.kugouim.IMClient;
import com.zaltatro.college.kugouim.constract.callback.ResultCallback;
import com.zaltatro.college.kugouim.constract.callback.TargetChatListener;
import com.zaltatro.college.kugouim.entities.FriendListResponse;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.entities.MatchBody;
import com.zaltatro.college.kugouim.entities.UserInfo2;
import com.zaltatro.college.kugouim.entities.VideoMessageContent;

/**
 * The IM module's side of the host: everything it needs from the app (context, the logged-in
 * user, user data, screens) goes to the IMClient that attach hands in. Before attach there is no
 * context and no user, and requests are dropped.
 */
public class BaseController {

    protected IMClient im;

    private boolean testEnv;

    public void attach(IMClient im) {
        this.im = im;
    }

    public IMClient getClient() {
        return im;
    }

    public Context getContext() {
        return im == null ? null : im.getContext();
    }

    public IMSimpleUser getCurrentUser() {
        return im == null ? null : im.getCurrentUser();
    }

    public IMSimpleUser getLoginUser() {
        return getCurrentUser();
    }

    public IMSimpleUser getUser() {
        return getCurrentUser();
    }

    /**
     * Whether the socket talks to the test servers.
     */
    public boolean isTestEnv() {
        return testEnv;
    }

    public void setTestEnv(boolean testEnv) {
        this.testEnv = testEnv;
    }

    public void openConversation(long uid) {
        if (im != null) {
            im.openConversation(uid);
        }
    }

    /**
     * A message from someone who is no contact yet: the host fetches the user and adds the
     * contact.
     */
    public void requestContact(long uid) {
        openConversation(uid);
    }

    /**
     * Lets the user pick a video for the chat; the host hands it to the target.
     */
    public void openVideoPicker(Context context, TargetChatListener target) {
        if (im != null) {
            im.openTargetChat(context, target);
        }
    }

    public void playVideo(Context context, VideoMessageContent video) {
        if (im != null) {
            im.openChatRequest(context, video);
        }
    }

    public void startFragment(Context context, Class<?> fragmentClass, Bundle args) {
        if (im != null) {
            im.openActivity(context, fragmentClass, args);
        }
    }

    public void requestMatchInfo(long uid, ResultCallback<MatchBody> callback) {
        if (im != null) {
            im.loadMessages(uid, callback);
        }
    }

    public void fetchUserInfo(ResultCallback<UserInfo2> callback) {
        if (im != null) {
            im.loadUserInfo(callback);
        }
    }

    public void loadSessions(ResultCallback<FriendListResponse> callback) {
        if (im != null) {
            im.loadSessions(callback);
        }
    }

    public void isFriend(long uid, ResultCallback<Boolean> callback) {
        if (im != null) {
            im.isFriend(uid, callback);
        }
    }
}
