/*
 * Fetches one page of the college moment list. It builds a JSON body of optional school, city and
 * label filters, the page number and the session fields, then hands it to the base request using
 * the method code and config key overridden here.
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
class CollegeListProtocol(context: Context) : HttpProtocol(context) {

    override fun requestMethod(): Int {
        return 2
    }

    override fun getConfigKey(): FxConfigKey {
        return FxConfigKeys.shortvideoActivityDailySearch
    }

    fun requestCollegeList(school: String?, city: String?, label_id: String?, page: Int, callback: HttpProtocol.ResponseCallback) {
        val parameters = JSONObject()
        try {
            // Null filters are left out of the body rather than sent as null.
            if (school != null) {
                parameters.put("school", school)
            }
            if (city != null) {
                parameters.put("city", city)
            }
            if (label_id != null) {
                parameters.put("label_id", label_id)
            }
            parameters.put("page", page)
            // userid and token are sent only for a logged-in session, so anonymous requests carry
            // just the filters and page.
            if (UserSession.isLoggedIn()) {
                parameters.put("userid", UserSession.getUserId())
                parameters.put("token", UserSession.getToken())
            }
        } catch (e: Exception) {
        }

        super.request(null, parameters, callback)
    }
}
