/*
 * Base class for the login flows. A subclass's execute() sends its own request and, on success,
 * calls login(). login() runs the device risk check and then completeLogin(), which stores the
 * session, loads user info, calls notifyLoginSuccess, sets up UserInfoManager and connects IM.
 * Failures go through reportLoginError for APM metrics and then notifyLoginFailure, which clears
 * UserSession, posts LOGIN_FAIL and calls the listener. Subclasses override both notify methods
 * and call super first, so these base steps run before each subclass's own metric handling.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.common.im.ImManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.entity.UserIdInfo;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;
import com.zaltatro.fanxing.core.push.PushRegistrar;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.UserInfoLoader;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;

import de.greenrobot.event.EventBus;

public abstract class AbsLoginMethod implements ILoginMethod {

    private Context mContext;
    /**
     * Optional listener; it stays null unless setCallback is called, so each use is null-checked.
     */
    private LoginListener loginCallback;
    private LoginRiskChecker mRiskChecker;
    private String channelCode;

    public AbsLoginMethod(Context context) {
        mContext = context;
        channelCode = String.valueOf(SdkFacade.getChannelCode());
        mRiskChecker = new LocalLoginRiskChecker(mContext);
    }

    /**
     * Returns this so a caller can write setCallback(listener).execute() in one chain.
     */
    public ILoginMethod setCallback(LoginListener callback) {
        loginCallback = callback;
        return this;
    }

    protected Context getContext() {
        return mContext;
    }

    protected void notifyLoginSuccess(LoginResult state) {
        Method method = getMethod();
        // Third-party logins record the partner id as the login type and the others record the
        // enum value. For example, partner 36 gives loginType 36 and ACCOUNT gives 2.
        int loginType = method == Method.THIRD ? getPartnerId() : method.value;
        if (DebugLog.isDebug) {
            DebugLog.infoTag("AbsLoginMethod", "method:" + method + " loginType:" + loginType);
        }
        // Stored for every method; the other shown subclasses all return 0 here.
        UserSession.setPartnerId(getPartnerId());
        UserSession.setLoginType(loginType);
        EventMessage msg = new EventMessage(EventMessage.LOGIN_SUCCESS, state);
        EventBus.getDefault().post(msg);
        // The bus event and push registration run before the listener, so subscribers see the
        // login before the caller's onSuccess.
        PushRegistrar.register(mContext, state.kugouId);
        if (loginCallback != null) {
            loginCallback.onSuccess(state);
        }
    }

    protected void notifyLoginFailure(int code, String msg, String extra) {
        // Session state is wiped before any subscriber or listener hears of the failure.
        UserSession.clear();
        EventBus.getDefault().post(new EventMessage(EventMessage.LOGIN_FAIL, null));
        if (loginCallback != null) {
            loginCallback.onError(code, msg, extra);
        }
    }

    protected void login(long kugouId, String token) {
        loginInternal(kugouId, token, false);
    }

    protected void loginInternal(long kugouId, String token, boolean offlineLogin) {
        int checkResult = mRiskChecker.checkRisk(kugouId);
        // A result of 1 blocks the login with code 8 (switchable account limit reached); any other
        // value lets it continue.
        if (checkResult == 1) {
            notifyLoginFailure(8,
                    "可切换账号已达到上限，请登录本人账号",
                    null);
        } else {
            // Runs before completeLogin, which reads kugouId and token back from UserSession
            // instead of taking these arguments.
            UserHelper.onTokenLogin(kugouId, token);
            UserIdInfo userIdInfo = new UserIdInfo();
            // Always marks the user as not new, so a LoginResult built on this path has isNew
            // false.
            userIdInfo.setIsNew(0);
            userIdInfo.setUserId(kugouId);
            completeLogin(userIdInfo);
            // Set only after completeLogin, so code reacting to the success notification still
            // sees the earlier offline flag.
            UserSession.setOfflineLogin(offlineLogin);
        }
    }

    protected void reportLoginError(int code, String msg, String content) {
        Method method = getMethod();
        // Each timed method reports only while its timer is still running: the timer is discarded
        // and a failed rate record is started with stage "01". TOKEN has no branch, so nothing is
        // reported for it.
        if (method == Method.THIRD) {
            if (ApmDataEnum.APM_THIRD_LOGIN_TIME.isRunning()) {
                ApmDataEnum.APM_THIRD_LOGIN_TIME.remove();
                ApmDataEnum.APM_THIRD_LOGIN_RATE.startRate(false);
                ApmDataEnum.APM_THIRD_LOGIN_RATE.addError(content, "01", code);
            }
        } else if (method == Method.MOBILE) {
            if (ApmDataEnum.APM_FAST_LOGIN_TIME.isRunning()) {
                ApmDataEnum.APM_FAST_LOGIN_TIME.remove();
                ApmDataEnum.APM_FAST_LOGIN_RATE.startRate(false);
                ApmDataEnum.APM_FAST_LOGIN_RATE.addError(content, "01", code);
            }
        } else if (method == Method.KG_FAST) {
            if (ApmDataEnum.APM_KUGOU_ONE_KEY_LOGIN_TIME.isRunning()) {
                ApmDataEnum.APM_KUGOU_ONE_KEY_LOGIN_TIME.remove();
                ApmDataEnum.APM_KUGOU_ONE_KEY_LOGIN_RATE.startRate(false);
                ApmDataEnum.APM_KUGOU_ONE_KEY_LOGIN_RATE.addError(content, "01", code);
            }
        } else if (method == Method.ACCOUNT) {
            if (ApmDataEnum.APM_FX_LOGIN_TIME.isRunning()) {
                ApmDataEnum.APM_FX_LOGIN_TIME.remove();
                ApmDataEnum.APM_FX_LOGIN_RATE.startRate(false);
                ApmDataEnum.APM_FX_LOGIN_RATE.addError(content, "01", code);
            }
        } else if (method == Method.REGISTER) {
            // Register has no timer, so its failed rate record is started unconditionally.
            ApmDataEnum.APM_REGISTER_RATE.startRate(false);
            ApmDataEnum.APM_REGISTER_RATE.addError(content, "01", code);
        }
    }

    protected abstract int getPartnerId();

    protected void completeLogin(UserIdInfo userIdInfo) {
        boolean isNew = userIdInfo.getIsNew() == 1;
        long userId = userIdInfo.getUserId();
        // kugouId and token come from UserSession; the argument supplies only userId and the
        // new-user flag, where only an isNew of exactly 1 counts.
        long kugouId = UserSession.getKugouId();
        String token = UserSession.getToken();
        UserSession.setUserId(userId);
        UserHelper.saveKugouLogin(mContext, kugouId, token);
        UserInfoLoader.loadUserInfo(mContext, kugouId);
        final LoginResult loginState = new LoginResult(userId, kugouId, token, isNew);
        // Listeners are notified before initUserData and the IM connection, so they run before
        // UserInfoManager is given the new id.
        notifyLoginSuccess(loginState);
        initUserData(userId);
        // Attaches only when not yet attached, so repeated logins don't attach twice;
        // connectIfNeeded is called on every login.
        if (!IMManager.getInstance().isAttached()) {
            IMManager.getInstance().attach(ImManager.getInstance());
        }
        IMManager.getInstance().connectIfNeeded();
        BiController.getInstance().dispatch(TrackEvent.event14020);
    }

    /**
     * 初始化用户相关数据
     *
     * @param userId 当前用户的id
     */
    private void initUserData(long userId) {
        UserInfoManager.getInstance().setUserId(userId);
        UserInfoManager.getInstance().refresh();
    }
}
