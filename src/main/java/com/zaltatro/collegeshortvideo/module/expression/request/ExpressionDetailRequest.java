/*
 * Loads one expression's details with an HTTP DELETE request that has an empty body, sent to the
 * URL stored under a configuration key. All identifying data rides in the query string. The work
 * is handed to the shared sCacheExecutor instead of running inline. A ProtocolResponseHandler
 * bound to this request parses the reply and passes it to the callback.
 */
package com.zaltatro.collegeshortvideo.module.expression.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * 表情详情模型
 *
 */
public class ExpressionDetailRequest extends HttpProtocol
{
	@Override
	protected FxConfigKey getConfigKey() {
		return FxConfigKeys.shortvideoExpressionDelete;
	}
	
	public ExpressionDetailRequest(Context context) 
	{
		super(context);
	}

	@Override
	public int requestMethod() 
	{
		return 8;
	}

	/**
	 * id and callback are final because the anonymous Runnable below captures them.
	 */
	public void loadExpression(final String id, final ResponseCallback callback)
	{
		sCacheExecutor.execute(new Runnable(){
			@Override
			public void run() {
				// The base URL is read inside the Runnable, so the configured value is fetched
				// when the task runs, not when loadExpression is called.
				String url =  ConfigManager.getInstance().getString(getConfigKey());
				RequestParams params = new RequestParams();
				params.put("appid", 2899);
				params.put("version", SdkFacade.getVersionCode());
				params.put("userid", UserSession.getUserId());
				params.put("token", UserSession.getToken());
				params.put("mid", getDeviceId());
				params.put("expression_id", id);
				// The same string, query included, is handed both to the response handler and to
				// deleteEntity below.
				url += "?" + params.toString();
				HttpEntity entity = null;
				try {
					// An empty string gives a zero-length UTF-8 body. If construction throws,
					// entity stays null and the request is still sent.
					entity = new StringEntity("", HTTP.UTF_8);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ProtocolResponseHandler handler =
						new ProtocolResponseHandler(null, false, url, callback, ExpressionDetailRequest.this);
				handler.setUseStatusForParse(false);
				HttpHelper.deleteEntity(mContext, url, entity, handler);
			}
		});
	}
}
