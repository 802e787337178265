/*
 * Requests the daily recommended video list with a size set by the constructor. It adds the user
 * id only for signed-in users, and it may read from cache unless the caller asks for a refresh.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日推荐
 *
 */
public class DailyVideoProtocol extends HttpProtocol implements ProtocolRequest {
    /**
     * The constructor always overwrites this initial 30 with its argument.
     */
    private int size = 30;

    public DailyVideoProtocol(Context context, int size) {
        super(context);
        this.size = size;
    }

    @Override
    public void requestData(boolean isRefresh, ResponseCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if(UserSession.isLoggedIn()) {

                jsonObject.put("pid", UserSession.getKugouId());
            }
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // fromCache is !isRefresh, so a refresh call (true) asks for no cached copy, while a
        // normal load (false) allows one.
        super.requestGet(!isRefresh, "http://portal.example/mfx-shortvideo/video/daily", jsonObject, callback);

    }


    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoDaily;
    }
}
