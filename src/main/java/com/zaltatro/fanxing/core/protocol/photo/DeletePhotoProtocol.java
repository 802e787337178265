package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes a picture from the user's album.
 */
public class DeletePhotoProtocol extends HttpProtocol {

    public DeletePhotoProtocol(Context context) {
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

    public void deletePhoto(int photoId, ResponseCallback callback) {
        JSONObject params = userParams();
        try {
            params.put("photoId", photoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("/photo/delete", params, callback);
    }
}
