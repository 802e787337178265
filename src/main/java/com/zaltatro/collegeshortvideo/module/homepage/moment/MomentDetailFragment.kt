/*
 * Shows one moment's detail page. onViewCreated wires the back and more buttons, pads the layout
 * below the status bar, builds the view and presenter, loads the moment from the arguments, and
 * starts a one-shot location lookup. The presenter holds the loaded moment. The menu, the EventBus
 * handlers and the delete flow all read it from there and skip their work until it exists.
 * Deletion goes through a confirm dialog and a network request, then closes the activity on
 * success.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.common.DelegateFragment
import com.zaltatro.collegeshortvideo.coremodule.aboutme.request.DailyListRequest
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity
import com.zaltatro.collegeshortvideo.module.wish.WishSentEvent
import com.zaltatro.fanxing.common.helper.LocationHelper
import com.zaltatro.fanxing.core.common.account.UserSession
import com.zaltatro.fanxing.core.common.base.AppNavigator
import com.zaltatro.fanxing.core.common.utils.DialogUtils
import com.zaltatro.fanxing.core.common.utils.ToastUtils
import com.zaltatro.fanxing.core.modul.liveroom.event.AttentionEvent
import com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask
import com.zaltatro.fanxing.core.modul.user.model.UserEvent
import com.zaltatro.fanxing.core.protocol.HttpProtocol
import com.zaltatro.shortvideo.common.util.AndroidUtils
import de.greenrobot.event.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * 动态详情页
 */
class MomentDetailFragment : DelegateFragment() {

    /**
     * Set in onViewCreated. Reading it or the presenter earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var detailView: MomentContract.MomentView

    private lateinit var detailPresenter: MomentContract.MomentModel

    /**
     * Assigned only in bindMomentFromArguments. Delete and onLoginSuccess therefore depend on the
     * fragment having been given arguments.
     */
    private lateinit var media_id: String

    // 更多操作对话框
    private var moreDialog: MomentActionDialog? = null

    private var confirmDialog: Dialog? = null

    private var cache: HashMap<*, *>? = null

    /**
     * A shared singleton, so the listener added here has to remove itself.
     */
    private val locationHelper = LocationHelper.getInstance()

    override fun getPageName(): String {
        return "动态详情页"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bj, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view?.findViewById<View>(R.id.ly)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity!!.finish()
            }
        })

        view?.findViewById<View>(R.id.lz)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showMoreMenu()
            }
        })

        // The top padding equals the status bar height, so the content starts below it.
        view?.setPadding(0, AndroidUtils.getStatusBarHeightFromWindow(baseActivity as Activity), 0, 0)

        //在这里创建view和presenter
        detailView = MomentDetailView(this)
        // The presenter is built from detailView, so the view must be created first. Both exist
        // before bindMomentFromArguments calls the presenter.
        detailPresenter = MomentDetailPresenterImpl(this, detailView)

        detailView.onViewEvent(view)

        // 从参数中恢复数据
        bindMomentFromArguments()

        locationHelper.addListener(object : LocationTask.LocationListener {
            // The listener removes itself on the first callback, whether it succeeds or fails. It
            // also stops touching the view if the host has gone.
            override fun onLocation(info: LocationTask.LocationInfo?, result: Int) {
                locationHelper.removeListener(this)
                if (isHostInvalid())
                    return
                val location = locationHelper.lastLocation
                if (location == null) {
                    // A missing last location is handled like a failed lookup with code -1.
                    onError(-1)
                    return
                } else {
                    // Coordinates are passed as strings, longitude first.
                    detailView.onCommentPosted(location.longitude.toString(), location.latitude.toString())
                }
            }

            override fun onError(resultCode: Int) {
                locationHelper.removeListener(this)
            }
        })
        locationHelper.startLocation(activity as Activity)
    }

    /**
     * 从参数中恢复数据
     */
    private fun bindMomentFromArguments() {
        // With no arguments, nothing is loaded. A parcelled moment takes priority and is stored
        // without a fetch. Otherwise the id string, defaulting to empty, is fetched.
        arguments?.run {
            val moment = getParcelable<MomentEntity>(EXTRA_MOMENT)
            if (moment == null) {
                media_id = getString(EXTRA_MOMENT_ID, "")
                detailPresenter.getMomentById(media_id)
            } else {
                media_id = moment.primaryId
                detailPresenter.saveMoment(moment)
            }
        }
    }

    /**
     * 显示更多操作菜单
     */
    private fun showMoreMenu() {
        // The menu waits until a moment is loaded.
        if (detailPresenter.getMoment() == null)
            return
        // The dialog is created once and reused. Its flags, entity and listener are set again on
        // every open.
        if (moreDialog == null) {
            moreDialog = MomentActionDialog(activity!!)
        }
        moreDialog?.run {
            // 此处尝试增加举报和删除
            val entity = detailPresenter.getMoment()!!
            // The owner gets the delete action, and everyone else gets report. The userid is
            // widened to Long to match the session id.
            if (entity.userid.toLong() == UserSession.getUserId()) {
                deletable = true
            } else {
                reportable = true
            }
            setContent("删除活动")
            this.entity = detailPresenter.getMoment()
            listener = object : MomentActionDialog.MomentActionListener {
                override fun onFollow(moment: MomentEntity?) {
                }

                override fun onReport(moment: MomentEntity?) {
                    AppNavigator.openUserReport(activity, moment?.primaryId, 1)
                }

                override fun onDaily(moment: MomentEntity?) {
                }

                override fun onDelete(moment: MomentEntity?) {
                    showDeleteConfirm()
                }
            }
            if (!isShowing) {
                show()
            }
        }
    }

    /**
     * 显示删除动态确认框
     */
    private fun showDeleteConfirm() {
        if (confirmDialog == null) {
            // The confirm dialog is also built once. Its callback reads media_id at click time.
            confirmDialog = DialogUtils.showViewTitleDialog(activity, null, "确认删除活动吗?", "删除", "取消", true,
                    false, object : DialogUtils.SimpleDialogButtonListener() {
                override fun onPositiveClick(dialog: DialogInterface) {
                    dialog.dismiss()
                    val deleteProtocol = DailyListRequest()
                    // On confirm, the dialog closes and media_id is sent through
                    // DailyListRequest.loadDailyList. A reply whose status is 1 counts as success.
                    deleteProtocol.loadDailyList(media_id,
                            object : HttpProtocol.RawStringCallback() {
                                override fun onSuccess(jsonString: String) {
                                    try {
                                        val jsonObject = JSONObject(jsonString)
                                        if (jsonObject.optInt("status") == 1) {
                                            // The UserEvent with code 25 and the id is posted
                                            // before the activity finishes.
                                            EventBus.getDefault().post(UserEvent(25, media_id))
                                            val activity = activity
                                            activity?.finish()
                                        } else {
                                            ToastUtils.showShort("删除失败")
                                        }
                                    } catch (e: JSONException) {
                                        // An unparseable reply only logs. No toast is shown and
                                        // the page stays open.
                                        e.printStackTrace()
                                    }

                                }

                                override fun onNetworkError() {
                                    ToastUtils.showShort("删除失败")
                                }

                                override fun onFail(errorCode: Int?, errorMessage: String) {
                                    ToastUtils.showShort("删除失败")
                                }
                            })
                }

                override fun onNegativeClick(dialog: DialogInterface) {

                }
            })
        }
        if (!confirmDialog!!.isShowing) {
            confirmDialog!!.show()
        }
    }

    override fun onLoginSuccess() {
        super.onLoginSuccess()
        // Reloads the moment by media_id once the user has logged in.
        detailPresenter.getMomentById(media_id)
    }

    // 心愿许愿事件
    fun onEventMainThread(event: WishSentEvent) {
        if (isPause)
            return
        val targetUid = event.targetUid.toInt()
        val mediaId = event.targetMediaId
        // The event applies only when the uid is positive, the media id is present, and both match
        // the loaded moment that has a wish. For example, join_count 4 becomes 5 and is_action
        // becomes 1 before the view redraws.
        if (targetUid > 0 && !TextUtils.isEmpty(mediaId)) {
            val moment = detailPresenter.getMoment()
            if (moment != null && (moment.userid == targetUid)
                    && moment.primaryId == mediaId
                    && moment.d_wish != null) {
                with(moment.d_wish) {
                    join_count++
                    is_action = 1
                }
                detailView.showMoments(moment)
            }
        }
    }

    // 接收关注
    fun onEventMainThread(event: AttentionEvent?) {
        val moment = detailPresenter.getMoment()
        // Only an event for the moment's author changes it. Status 1 marks the author as followed,
        // and any other status clears it.
        if (event != null && moment != null && (event.userId == moment.userid.toLong())) {
            moment.is_attention = if (event.status == 1) 1 else 0
            detailView.setRefreshing(event.status == 1)
        }
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * EXTRA_MOMENT is read first, and EXTRA_MOMENT_ID is used only when no parcelled moment is
     * present.
     */
    companion object {

        // Bundle moment key
        const val EXTRA_MOMENT = "extra_moment"
        // Bundle moment id key
        const val EXTRA_MOMENT_ID = "extra_moment_id"
    }
}
