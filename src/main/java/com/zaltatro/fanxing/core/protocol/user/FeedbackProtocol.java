/*
 * Submits user feedback through the base request with a null path, naming its endpoint by the
 * shortvideoUserFeedback config key and turning off the base address. Besides the contact, the
 * text and the picture addresses, it adds the session's kugouId, the device model, the OS release
 * and the app version code, but no token.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's feedback: how to reach them, what they wrote, and the uploaded pictures
 * (their addresses, joined with commas).
 */
public class FeedbackProtocol extends HttpProtocol {

    public FeedbackProtocol(Context context) {
        super(context);
        // The address comes whole from the config.
        setNeedBaseUrl(false);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoUserFeedback;
    }

    public void submitFeedback(String contact, String content, String imgs, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("contact", contact);
            params.put("content", content);
            // A null picture list is sent as an empty string, so the field is always present; two
            // pictures arrive as "url1,url2".
            params.put("imgs", imgs == null ? "" : imgs);
            params.put("kugouId", UserSession.getKugouId());
            params.put("model", android.os.Build.MODEL);
            params.put("sysVersion", android.os.Build.VERSION.RELEASE);
            params.put("appVersion", SdkFacade.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(null, params, callback);
    }
}
