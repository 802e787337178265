package com.zaltatro.fanxing.core.protocol.live;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a real-name verification made with another document than the resident ID: the document's
 * kind and number, the uploaded photos (front, back, held in hand, business licence; absent ones
 * empty), the name and the phone.
 */
public class RealNameAuthenProtocol extends HttpProtocol {
    private static final String PATH = "/realname/authen/submit";

    public RealNameAuthenProtocol(Context context) {
        super(context);
    }

    public void submitOtherAuthen(long kugouId, int authenType, String identityNum, String frontPhoto,
                                  String backPhoto, String holdingPhoto, String businessPhoto, String realName,
                                  long phoneNum, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", kugouId);
            params.put("token", UserSession.getToken());
            params.put("type", authenType);
            params.put("identityNum", identityNum == null ? "" : identityNum);
            params.put("frontPhoto", frontPhoto == null ? "" : frontPhoto);
            params.put("backPhoto", backPhoto == null ? "" : backPhoto);
            params.put("holdingPhoto", holdingPhoto == null ? "" : holdingPhoto);
            params.put("businessPhoto", businessPhoto == null ? "" : businessPhoto);
            params.put("realName", realName);
            params.put("phone", phoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(PATH, params, callback);
    }
}
