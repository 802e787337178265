/*
 * Loads one moment for a detail screen and hands it to a MomentContract.MomentView. getMomentById
 * stores the id and requests it through DailyDetailProtocol, while saveMoment shows an already
 * known entity without a request. On status 1 the callback parses the reply into entity. Otherwise
 * it shows an empty or failure state whose click listener retries with the stored mediaId. Every
 * callback does nothing once the fragment has no activity or its activity is finishing.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment

import android.view.View
import com.zaltatro.collegeshortvideo.FxApplication
import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentParser
import com.zaltatro.collegeshortvideo.module.homepage.moment.request.DailyDetailProtocol
import com.zaltatro.common.utils.NetworkUtils
import com.zaltatro.fanxing.core.common.base.BaseFragment
import com.zaltatro.fanxing.core.common.utils.ToastUtils
import com.zaltatro.fanxing.core.protocol.HttpProtocol
import org.json.JSONException
import org.json.JSONObject

class MomentDetailPresenterImpl(private val fragment: BaseFragment, private val view: MomentContract.MomentView) :
    MomentContract.MomentModel {

    var entity: MomentEntity? = null
    /**
     * Kept so the retry listener can repeat the last request; it stays null until getMomentById is
     * called.
     */
    private var mediaId: String? = null

    override fun getMoment(): MomentEntity? {
        return entity
    }

    override fun saveMoment(moment: MomentEntity) {
        this.entity = moment
        view.showContent()
        view.showMoments(moment)
    }

    override fun getMomentById(mediaId: String) {
        this.mediaId = mediaId
        requestMoment()
    }

    // 无网络时提示，否则重新请求
    private val clickListener = View.OnClickListener {
        val context = FxApplication.appContext
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.makeText(context, context.getResources().getString(R.string.vw))
        } else {
            requestMoment()
        }
    }

    private fun requestMoment() {
        view.hideLoading()
        val protocol = DailyDetailProtocol(FxApplication.appContext)
        protocol.requestDetail(mediaId, object : HttpProtocol.RawStringCallback() {

            override fun onSuccess(jsonString: String?) {
                // Skipping the update when the activity is gone or finishing keeps the callback
                // from touching views of a screen that is closing.
                if (fragment.activity != null && !fragment.activity!!.isFinishing()) {
                    try {
                        val json = JSONObject(jsonString)
                        val status = json.optInt("status")
                        // Only status 1 counts as success, and any other status, such as 0, shows
                        // the empty-content error. Malformed JSON or a missing data object throws
                        // JSONException and shows the retry error instead.
                        if (status == 1) {
                            val dataObj = json.getJSONObject("data")
                            // The parsed result replaces entity, so later getMoment calls return
                            // it.
                            entity = MomentParser.parseMoment(dataObj, false, true)
                            view.showMoments(entity!!)
                            view.showContent()
                        } else {
                            view.showError(R.drawable.a_8, "内容为空", clickListener)
                        }
                    } catch (e: JSONException) {
                        view.showError(R.drawable.a_r, "加载失败，点击重试", clickListener)
                    }

                }
            }

            override fun onFail(errorCode: Int?, errorMessage: String?) {
                if (fragment.activity != null && !fragment.activity!!.isFinishing()) {
                    view.showError(R.drawable.a_r, "加载失败，点击重试", clickListener)
                }
            }

            override fun onNetworkError() {
                if (fragment.activity != null && !fragment.activity!!.isFinishing()) {
                    view.showError(R.drawable.a_r, "网络错误", clickListener)
                }
            }

        })
    }
}
