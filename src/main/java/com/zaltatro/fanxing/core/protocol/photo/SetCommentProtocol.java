/*
 * Adds a comment to a picture. The session's kugouId and token from userParams, plus photoId and
 * content, are posted to /photo/comment/add through the base request.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments on a picture; the answer is the new comment.
 */
public class SetCommentProtocol extends PhotoProtocol {

    public SetCommentProtocol(Context context) {
        super(context);
    }

    public void setComment(int photoId, String content, ResponseCallback callback) {
        JSONObject params = userParams();
        try {
            params.put("photoId", photoId);
            params.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put has failed, the request still goes out with the fields added so far.
        request("/photo/comment/add", params, callback);
    }
}
