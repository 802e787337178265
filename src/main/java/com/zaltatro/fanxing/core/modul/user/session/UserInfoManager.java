/*
 * Keeps one process-wide holder for the current user's login and extended profiles, which refresh
 * fetches from the server. setUserId chooses whose profiles refresh requests; clear and reset drop
 * the held profiles, and reset also updates the offline and logged-in flags. A response is applied
 * only if the user id has not changed since its request was sent.
 */
package com.zaltatro.fanxing.core.modul.user.session;

import com.zaltatro.fanxing.core.modul.user.entity.ExtUserInfo;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfo;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.model.UserInfoChangedEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.user.ExtUserInfoProtocol;
import com.zaltatro.fanxing.core.protocol.user.LoginUserInfoProtocol;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息管理
 */
public class UserInfoManager {

    private static volatile UserInfoManager instance;
    private LoginUserInfo loginUser;
    private ExtUserInfo extUser;
    private LoginUserInfoProtocol configKeyProtocolL = new LoginUserInfoProtocol(null);
    private ExtUserInfoProtocol configKeyProtocolM = new ExtUserInfoProtocol(null);
    private long userId;
    private boolean loggedIn;
    private boolean offline;
    private boolean locked;

    /**
     * 获取单例
     */
    public static UserInfoManager getInstance() {
        // Double-checked locking: the volatile instance makes the first, unlocked read see a fully
        // built object, and the second check inside the lock stops two threads that both saw null
        // from each creating an instance.
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null)
                    instance = new UserInfoManager();
            }
        }
        return instance;
    }

    private UserInfoManager() {
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void clear() {
        // Zeroing the id makes later refresh calls return early, and it makes callbacks still in
        // flight discard their results, since they compare against the current id.
        this.userId = 0;
        clearUsers();
    }

    public void logout() {
        reset(false);
    }

    /**
     * 未锁定时清空用户信息并重置状态
     */
    public void reset(boolean offline) {
        // While locked is true, the call changes nothing, including the flags.
        if (!locked) {
            clearUsers();

            this.offline = offline;
            this.loggedIn = false;
        }
    }

    private void clearUsers() {
        loginUser = null;
        extUser = null;
    }

    /**
     * Loads the user's info and extended info from the server; each one that arrives replaces the
     * held one and is announced with a UserInfoChangedEvent.
     */
    public void refresh() {
        // The id is captured before the requests so that each callback can tell whether setUserId
        // or clear changed it in the meantime. For example, a response for id 42 that arrives
        // after a switch to 57 is dropped.
        final long requestedId = userId;
        if (requestedId <= 0) {
            return;
        }
        loggedIn = true;
        JSONObject params = new JSONObject();
        try {
            params.put("userid", requestedId);
            params.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        configKeyProtocolL.requestInfo(params, new HttpProtocol.TypedObjectCallback<LoginUserInfo>() {
            @Override
            public Class<LoginUserInfo> getTargetClass() {
                return LoginUserInfo.class;
            }

            @Override
            public void onObject(LoginUserInfo object) {
                if (requestedId == userId && object != null) {
                    loginUser = object;
                    // The session's current user becomes a new UserInfo that holds only the login
                    // profile; the extended profile stays in this manager.
                    UserSession.setCurrentUser(new UserInfo(object));
                    EventBus.getDefault().post(new UserInfoChangedEvent());
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
            }

            @Override
            public void onNetworkError() {
            }
        });
        // Both requests are issued without waiting for each other, so the two results can arrive
        // in either order, and each one posts its own UserInfoChangedEvent; listeners may
        // therefore see two events per refresh. Failures and network errors leave the held
        // profiles unchanged.
        configKeyProtocolM.requestInfo(params, new HttpProtocol.TypedObjectCallback<ExtUserInfo>() {
            @Override
            public Class<ExtUserInfo> getTargetClass() {
                return ExtUserInfo.class;
            }

            @Override
            public void onObject(ExtUserInfo object) {
                if (requestedId == userId && object != null) {
                    extUser = object;
                    EventBus.getDefault().post(new UserInfoChangedEvent());
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
            }

            @Override
            public void onNetworkError() {
            }
        });
    }
}
