package com.zaltatro.fanxing.core.modul.user.session;

import com.zaltatro.fanxing.core.modul.user.entity.ExtUserInfo;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.protocol.user.ConfigKeyProtocolL;
import com.zaltatro.fanxing.core.protocol.user.ConfigKeyProtocolM;

/**
 * 用户信息管理
 */
public class UserInfoManager {

    /**
     * The volatile field pairs with the double null check, so another thread sees a fully built
     * instance once the first check finds it non-null.
     */
    private static volatile UserInfoManager instance;
    private LoginUserInfo loginUser;
    private ExtUserInfo extUser;
    private ConfigKeyProtocolL configKeyProtocolL = new ConfigKeyProtocolL(null);
    private ConfigKeyProtocolM configKeyProtocolM = new ConfigKeyProtocolM(null);
    private long userId;
    private boolean loggedIn;
    private boolean offline;
    private boolean locked;

    /**
     * 获取单例
     */
    public static UserInfoManager getInstance() {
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

    /**
     * Unlike reset, this clears the id and both user objects even while locked, and leaves the
     * loggedIn and offline flags unchanged.
     */
    public void clear() {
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
        // While locked, the whole reset is skipped, so the user objects and both flags keep their
        // values.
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
}
