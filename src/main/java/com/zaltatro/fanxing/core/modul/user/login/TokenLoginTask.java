/*
 * Logs a user in with a stored user id and token by calling LoginProtocol, and routes the result
 * through an inner callback to the base class. A success hands the server's id and token to login.
 * A failure whose message equals either of the two network messages checked below keeps the local
 * session and applies cached user info. Any other failure is reported and then passed to
 * notifyLoginFailure.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.user.LoginProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.UserInfoLoader;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

public class TokenLoginTask extends AbsLoginMethod {
    private LoginProtocol.LoginCallback callback;
    private String token;
    private long userId;

    public TokenLoginTask(Context ctx, long userId, String token) {
        super(ctx);
        this.callback = new TokenLoginCallback();
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ILoginMethod.Method getMethod() {
        return ILoginMethod.Method.TOKEN;
    }

    @Override
    protected int getPartnerId() {
        return 0;
    }

    @Override
    public void execute() {
        // A new LoginProtocol is built on each call, and the stored id and token are sent with it.
        new LoginProtocol(getContext()).loginByUserToken(this.userId, this.token, this.callback);
    }

    @Override
    protected void notifyLoginSuccess(LoginResult state) {
        super.notifyLoginSuccess(state);
    }

    @Override
    protected void notifyLoginFailure(int code, String msg, String data) {
        super.notifyLoginFailure(code, msg, data);
    }

    private class TokenLoginCallback implements LoginProtocol.LoginCallback {
        private TokenLoginCallback() {
        }

        @Override
        public void onSuccess(int kugouId, String token, String userName) {
            // Uses the id and token returned by the server, not the ones this task was built with.
            TokenLoginTask.this.login(kugouId, token);
        }

        @Override
        public void onFailure(Integer code, String msg, String data) {
            int errorCode;
            // On a timeout or connection failure, keep the local session and load cached user info
            if (TextUtils.equals(msg, "请求超时") || TextUtils.equals(msg, "连接服务器失败,请稍候再试")) {
                // The locally stored id and token are reused here because the server never
                // answered, and no failure is reported.
                TokenLoginTask.this.loginInternal(TokenLoginTask.this.userId, TokenLoginTask.this.token, true);
                UserInfoLoader.applyCachedUserInfo(TokenLoginTask.this.userId);
                return;
            }
            TokenLoginTask tokenLoginTask = TokenLoginTask.this;
            // A null code becomes -1 for both the report and the notification; the notification
            // receives null instead of the data string.
            if (code != null) {
                errorCode = code.intValue();
            } else {
                errorCode = -1;
            }
            tokenLoginTask.reportLoginError(errorCode, msg, data);
            TokenLoginTask tokenLoginTask2 = TokenLoginTask.this;
            if (code != null) {
                errorCode = code.intValue();
            }
            tokenLoginTask2.notifyLoginFailure(errorCode, msg, null);
        }
    }
}
