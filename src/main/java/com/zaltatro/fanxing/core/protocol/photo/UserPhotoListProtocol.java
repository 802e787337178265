/*
 * Requests one page of a user's album from /photo/list. The own-album call reuses the other-user
 * call with the session's kugouId as userId, so both send the same fields.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of the pictures of the user's album (getSelfPhotoList) or of another user's
 * (getHePhotoList). Refreshes skip the cached copy.
 */
public class UserPhotoListProtocol extends PhotoProtocol {

    public UserPhotoListProtocol(Context context) {
        super(context);
    }

    public void getSelfPhotoList(boolean isRefresh, int page, int pageSize, ResponseCallback callback) {
        getHePhotoList(isRefresh, UserSession.getKugouId(), page, pageSize, callback);
    }

    public void getHePhotoList(boolean isRefresh, long userId, int page, int pageSize, ResponseCallback callback) {
        JSONObject params = userParams();
        try {
            params.put("userId", userId);
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set just before request: a refresh (true) turns cached data off, while a normal page
        // load (false) turns it on.
        setEnableCacheData(!isRefresh);
        request("/photo/list", params, callback);
    }
}
