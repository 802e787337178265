package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments on a picture; the answer is the new comment.
 */
public class SetCommentProtocol extends HttpProtocol {

    public SetCommentProtocol(Context context) {
        super(context);
    }

    private static JSONObject userParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", UserSession.getKugouId());
            params.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public void setComment(int photoId, String content, ResponseCallback callback) {
        JSONObject params = userParams();
        try {
            params.put("photoId", photoId);
            params.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("/photo/comment/add", params, callback);
    }
}
