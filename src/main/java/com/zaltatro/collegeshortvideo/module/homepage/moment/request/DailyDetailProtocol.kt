/*
 * Builds the JSON body of a detail request for one media item and sends it through HttpProtocol,
 * whose request method and config key come from the two overrides below.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.request

import android.content.Context
import com.zaltatro.fanxing.core.common.account.UserSession
import com.zaltatro.fanxing.core.protocol.FxConfigKey
import com.zaltatro.fanxing.core.protocol.FxConfigKeys
import com.zaltatro.fanxing.core.protocol.HttpProtocol
import org.json.JSONObject

/**
 * 动态详情
 */
class DailyDetailProtocol(context: Context) : HttpProtocol(context) {

    fun requestDetail(mediaId: String?, callback: HttpProtocol.ResponseCallback) {
        val jobEntity = JSONObject()
        try {
            jobEntity.put("media_id", mediaId)
            jobEntity.put("media_type", 2)
            // The user id is added only for a logged-in session, so anonymous requests carry just
            // the two media fields.
            if (UserSession.isLoggedIn()) {
                jobEntity.put("userid", UserSession.getUserId())
            }
        } catch (e: Exception) {
        }
        // If a put throws, the exception is swallowed and the request is still sent with whatever
        // fields were set.
        request(null, jobEntity, callback)
    }

    override fun requestMethod(): Int {
        return 2
    }

    override fun getConfigKey(): FxConfigKey {
        return FxConfigKeys.shortvideoDailyDetail
    }

}
