/*
 * Builds a request for an audio list and sends it as a GET to one of two absolute URLs, chosen by
 * type. Type 0 asks for the signed-in user's own list and sends their token. Type 1 asks for
 * another user's public list and names the signed-in user as looker.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐列表
 */
public class AudioListProtocol extends HttpProtocol {
    public AudioListProtocol(Context context) {
        super(context);
    }
    
    /**
     * songHash is sent as audio_id. kugouId is read only when type is 1.
     */
    public void requestAudioList(int type, long kugouId, String songHash, ResponseCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
                jsonObject.put("appid", 2899);
                jsonObject.put("version", SdkFacade.getVersionCode());
                jsonObject.put("mid", getDeviceId());
                jsonObject.put("audio_id", songHash);
                String requestUrl = "";
                // Any other type adds no identity fields and leaves requestUrl at its initial
                // value.
                if(type==0){
                    jsonObject.put("token", UserSession.getToken());
                    jsonObject.put("userid", UserSession.getUserId());
                    requestUrl = "https://media.example/v1/user/audio/list/private";
                }else if(type==1){
                    jsonObject.put("looker", UserSession.getUserId());
                    jsonObject.put("userid", kugouId);
                    requestUrl = "https://media.example/v1/user/audio/list/public";
                }
                setNeedBaseUrl(false);
                requestGet(requestUrl, jsonObject, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected FxConfigKey getConfigKey() {
        // No config key is supplied, because requestAudioList passes its own absolute URL.
        return null;
    }
}
