/*
 * Base for calls that build a JSON request from common fields plus call-specific pairs, look up
 * the address in ConfigManager under the key each subclass returns, and send the request by GET or
 * POST through HttpProtocol. Results are passed unchanged through WholeAnswer to the caller's
 * ResponseCallback.
 */
package com.zaltatro.collegeshortvideo.module.player.comment;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the comment service calls. Their callers read the whole answer (err_code, message,
 * list, count), so get and post hand it on as is instead of only its data field.
 */
public abstract class BaseCommentApi extends HttpProtocol {

    protected BaseCommentApi(Context context) {
        super(context);
    }

    /**
     * The common fields and the given fields, each a name followed by its value.
     */
    protected JSONObject commonParams(Object... fields) {
        JSONObject params = new JSONObject();
        try {
            params.put("appid", 2899);
            params.put("version", getVersion());
            params.put("mid", getDeviceId());
            // The user id and token are added only for a logged-in session; otherwise the request
            // goes without them.
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
            }
            // Fields are read two at a time, so commonParams("tid", "5") puts tid=5; a field that
            // shares a name with a common one replaces it.
            for (int i = 0; i < fields.length; i += 2) {
                params.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the fields put so far are still returned.
            e.printStackTrace();
        }
        return params;
    }

    protected String getUrl() {
        // The address is looked up each time a request is sent, not stored.
        return ConfigManager.getInstance().getString(getConfigKey());
    }

    protected void get(JSONObject params, ResponseCallback callback) {
        requestGet(getUrl(), params, new WholeAnswer(callback));
    }

    protected void post(JSONObject params, ResponseCallback callback) {
        requestPost(getUrl(), params, new WholeAnswer(callback));
    }

    @Override
    protected abstract FxConfigKey getConfigKey();

    /**
     * Each method drops the event when no callback was given.
     */
    private static class WholeAnswer extends RawStringCallback {
        private final ResponseCallback target;

        WholeAnswer(ResponseCallback target) {
            this.target = target;
        }

        @Override
        public void onSuccess(String data) {
            if (target != null) target.onSuccess(data);
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            if (target != null) target.onFail(errorCode, errorMessage);
        }

        @Override
        public void onNetworkError() {
            if (target != null) target.onNetworkError();
        }

        @Override
        public void onFinish() {
            if (target != null) target.onFinish();
        }
    }
}
