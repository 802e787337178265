/*
 * Fetches one page of the recommended expression list from the endpoint under a configuration key.
 * Only the page number is sent, as a GET parameter through the inherited requestGet, and the
 * result comes back through the callback.
 */
package com.zaltatro.collegeshortvideo.module.expression.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

/**
 * 表情分页列表模型
 * 
 */
public class ExpressionPageRequest extends HttpProtocol
{
	@Override
    protected FxConfigKey getConfigKey()
    {
        return FxConfigKeys.shortvideoExpressionListRecommend;
    }

    public ExpressionPageRequest(Context context)
    {
        super(context);
    }

    @Override
    public int requestMethod() 
    {
        return 2;
    }
    
    public void loadPage(final int page, final ResponseCallback callback)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // The page number is passed as given, with no range check, so the caller decides which
            // value is the first page.
            jsonObject.put("page", page);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        super.requestGet(null, jsonObject, callback);
    }
}
