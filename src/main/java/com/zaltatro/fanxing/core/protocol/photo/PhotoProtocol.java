/*
 * Shared base of the album requests: userParams gives each subclass a new JSON object that already
 * holds the session's kugouId and token, and the subclass adds its own fields before calling
 * request.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The album's requests: each is sent with the user's kugouId and token.
 */
public abstract class PhotoProtocol extends HttpProtocol {

    protected PhotoProtocol(Context context) {
        super(context);
    }

    /**
     * A new object is built on every call, so fields added for one request never carry into
     * another. If a put throws, the object is returned with whatever was added before it.
     */
    protected static JSONObject userParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", UserSession.getKugouId());
            params.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
