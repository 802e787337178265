/*
 * Asks the server whether the current user has collected a given expression. The endpoint comes
 * from a configuration key, and the user id, the expression id and, when logged in, the session
 * token go out as GET parameters through the inherited requestGet. The answer arrives through the
 * callback.
 */
package com.zaltatro.collegeshortvideo.module.expression.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class ExpressionCollectStatusRequest extends HttpProtocol
{
    @Override
    protected FxConfigKey getConfigKey()
    {
        return FxConfigKeys.shortvideoExpressionListPrivate;
    }

    public ExpressionCollectStatusRequest(Context context)
    {
        super(context);
    }

    @Override
    public int requestMethod()
    {
        return 2;
    }

    public void requestCollectStatus(String expression_id, ResponseCallback callback)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // The user id is sent even when logged out; only the token depends on login, so an
            // anonymous caller still sends a request, just without a token.
            jsonObject.put("userid", String.valueOf(UserSession.getUserId()));
            if (UserSession.isLoggedIn())
            {
                jsonObject.put("token", UserSession.getToken());
            }
            jsonObject.put("expression_id", expression_id);
        } catch (Exception ex)
        {
            // A failed put is only logged, so the request below still goes out with whatever
            // fields were added before the failure.
            ex.printStackTrace();
        }
        super.requestGet(null, jsonObject, callback);
    }
}
