/*
 * Requests the signed-in user's sign info, sending userid, token, version and device id. On status
 * 1 it caches the response's data object in JsonCache under the user id followed by "sign_info".
 * When show_type is also 1, it queues a UserIdHolder event for EventBus through DeferredTaskQueue
 * instead of posting it at once. fetchSignInfo is the entry point, and it does nothing unless the
 * id given matches the current session user.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.collegeshortvideo.module.homepage.helper.DeferredTaskQueue;
import com.zaltatro.collegeshortvideo.module.homepage.model.UserIdHolder;
import com.zaltatro.common.utils.JsonCache;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 获取当前用户的sign_info并缓存
 */
public class SignInfoProtocol extends HttpProtocol {

    public SignInfoProtocol(Context mContext) {
        super(mContext);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoSignInfoGet;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    public void requestSignInfo(final ResponseCallback callback) {
        JSONObject js = new JSONObject();
        try {
            js.put("userid", UserSession.getUserId());
            js.put("appid", "YOUR_APP_ID");
            js.put("token", UserSession.getToken());
            js.put("version", getVersion());
            js.put("mid", getDeviceId());
        } catch (Exception e) {
        }
        super.request(null, js, callback);
    }

    public static void fetchSignInfo(final Context context, final long kugouId) {

        // For any id other than the current session user's, this is a no-op, so the cache only
        // receives entries for the logged-in user.
        if (kugouId == UserSession.getUserId()) {
            new SignInfoProtocol(context).requestSignInfo(new RawStringCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jobj = new JSONObject(json);
                        int status = jobj.optInt("status");
                        if (status == 1) {
                            final int show_type = jobj.optInt("show_type");
                            // The key is the decimal id followed by the suffix, so id 12345 gives
                            // "12345sign_info". optJSONObject yields null when data is absent or
                            // is not an object.
                            JsonCache.get(context).put(kugouId + "sign_info", jobj.optJSONObject("data"));
                            if (show_type == 1) {
                                // The event is queued on DeferredTaskQueue, so subscribers receive
                                // it when that queue runs its tasks, not inside this response
                                // callback.
                                DeferredTaskQueue.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new UserIdHolder(kugouId));
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // Failures and network errors do nothing, so the cache keeps whatever it held
                // before this call.
                @Override
                public void onFail(Integer errorCode, String errorMessage) {

                }

                @Override
                public void onNetworkError() {
                }
            });
        }
    }
}
