/*
 * Queries whether the current user has applied by posting JSON parameters to a fixed endpoint
 * through the inherited request.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 描述：查询预约状态
 */
public class IsApplyRequest extends HttpProtocol {
	
	public IsApplyRequest(Context context) {
		super(context);
       
    }

    /**
     * 查询预约状态
     */
    public void requestIsApply(ResponseCallback responseCallback) {
        JSONObject params = new JSONObject();
        try {
            // Only the app id is always sent, plus uid and token for logged-in users. This request
            // uses the key uid where the others use userid, and it sends no version or device id.
            params.put("appid",2899);
            if (UserSession.isLoggedIn()) {
                params.put("uid", UserSession.getUserId());
                params.put("token",UserSession.getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request("https://activity.service.example/api/v1/music_league/is_apply",params,responseCallback);
    }
    
	@Override
	protected FxConfigKey getConfigKey() {
		// Supplies the shortvideoPkApply key to the inherited protocol code.
		return FxConfigKeys.shortvideoPkApply;
	}

	 @Override
	    public int requestMethod() {
	        return 2;
	    }
}
