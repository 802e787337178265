/*
 * Fetches one page of the list tied to a given media id and type. It builds a JSON body with those
 * two values, the page number and, when logged in, the session user and token, then passes it to
 * the base request.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2

import android.content.Context
import com.zaltatro.fanxing.core.common.account.UserSession
import com.zaltatro.fanxing.core.protocol.FxConfigKey
import com.zaltatro.fanxing.core.protocol.FxConfigKeys
import com.zaltatro.fanxing.core.protocol.HttpProtocol
import org.json.JSONObject

/**
 * 短视频的动态列表
 */
class MediaListProtocol(context: Context) : HttpProtocol(context) {

    override fun requestMethod(): Int {
        return 2
    }

    override fun getConfigKey(): FxConfigKey {
        return FxConfigKeys.shortvideoActivityDailyJoinList
    }

    fun requestMediaList(media_id: String, media_type: String, page: Int, callback: HttpProtocol.ResponseCallback?) {
        val parameters = JSONObject()
        try {
            parameters.put("media_id", media_id)
            parameters.put("media_type", media_type)
            parameters.put("page", page)
            if (UserSession.isLoggedIn()) {
                parameters.put("userid", UserSession.getUserId())
                parameters.put("token", UserSession.getToken())
            }
        } catch (e: Exception) {
        }

        // The callback may be null and is passed through unchanged.
        super.request(null, parameters, callback)
    }
}
