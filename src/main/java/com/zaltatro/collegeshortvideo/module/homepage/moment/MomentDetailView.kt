/*
 * Renders one moment's detail screen and handles its actions. onViewEvent must run first: it binds
 * every lateinit view and installs click listeners. Those listeners read the tags that showMoments
 * later stores on the avatar, follow, comment, like, chat and join views. showMoments fills the
 * header, title badge, text, pictures, like icon and join bar from a MomentEntity, and keeps the
 * entity so onCommentPosted can redraw the distance once user coordinates arrive. showContent,
 * hideLoading and showError switch which one of the content, loading and error views is visible,
 * and joining sends a request behind a shared dialog.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment

import android.app.Dialog
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zaltatro.collegeshortvideo.FxApplication
import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity
import com.zaltatro.collegeshortvideo.common.image.BorderTransform
import com.zaltatro.collegeshortvideo.coremodule.aboutme.request.LikeListRequest
import com.zaltatro.collegeshortvideo.coremodule.aboutme.wiget.PictureLayout
import com.zaltatro.collegeshortvideo.module.expression.ExpressionCommentPresenter
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.ActivityMediaProtocol
import com.zaltatro.collegeshortvideo.module.player.helper.StatusBits
import com.zaltatro.collegeshortvideo.module.player.helper.ViewAnimations
import com.zaltatro.collegeshortvideo.module.topic.ui.GuestHeadDelegate
import com.zaltatro.collegeshortvideo.module.wish.WishSentEvent
import com.zaltatro.collegeshortvideo.widget.CSVStickyNavLayout
import com.zaltatro.collegeshortvideo.widget.DkLoadingView
import com.zaltatro.common.im.ImManager
import com.zaltatro.fanxing.common.helper.LocationHelper
import com.zaltatro.fanxing.core.analytics.BiController
import com.zaltatro.fanxing.core.tracking.event.TrackEvent
import com.zaltatro.fanxing.core.stat.ItemStatEvent
import com.zaltatro.fanxing.core.common.account.UserSession
import com.zaltatro.fanxing.core.common.base.AppNavigator
import com.zaltatro.fanxing.core.common.utils.DialogUtils
import com.zaltatro.fanxing.core.common.utils.NetworkUtils
import com.zaltatro.fanxing.core.common.utils.ToastUtils
import com.zaltatro.fanxing.core.protocol.HttpProtocol
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper
import com.zaltatro.shortvideo.badge.BaseBadge
import com.zaltatro.shortvideo.badge.BoldTextBadge
import com.zaltatro.shortvideo.common.util.AndroidUtils
import com.zaltatro.shortvideo.common.util.ConvertUtil
import com.zaltatro.shortvideo.common.util.ViewUtils
import com.zaltatro.shortvideo.widget.CenterImageSpan

import de.greenrobot.event.EventBus

import java.util.Locale

/**
 * desc   : 活动详情 View
 */
class MomentDetailView(private var fragment: Fragment) : MomentContract.MomentView {
    /**
     * Built at construction with fragment.activity!!, so the fragment must already have an
     * activity when this view is created; ExpressionSendListener receives the ids of posted
     * comments.
     */
    private val expressionPanel: ExpressionCommentPresenter = ExpressionCommentPresenter(fragment.activity!!, "2", 141, ExpressionSendListener)
    /**
     * User coordinates, null until onCommentPosted supplies them; showPublishInfo feeds them into
     * the distance calculation.
     */
    private var userLongitude: String? = null
    private var userLatitude: String? = null
    /**
     * Created on the first reloadFirstPage call and reused afterwards; startRefreshRotation only
     * dismisses it and never clears it.
     */
    private var loadingDialog: Dialog? = null
    /**
     * All lateinit views are assigned in onViewEvent; touching one from another method before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    private lateinit var headerView: View
    private lateinit var loadingView: View
    private lateinit var refreshView: View
    private lateinit var refreshImage: ImageView
    private lateinit var refreshText: TextView
    private lateinit var loadingAnimView: DkLoadingView
    private lateinit var stickyLayout: CSVStickyNavLayout
    private lateinit var avatar: ImageView
    private lateinit var authView: View
    private lateinit var nickname: TextView
    private lateinit var school: TextView
    private lateinit var publishState: TextView
    private lateinit var followState: View
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var picLayout: PictureLayout
    private lateinit var commentLayout: View
    private lateinit var favLayout: View
    private lateinit var favIcon: ImageView
    private lateinit var chatLayout: View
    private lateinit var joinLayout: View
    private lateinit var joinStatus: TextView
    private lateinit var joinCount: TextView
    /**
     * Last entity passed to showMoments, kept so onCommentPosted can rebuild the publish line.
     */
    private var currentEntity: MomentEntity? = null

    companion object {
        private val contentWidth = AndroidUtils.getRealScreenHeight(FxApplication.appContext) - AndroidUtils.dpToPxSystem(80f)
    }

    override fun showMoments(entity: MomentEntity) {
        Glide.with(fragment)
                .load(entity.pic)
                .apply(RequestOptions.placeholderOf(BorderTransform.getDrawable(fragment.activity, R.drawable.aa0)))
                .apply(RequestOptions.bitmapTransform(GuestHeadDelegate.CircleCrop())).into(avatar)
        // The verification mark shows only when master_status equals "2"; any other value,
        // including null, hides it.
        authView.visibility = if (TextUtils.equals("2", entity.master_status)) View.VISIBLE else View.GONE
        nickname.text = entity.nickname
        nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, entity.genderDrawable, null)
        if (TextUtils.isEmpty(entity.school)) {
            school.visibility = View.GONE
        } else {
            school.setVisibility(View.VISIBLE)
            school.setText(entity.school)
        }
        val publishTime: String = entity.publishTime
        val longtitude: String = entity.longitude
        val latitude: String = entity.latitude
        // The distance uses whatever user coordinates are stored at this moment; onCommentPosted
        // redraws the line when they change.
        showPublishInfo(publishTime, longtitude, latitude)
        if (entity.d_wish != null && !TextUtils.isEmpty(entity.d_wish.label_name)) {
            // The title is the label, two spaces, then the wish title with leading and trailing
            // newlines trimmed. The span below covers only the label characters: label "Run" (3
            // chars) spans 0 to 3 and is drawn as a badge, while the rest stays plain text.
            val spannableString: SpannableString = SpannableString(String.format(Locale.getDefault(), "%s  %s",
                    entity.d_wish.label_name, entity.d_wish.wish_title?.trim('\n')))
            val di: BaseBadge = buildLabelDrawable(entity.d_wish.label_name,
                    entity.d_wish.label_color)
            spannableString.setSpan(CenterImageSpan(di), 0, entity.d_wish.label_name.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            titleView.text = spannableString
            titleView.visibility = View.VISIBLE
        } else {
            titleView.visibility = View.GONE
        }
        if (entity.d_daily != null && !TextUtils.isEmpty(entity.d_daily.daily_content)) {
            contentView.text = entity.d_daily.daily_content
            contentView.setVisibility(View.VISIBLE)
        } else {
            contentView.visibility = View.GONE
        }
        // Pictures show only for a non-null, non-empty picture_file_list; otherwise the layout is
        // hidden.
        if (entity.d_daily != null && entity.d_daily.picture_file_list != null && entity.d_daily.picture_file_list.size > 0) {
            picLayout.visibility = View.VISIBLE
            picLayout.setPictures(entity.d_daily.picture_file_list, Glide.with(fragment), false)
        } else {
            picLayout.visibility = View.GONE
        }
        // The follow button is hidden when the viewer already follows the author or is the author,
        // so is_attention 0 on one's own moment still hides it.
        setRefreshing(entity.is_attention == 1 || entity.userid.toLong() == UserSession.getUserId())
        // is_love 1 draws the liked icon; any other value draws the unliked one.
        loadPage(entity.is_love == 1)
        showWishInfo(entity)
        expressionPanel.switchTarget(entity.primaryId, entity.userid.toLong())
        // These tags are the only data the listeners from onViewEvent read. The avatar carries the
        // author id under R.id.f for AvatarClickListener, follow carries the author id and comment
        // carries primaryId. Like, chat and join carry the entity itself, so the like handler's
        // edits change this same object.
        avatar.setTag(R.id.f, entity.userid.toLong())
        followState.setTag(entity.userid.toLong())
        commentLayout.setTag(entity.primaryId)
        favLayout.setTag(entity)
        chatLayout.setTag(entity)
        joinLayout.setTag(entity)
        // Any publishStatus other than 1 finishes the host activity and shows an expired toast.
        // The rest of this method has already run, and currentEntity is still set afterwards.
        if (entity.publishStatus != 1) {
            if (fragment.activity != null) {
                fragment.activity!!.finish()
            }
            ToastUtils.showShort("活动已失效")
        }
        currentEntity = entity
    }

    /**
     * Stores the coordinates and, if a moment is showing, rebuilds its publish line with the new
     * distance; before showMoments they are only kept for its later call.
     */
    override fun onCommentPosted(longitude: String, latitude: String) {
        userLongitude = longitude
        userLatitude = latitude
        if (currentEntity != null) {
            showPublishInfo(currentEntity!!.publishTime, currentEntity!!.longitude, currentEntity!!.latitude)
        }
    }

    /**
     * Builds "distance · time": a distance text "D" and time "T" give "D · T". An empty distance
     * gives just "T", because the separator is appended only when something precedes it.
     */
    private fun showPublishInfo(time: String, longtitude: String, latitude: String) {
        val info: StringBuilder = StringBuilder()
        val distance: String? = LocationHelper.formatDistance(LocationHelper.calculateDistance(userLatitude, userLongitude, latitude, longtitude))
        if (!TextUtils.isEmpty(distance)) {
            info.append(distance)
        }
        if (!TextUtils.isEmpty(info)) {
            info.append(" · ")
        }
        info.append(time)
        publishState.text = info
    }

    /**
     * true hides the follow button, false shows it.
     */
    override fun setRefreshing(isAttention: Boolean) {
        followState.visibility = if (isAttention) View.GONE else View.VISIBLE
    }

    private fun loadPage(isLove: Boolean) {
        // Liked passes color 0, so buildIcon leaves the drawable untinted; unliked passes
        // Int.MAX_VALUE, so it is tinted.
        favIcon.setImageDrawable(buildIcon(if (isLove) R.drawable.sb else R.drawable.se, if (isLove) 0 else Int.Companion.MAX_VALUE))
    }

    fun showWishInfo(entity: MomentEntity) {
        // The join bar background changes only when the viewer has joined, and nothing here resets
        // it.
        if (entity.d_wish != null && entity.d_wish.is_action == 1)
            joinLayout.setBackgroundColor(0xff2bd9ad.toInt())
        // Three cases, checked in order: the author sees "view list", a joined viewer sees
        // "joined, view list", anyone else sees the join prompt.
        val statusInfo: String = if (UserSession.getUserId() == entity.userid.toLong()) "查看名单" else if (entity.d_wish != null && entity.d_wish.is_action == 1) "已加入，查看名单" else "我要参加"
        joinStatus.text = statusInfo
        // A missing wish or a count of 0 hides the counter.
        if (entity.d_wish != null && entity.d_wish?.join_count!! > 0) {
            joinCount.text = String.format("(%s人加入)", ConvertUtil.formatCount(entity.d_wish?.join_count!!.toLong()))
            joinCount.visibility = View.VISIBLE
        } else {
            joinCount.visibility = View.GONE
        }
    }

    override fun onViewEvent(view: View) {
        // Each lookup uses !! or an as cast, so a missing view or a view of another type throws
        // immediately.
        rootView = view.findViewById<View>(R.id.i3)!!
        headerView = view.findViewById<View>(R.id.ah)!!
        loadingView = view.findViewById<View>(R.id.y9)!!
        refreshView = view.findViewById<View>(R.id.qq)!!
        refreshImage = view.findViewById<View>(R.id.qr) as ImageView
        refreshText = view.findViewById<View>(R.id.qs) as TextView
        loadingAnimView = view.findViewById<View>(R.id.y_) as DkLoadingView
        // The spinner starts hidden; hideLoading is the method that starts it.
        loadingAnimView.hideLoading()
        avatar = view.findViewById<View>(R.id.m0) as ImageView
        authView = view.findViewById<View>(R.id.m1)!!
        nickname = view.findViewById<View>(R.id.m2) as TextView
        school = view.findViewById<View>(R.id.m3) as TextView
        publishState = view.findViewById<View>(R.id.m4) as TextView
        followState = view.findViewById<View>(R.id.m5)!!
        titleView = view.findViewById<View>(R.id.m6) as TextView
        contentView = view.findViewById<View>(R.id.m7) as TextView
        picLayout = view.findViewById<View>(R.id.m8) as PictureLayout
        commentLayout = view.findViewById<View>(R.id.lp)!!
        val commentIcon = view.findViewById<View>(R.id.lq) as ImageView
        commentIcon.setImageDrawable(buildIcon(R.drawable.aaw, Int.Companion.MAX_VALUE))
        favLayout = view.findViewById<View>(R.id.lr)!!
        favIcon = view.findViewById<View>(R.id.ls) as ImageView
        chatLayout = view.findViewById<View>(R.id.lt)!!
        val chatIcon = view.findViewById<View>(R.id.lu) as ImageView
        chatIcon.setImageDrawable(buildIcon(R.drawable.s_, Int.Companion.MAX_VALUE))
        joinLayout = view.findViewById<View>(R.id.lv)!!
        joinStatus = view.findViewById<View>(R.id.lw) as TextView
        joinCount = view.findViewById<View>(R.id.lx) as TextView
        stickyLayout = view.findViewById<View>(R.id.i4) as CSVStickyNavLayout
        // The sticky layout receives the status bar height as its external height.
        stickyLayout.setExternalHeight(AndroidUtils.getStatusBarHeightFromWindow(fragment.activity))
        // The comment panel binds to its own container inside this layout.
        expressionPanel.onViewEvent(view.findViewById(R.id.lo))
        avatar.setOnClickListener(AvatarClickListener())
        followState.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // showMoments set this tag to the author id.
                val uid: Long? = it.tag as Long
                FollowHelper.follow(fragment.activity, uid!!, true)
            }
        })
        commentLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val msgId: String? = it.tag as String?
                expressionPanel.sendReply(msgId)
            }
        })
        favLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val entity: MomentEntity? = it.tag as MomentEntity
                // Liking needs a logged-in user and a network; a logged-out user is sent to the
                // login page by onLoadMore.
                if (!onLoadMore() || entity == null) return
                // The like state flips locally before any response. Unliking lowers likes with a
                // floor of 0 (0 stays 0), liking adds 1, and each branch redraws and animates the
                // icon.
                if (StatusBits.hasFirstFlag(entity.is_love)) {
                    entity.is_love = 0
                    entity.likes = Math.max(0, entity.likes - 1)
                    loadPage(false)
                    ViewAnimations.pulseScale(favIcon)
                } else {
                    entity.is_love = 1
                    entity.likes = entity.likes + 1
                    loadPage(true)
                    ViewAnimations.elasticScale(favIcon)
                }
                // Both the request and the analytics label use the state after the flip.
                LikeListRequest().loadLikeList(StatusBits.hasFirstFlag(entity.is_love), entity.primaryId, null)
                BiController.getInstance().track(ItemStatEvent(FxApplication.appContext, TrackEvent.MOMENT_LIKE)
                        .setSvar1Value(entity.primaryId).setSvar2Value(if (entity.is_love == 1) "点赞" else "取消点赞"))
            }
        })
        joinLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val entity: MomentEntity? = it.tag as MomentEntity?
                if (entity == null) return
                // Only a viewer who is not the author and has not joined (no wish, or is_action
                // not 1) goes to joinWish. The author and joined viewers open the participant
                // list.
                if (UserSession.getUserId() != entity.userid.toLong() && entity.d_wish?.is_action != 1) {
                    joinWish(entity)
                } else {
                    openJoinList(entity)
                }
            }
        })
        chatLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val moment: MomentEntity? = it.tag as MomentEntity
                if (moment == null) return
                // Opens a chat with the moment's author, built from the author id, avatar pic and
                // nickname.
                AppNavigator.openChat(fragment.activity, ImManager.createSimpleUser(moment.userid.toLong(), 2, moment.pic, moment.nickname))
            }
        })
    }

    private fun buildIcon(rid: Int, color: Int): Drawable {
        // mutate() keeps the color filter from changing other users of the same drawable resource.
        // The icon is tinted with SRC_IN unless color is 0, then sized to a 20dp square.
        val drawable = FxApplication.appContext.resources.getDrawable(rid).mutate()
        if (color != 0)
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        drawable.setBounds(0, 0, AndroidUtils.dpToPxSystem(20f), AndroidUtils.dpToPxSystem(20f))
        return drawable
    }

    /**
     * The three state methods each show exactly one of rootView, loadingView and refreshView and
     * hide the other two.
     */
    override fun showContent() {
        loadingAnimView.hideLoading()
        ViewUtils.hide(loadingView, refreshView)
        ViewUtils.show(rootView)
    }

    override fun hideLoading() {
        // Starts the spinner and shows only the loading view.
        loadingAnimView.showLoading()
        ViewUtils.hide(rootView, refreshView)
        ViewUtils.show(loadingView)
    }

    /**
     * Shows only the error view and replaces its click listener with the given one on each call,
     * so a retry runs the latest listener.
     */
    override fun showError(iconRes: Int, text: String, listener: View.OnClickListener) {
        loadingAnimView.hideLoading()
        refreshImage.setImageResource(iconRes)
        refreshText.text = text
        refreshView.setOnClickListener(listener)
        ViewUtils.hide(loadingView, rootView)
        ViewUtils.show(refreshView, refreshImage)
    }

    private fun buildLabelDrawable(content: String, colorStr: String): BaseBadge {
        val labelDrawable = BoldTextBadge(fragment.activity, content)
        try {
            // Strips one leading "#" in any case, parses the rest as hex and forces full alpha:
            // "#3a7bd5" gives 0x3a7bd5, then 0xff3a7bd5. A parse failure, such as "red" or an
            // 8-digit value like "80FF0000" that overflows Int, falls back to the fixed color
            // below.
            val color = Integer.parseInt(colorStr.replaceFirst(Regex("(?i)^#"), ""), 16)
            labelDrawable.setRectColor(0xff000000.toInt().or(color))
        } catch (e: Exception) {
            labelDrawable.setRectColor(0xffffc0cb.toInt())
        }
        return labelDrawable
    }

    /**
     * Gate for user actions. It returns false and opens the login page when the user is logged
     * out, returns false when checkNetwork fails, and returns true otherwise.
     */
    private fun onLoadMore(): Boolean {
        if (!UserSession.isLoggedIn()) {
            AppNavigator.openLoginPage(fragment.activity)
            return false
        } else if (!NetworkUtils.checkNetwork(fragment.activity)) return false
        return true
    }

    /**
     * Shows the tips dialog, creating it once and re-showing the same instance on later calls.
     */
    private fun reloadFirstPage() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showTipsDialog(fragment.activity, "加载中，请稍候...", false)
        } else {
            loadingDialog!!.show()
        }
    }

    private fun startRefreshRotation() {
        // Dismisses the dialog if it exists; every exit from joinWish after reloadFirstPage calls
        // this.
        if (loadingDialog != null)
            loadingDialog!!.dismiss()
    }

    private fun openJoinList(moment: MomentEntity) {
        if (!onLoadMore()) return
        val bundle: Bundle = Bundle()
        // A video takes priority over a daily post when both exist; with neither, the bundle
        // carries no target keys.
        if (moment.d_video != null) {
            bundle.putString("KEY_TARGET_MEDIA_TYPE", "1")
            bundle.putString("KEY_TARGET_MEDIA_ID", moment.d_video.id)
        } else if (moment.d_daily != null) {
            bundle.putString("KEY_TARGET_MEDIA_TYPE", "2")
            bundle.putString("KEY_TARGET_MEDIA_ID", moment.d_daily.daily_id)
        }
        SVFragContainerActivity.startFragContainerWithTitle(fragment.activity, JoinListFragment::class.java, "活动报名", bundle)
    }

    private fun joinWish(moment: MomentEntity) {
        if (!onLoadMore()) return
        // An already joined viewer returns silently. The dialog is shown before the content id is
        // resolved, so the empty-id path below must dismiss it too.
        if (moment.d_wish != null && moment.d_wish.is_action == 1) return
        BiController.getInstance().track(ItemStatEvent(FxApplication.appContext, TrackEvent.MOMENT_JOIN)
                .setSvar1Value(moment.primaryId))
        reloadFirstPage()
        val request: ActivityMediaProtocol = ActivityMediaProtocol(FxApplication.appContext)
        var contentType: String = ""
        var contentId: String = ""
        // Same media choice as openJoinList: d_video gives type "1", else d_daily gives "2".
        if (moment.d_video != null) {
            contentType = "1"
            contentId = moment.d_video.id
        } else if (moment.d_daily != null) {
            contentType = "2"
            contentId = moment.d_daily.daily_id
        }
        if (TextUtils.isEmpty(contentId)) {
            ToastUtils.showShort("加载失败，点击重试！")
            startRefreshRotation()
            return
        }
        // All three callbacks dismiss the dialog; only success posts WishSentEvent, carrying the
        // author id and the moment's primaryId.
        request.requestActivityMedia(contentType, contentId, moment.userid.toLong(), object : HttpProtocol.RawStringCallback() {
            override fun onSuccess(jsonString: String) {
                ToastUtils.showShort("加入成功!")
                EventBus.getDefault().post(WishSentEvent(moment.userid.toLong(), moment.primaryId))
                startRefreshRotation()
            }

            override fun onNetworkError() {
                ToastUtils.showShort("加入失败，请重试!")
                startRefreshRotation()
            }

            override fun onFail(errorCode: Int?, errorMessage: String) {
                ToastUtils.showShort("加入失败，请重试!")
                startRefreshRotation()
            }
        })
    }
}
