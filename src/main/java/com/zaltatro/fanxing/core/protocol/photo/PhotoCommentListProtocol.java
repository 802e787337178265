package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of the comments on a picture; the owner (isOwner) also sees hidden ones.
 */
public class PhotoCommentListProtocol extends HttpProtocol {

    public PhotoCommentListProtocol(Context context) {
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

    public void getCommentList(int photoId, int page, int pageSize, boolean isOwner, ResponseCallback callback) {
        JSONObject params = userParams();
        try {
            params.put("photoId", photoId);
            params.put("page", page);
            params.put("pageSize", pageSize);
            params.put("isOwner", isOwner ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("/photo/comment/list", params, callback);
    }
}
