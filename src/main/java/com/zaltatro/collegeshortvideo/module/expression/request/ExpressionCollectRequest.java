/*
 * Adds or removes one expression in the current user's collection. Each call is sent as a full URL
 * whose query string carries the session user id and token, the build version, the device id and
 * the expression id. The two methods build the same parameter set and differ only in the endpoint
 * path. The outcome reaches the caller through the supplied callback.
 */
package com.zaltatro.collegeshortvideo.module.expression.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.loopj.android.http.RequestParams;

public class ExpressionCollectRequest extends HttpProtocol
{
    public ExpressionCollectRequest(Context context)
    {
		super(context);
	}

    @Override
    public int requestMethod()
    {
        return 4;
    }

    public void addCollect(String expression_id, ResponseCallback callback)
    {
        setNeedBaseUrl(false);
        RequestParams args = new RequestParams();
        args.put("appid", 2899);
        args.put("version", getVersion());
        args.put("userid", String.valueOf(UserSession.getUserId()));
        args.put("expression_id", expression_id);
        args.put("token", UserSession.getToken());
        args.put("mid", getDeviceId());
        // All data travels in the query string and the body argument is null, so the request
        // carries nothing beyond these parameters.
        super.request("https://api.example/v1/collect/expression/add?" + args.toString(), null, callback);
    }

    public void removeCollect(String expression_id, ResponseCallback callback)
    {
        setNeedBaseUrl(false);
        RequestParams args = new RequestParams();
        args.put("appid", 2899);
        args.put("version", getVersion());
        args.put("userid", String.valueOf(UserSession.getUserId()));
        args.put("expression_id", expression_id);
        args.put("token", UserSession.getToken());
        args.put("mid", getDeviceId());
        // Same parameters as addCollect; only the endpoint path differs, so a change to one
        // method's parameter set usually belongs in both.
        super.request("https://api.example/v1/collect/expression/delete?" + args.toString(), null, callback);
    }
}
