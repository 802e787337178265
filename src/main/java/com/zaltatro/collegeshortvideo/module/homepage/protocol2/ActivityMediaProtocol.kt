/*
 * Requests the joined media for an activity. It builds RequestParams from the app id, version,
 * activity owner, media id and type, session user, token and device id. It then appends them as a
 * query string to the configured endpoint and posts that URL with no body params. The response
 * handler parses the result using its status field.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2

import android.content.Context
import com.zaltatro.fanxing.core.common.account.UserSession
import com.zaltatro.fanxing.core.common.http.HttpHelper
import com.zaltatro.fanxing.core.protocol.ApiParams
import com.zaltatro.fanxing.core.protocol.ConfigManager
import com.zaltatro.fanxing.core.protocol.FxConfigKey
import com.zaltatro.fanxing.core.protocol.FxConfigKeys
import com.zaltatro.fanxing.core.protocol.HttpProtocol
import com.loopj.android.http.RequestParams

/**
 * 活动动态
 */
class ActivityMediaProtocol(context: Context) : HttpProtocol(context) {

    override fun requestMethod(): Int {
        return 4
    }

    override fun getConfigKey(): FxConfigKey {
        return FxConfigKeys.shortvideoActivityDailyJoin
    }

    fun requestActivityMedia(media_type: String, media_id: String, activity_userid: Long, callback: HttpProtocol.ResponseCallback) {
        val entity = RequestParams()
        // Any exception from put is swallowed, so the request still goes out with whatever fields
        // were added before it.
        try {
            entity.put("appid", ApiParams.APP_ID)
            entity.put("version", getVersion())
            entity.put("activity_userid", activity_userid)
            entity.put("media_id", media_id)
            entity.put("media_type", media_type)
            entity.put("userid", UserSession.getUserId())
            entity.put("token", UserSession.getToken())
            entity.put("mid", getDeviceId())

        } catch (e: Exception) {
        }

        // The URL is the configured endpoint, then "?", then RequestParams.toString(), which joins
        // the pairs with "&".
        val url = ConfigManager.getInstance().getString(getConfigKey()) + "?" + entity.toString()
        val handler = HttpProtocol.ProtocolResponseHandler(null, false, url, callback, this)
        // Parsing is driven by the response status rather than by the default rule.
        handler.setUseStatusForParse(true)
        HttpHelper.postParams(url, null, handler)
    }
}
