/*
 * Requests one page of a picture's comments by adding photo id, page, page size and an owner flag
 * to PhotoProtocol's userParams and passing "/photo/comment/list" to request.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of the comments on a picture; the owner (isOwner) also sees hidden ones.
 */
public class PhotoCommentListProtocol extends PhotoProtocol {

    public PhotoCommentListProtocol(Context context) {
        super(context);
    }

    public void getCommentList(int photoId, int page, int pageSize, boolean isOwner, ResponseCallback callback) {
        JSONObject params = userParams();
        try {
            params.put("photoId", photoId);
            params.put("page", page);
            params.put("pageSize", pageSize);
            // The flag goes out as 1 or 0 rather than as org.json's true or false.
            params.put("isOwner", isOwner ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("/photo/comment/list", params, callback);
    }
}
