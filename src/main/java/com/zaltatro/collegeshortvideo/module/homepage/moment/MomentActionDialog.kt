/*
 * A full-window action sheet for one moment. The caller sets entity, the flags and listener, then
 * calls show(), which uses the entity and the signed-in user id to decide which of the follow,
 * daily, delete and report buttons are visible. Each of those buttons passes the current entity to
 * the matching MomentActionListener method and then closes the dialog; two other views only close
 * it. Dismissing clears entity, so it must be set again before every show().
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity
import com.zaltatro.fanxing.core.common.account.UserSession
import com.zaltatro.shortvideo.common.util.ViewUtils

class MomentActionDialog(context: Context) : Dialog(context, R.style.d5) {

    /**
     * These are looked up once in init; show() dereferences followView with !!, so the layout must
     * contain that view.
     */
    private var reportView: View?
    private var deleteView: TextView?
    private var dailyView: TextView?
    private var followView: TextView?

    /**
     * 为 false 且不是自己的动态时显示关注按钮
     */
    var followable = true

    /**
     * 是否支持删除
     */
    var deletable = false
    var reportable = false

    var entity: MomentEntity? = null

    var listener: MomentActionListener? = null

    init {
        setContentView(R.layout.bq)
        val rootContent = findViewById<View>(R.id.n2)
        val window = window!!
        window.setWindowAnimations(R.style.dj)
        val params = window.attributes
        params.width = -1
        params.height = -1
        // Clearing the entity here means a later show() without a new entity returns early instead
        // of reusing a stale one.
        setOnDismissListener {
            entity = null
        }

        reportView = ViewUtils.findView(rootContent, R.id.n4)
        deleteView = ViewUtils.findView(rootContent, R.id.n7)
        dailyView = ViewUtils.findView(rootContent, R.id.n5)
        followView = ViewUtils.findView(rootContent, R.id.n6)

        findViewById<View>(R.id.n3)?.setOnClickListener { dismiss() }
        findViewById<View>(R.id.n8)?.setOnClickListener { dismiss() }
        // The listener is called before dismiss(), so it receives the entity before the dismiss
        // listener sets it to null.
        deleteView?.setOnClickListener {
            listener?.onDelete(entity)
            dismiss()
        }
        dailyView?.setOnClickListener {
            listener?.onDaily(entity)
            dismiss()
        }
        followView?.setOnClickListener {
            listener?.onFollow(entity)
            dismiss()
        }
        reportView?.setOnClickListener {
            listener?.onReport(entity)
            dismiss()
        }
    }


    /**
     * Does nothing while entity is null. For example, with followable false, another user's moment
     * with is_attention 1 shows a selected, unclickable 已关注 button.
     */
    override fun show() {
        if (entity == null) {
            return
        }
        val myselfUID = entity!!.userid.toLong() == UserSession.getUserId()

        // 关注
        followView!!.setTag(entity)
        followView!!.setVisibility(if (!followable && !myselfUID) View.VISIBLE else View.GONE)
        // 关注状态（1:已关注，其他:未关注）
        if (entity!!.is_attention == 1) {
            followView!!.setText("已关注")
            followView!!.setClickable(false)
            followView!!.setSelected(true)
        } else {
            followView!!.setText("关注")
            followView!!.setClickable(true)
            followView!!.setSelected(false)
        }

        // 日常
        dailyView?.visibility = if(entity!!.isSupportDaily() && isAllPicsRemote()) View.VISIBLE else View.GONE
        // delete
        deleteView?.let {
            it.visibility = if (!deletable) {
                View.GONE
            } else {
                // Delete appears only when deletable is true and the moment's userid equals the
                // session user id.
                if (entity!!.userid.toLong() == UserSession.getUserId()) View.VISIBLE else View.GONE
            }
        }
        // report
        reportView?.visibility = if (!reportable) {
            View.GONE
        } else {
            View.VISIBLE
        }

        super.show()
    }

    /**
     * Returns false for an empty picture list. It also returns false as soon as an entry has an
     * empty url and a non-null mPath not starting with "http", e.g. url "" and mPath
     * "/sdcard/a.jpg". Entries with a url, or with a null mPath, pass.
     */
    private fun isAllPicsRemote() : Boolean {
        if (entity!!.shownPics.size > 0) {
            for (entry in entity!!.shownPics) {
                if (TextUtils.isEmpty(entry.url) && (entry.mPath != null && !entry.mPath.startsWith("http"))) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Replaces the label of the delete button.
     */
    fun setContent(content: String) {
        deleteView?.text = content
    }

    interface MomentActionListener {

        fun onReport(entity: MomentEntity?)

        fun onFollow(entity: MomentEntity?)

        fun onDaily(entity: MomentEntity?)

        fun onDelete(entity: MomentEntity?)
    }
}
