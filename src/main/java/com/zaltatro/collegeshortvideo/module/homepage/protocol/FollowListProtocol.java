/*
 * Requests the labelled recommended-user list with the session's user id and token, using the
 * shortvideoLabelRecUser config key and method code 2.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class FollowListProtocol extends HttpProtocol {
    public FollowListProtocol(Context context) {
        super(context);
    }

    public void fetch(ResponseCallback callback){
        JSONObject args = new JSONObject();

        // If a put fails, the exception is ignored and the request still goes out with whatever
        // fields were set.
        try {
            args.put("userid", UserSession.getUserId());
            args.put("token", UserSession.getToken());
        } catch (Exception e) {

        }

        // Passes null as the URL, unlike RecommendProtocol, which looks its URL up in config
        // itself.
        super.request(null, args, callback);
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoLabelRecUser;
    }
}
