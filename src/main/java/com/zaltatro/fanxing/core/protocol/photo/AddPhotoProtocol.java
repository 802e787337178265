/*
 * Starts from PhotoProtocol's userParams, adds the file name, id and size, and passes "/photo/add"
 * to request.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an uploaded picture (its file name, id and size) to the user's album.
 */
public class AddPhotoProtocol extends PhotoProtocol {

    public AddPhotoProtocol(Context context) {
        super(context);
    }

    public void addPhoto(String fileName, String fileId, int fileSize, ResponseCallback callback) {
        JSONObject params = userParams();
        try {
            params.put("fileName", fileName);
            params.put("fileId", fileId);
            params.put("fileSize", fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even if a put failed; that error is only logged, and the request goes out with
        // the keys set so far.
        request("/photo/add", params, callback);
    }
}
