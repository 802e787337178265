/*
 * Supplies paged list requests through PagedProtocolRequest. Each call puts the page number and,
 * for a logged-in session, userid and token into a JSON body and sends it through the base request
 * to the endpoint for the configured key.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2

import android.content.Context
import com.zaltatro.fanxing.core.common.account.UserSession
import com.zaltatro.fanxing.core.protocol.FxConfigKey
import com.zaltatro.fanxing.core.protocol.FxConfigKeys
import com.zaltatro.fanxing.core.protocol.HttpProtocol
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest
import org.json.JSONObject

/**
 * 短视频的动态列表
 */
class PageListProtocol(context: Context) : HttpProtocol(context), PagedProtocolRequest {

    override fun requestMethod(): Int {
        return 2
    }

    override fun getConfigKey(): FxConfigKey {
        return FxConfigKeys.shortvideoActivityDailyList!!
    }

    /**
     * Only page and, when logged in, the session fields are placed in the body. refresh and
     * pageSize are not sent.
     */
    override fun request2(refresh: Boolean, page: Int, pageSize: Int, callback: HttpProtocol.ResponseCallback?) {
        val parameters = JSONObject()
        try {
            parameters.put("page", page)
            if (UserSession.isLoggedIn()) {
                parameters.put("userid", UserSession.getUserId())
                parameters.put("token", UserSession.getToken())
            }
        } catch (e: Exception) {
        }

        super.request(null, parameters, callback)
    }

    companion object {

    }
}
