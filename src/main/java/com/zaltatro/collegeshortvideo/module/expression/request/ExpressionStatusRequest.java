/*
 * Requests an expression's detail status from the endpoint under its configuration key. The
 * expression id is sent as a GET parameter, and the session token is added when the user is logged
 * in.
 */
package com.zaltatro.collegeshortvideo.module.expression.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

/**
 * 表情详情模型
 * 
 */
public class ExpressionStatusRequest extends HttpProtocol
{
    @Override
    protected FxConfigKey getConfigKey()
    {
        return FxConfigKeys.shortvideoExpressionDetail;
    }

    public ExpressionStatusRequest(Context context)
    {
        super(context);
    }

    @Override
    public int requestMethod()
    {
        return 2;
    }

    public void requestStatus(String expression_id, ResponseCallback callback)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // putOpt skips the key when the value is null, so a null id leaves expression_id out
            // of the request instead of throwing.
            jsonObject.putOpt("expression_id", expression_id);
            if (UserSession.isLoggedIn())
            {
                // Unlike the collect-status request, no user id is sent, so the server can only
                // tell who is asking from this token.
                jsonObject.putOpt("token", UserSession.getToken());
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        super.requestGet(null, jsonObject, callback);
    }
}
