/*
 * Binds user entries (nickname, school, sign, avatar, follow state) into RecyclerView rows for a
 * fans and follow list. The adapter inflates one row layout per holder. Each FansFollowViewHolder
 * looks up its six child views once in init, then fills them in bindFollowEntity whenever the base
 * adapter calls bindData. Taps on the school text and on the follow button are forwarded, with the
 * holder's position, to the base adapter's itemClickListener, but only when that listener is a
 * FansFollowBaseAdapter.ItemClickListener.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter

import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.FansFollowBaseAdapter
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity
import com.zaltatro.common.utils.DraweeLoader
import com.zaltatro.fanxing.core.common.account.UserSession
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter
import com.zaltatro.shortvideo.common.util.AndroidUtils

class MineFansFollowAdapter : FansFollowBaseAdapter<SVMineFansFollowListEntity.SVMineFansFollowEntity>() {

     /**
      * Every viewType gets the same row type, because createHolder ignores viewType.
      */
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params from the XML are applied.
        var itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.oq, parent, false
        )

        return FansFollowViewHolder(itemView)
    }



    /**
     * Child views are found once per holder and reused on every rebind of the recycled row.
     */
    class FansFollowViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity>(itemView) {
        private val avatarView: SimpleDraweeView
        private val nicknameView: TextView
        private val schoolView: TextView
        private val signView: TextView
        private val followView: TextView
        private val badgeView: ImageView

        init {
            avatarView = itemView.findViewById<View>(R.id.axo) as SimpleDraweeView
            nicknameView = itemView.findViewById<View>(R.id.axr) as TextView
            schoolView = itemView.findViewById<View>(R.id.axs) as TextView
            signView = itemView.findViewById<View>(R.id.axt) as TextView
            followView = itemView.findViewById<View>(R.id.axq) as TextView
            badgeView = itemView.findViewById<View>(R.id.axp) as ImageView

        }


        override fun bindData(data: SVMineFansFollowListEntity.SVMineFansFollowEntity?) {
            bindFollowEntity(data)
        }


        /**
         * When data is null, nothing is touched, so a recycled row keeps whatever the previous
         * bind showed.
         */
        fun bindFollowEntity(data: SVMineFansFollowListEntity.SVMineFansFollowEntity?) {
            var isFollow = true
            if(data != null) {
                data.let {
                    nicknameView.setText(it.nickname)
                    if (!TextUtils.isEmpty(it.school)) {
                        schoolView.visibility = View.VISIBLE
                        schoolView.setText(it.school)
                    } else {
                        schoolView.visibility = View.GONE
                    }

                    // The school is kept in the tag so the click handler reads the value from the
                    // latest bind.
                    schoolView.tag = data.school
                    schoolView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // If itemClickListener is unset or of another type, the cast yields
                            // null and the tap does nothing.
                            var listener = itemClickListener as? FansFollowBaseAdapter.ItemClickListener
                            // position is read at tap time, not at bind time.
                            listener?.onSchoolClick(view.tag as String, position)
                        }
                    })

                    var sign = it.sign
                    // A null or empty sign is replaced by a fixed fallback text, so the row never
                    // shows a blank sign.
                    if (TextUtils.isEmpty(sign)) {
                        sign = "这个人很懒，什么都没留下"
                    }
                    signView.setText(sign)

                    // Only the value 1 counts as followed; any other value is treated as not
                    // followed.
                    isFollow = it.isFollow == 1

                    DraweeLoader.of(avatarView).setUrl(it.pic).setPlaceholder(R.drawable.aa0).setRoundingParams(RoundingParams.asCircle()).load()

                    // For the current user's own entry, INVISIBLE hides the button but keeps its
                    // layout space, and an invisible view receives no taps.
                    if (it.userid == UserSession.getKugouId()) {
                        followView.visibility = View.INVISIBLE
                    } else {
                        followView.visibility = View.VISIBLE

                        if (isFollow) {
                            followView.visibility = View.GONE
                        } else {
                            // The not-followed style has no text: an icon tinted with color -0x1
                            // in SRC_IN mode sits 3dp from the edge, over the lv background.
                            followView.text = ""
                            var drawable = itemView.resources.getDrawable(R.drawable.a92)
                            drawable.setColorFilter(-0x1, PorterDuff.Mode.SRC_IN)
                            followView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                            followView.setCompoundDrawablePadding(AndroidUtils.dpToPx(followView.context, 3f))
                            followView.setBackgroundResource(R.drawable.lv)
                            followView.setTextColor(Color.parseColor("#FFFFFF"))
                            followView.visibility = View.VISIBLE
                        }

                        // isFollow is captured at bind time, so the callback reports the state
                        // shown when the row was bound.
                        followView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val listener = itemClickListener as? FansFollowBaseAdapter.ItemClickListener
                                listener?.onFollowClick(isFollow, position)
                            }
                        })
                    }
                }


            }
        }


    }
}
