/*
 * Adds the photo id to PhotoProtocol's userParams and passes "/photo/delete" to request.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes a picture from the user's album.
 */
public class DeletePhotoProtocol extends PhotoProtocol {

    public DeletePhotoProtocol(Context context) {
        super(context);
    }

    public void deletePhoto(int photoId, ResponseCallback callback) {
        JSONObject params = userParams();
        try {
            params.put("photoId", photoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even after a failed put, which is only logged.
        request("/photo/delete", params, callback);
    }
}
