/*
 * Binds a moment's two-option poll to two text views and picks between a voting mode and a results
 * mode. The root view is shown or hidden from its own id together with whether the moment has
 * daily pictures. A user who is logged in and has voted, or whose id equals the moment's userid,
 * sees disabled options with vote counts, and the chosen option is marked by a recolored check
 * icon inside a span. Everyone else sees bare titles, and taps go to the listener. One check
 * drawable is loaded by the first holder and kept in the companion for all later holders, which
 * copy it.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ChoiceEntity
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity
import com.zaltatro.fanxing.core.common.account.UserSession
import com.zaltatro.shortvideo.widget.CenterImageSpan
import java.util.Locale

/**
 * des:选择问答视图
 */
class ChoiceViewHolder(fragmentGet: FragmentProvider, view: View) :
    MomentBaseHolder(fragmentGet, view) {
    /**
     * Read at click time, so it can be set after bind; while it is null, taps in voting mode do
     * nothing.
     */
    private var listener: OnChoiceClickListener? = null
    private val optionAView: TextView = view.findViewById<View>(R.id.mg) as TextView
    private val optionBView: TextView = view.findViewById<View>(R.id.mh) as TextView

    override fun bind(data: MomentEntity) {
        if (data.isSupportChoice()) {
            // The root id picks the layout variant: R.id.mb shows only when the moment has no
            // pictures, R.id.mn only when it has some, and every other id-and-picture combination
            // is hidden.
            if (hasNoPictures(data) && view.id == R.id.mb) {
                view.visibility = View.VISIBLE
            } else if (!hasNoPictures(data)) {
                if (view.id == R.id.mn) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            } else {
                view.visibility = View.GONE
            }
            try {
                // Fewer than two choices makes get throw, and the catch below hides the whole
                // view.
                val choiceA = data.d_wish.choices.get(0)
                val choiceB = data.d_wish.choices.get(1)
                // Results mode when the logged-in user has already voted, or when the moment's
                // userid equals the session user id; otherwise voting mode.
                if ((UserSession.isLoggedIn() && data.d_wish.is_choice == 1) ||
                    data.userid.toLong() == UserSession.getUserId()
                ) { //已投票，展示结果
                    //已选择，无法更改选项
                    optionBView.isEnabled = false
                    // A recycled holder may still carry click listeners from an earlier
                    // voting-mode bind, and disabling the views keeps those listeners from
                    // performing clicks.
                    optionAView.isEnabled = false
                    // For example, title "Yes" with count 12 gives "Yes(12人)", with the number
                    // formatted in the default locale.
                    val textA =
                        String.format(Locale.getDefault(), "%s(%d人)", choiceA.title, choiceA.count)
                    val textB =
                        String.format(Locale.getDefault(), "%s(%d人)", choiceB.title, choiceB.count)
                    optionAView.text = textA
                    optionBView.text = textB
                    // The size is chosen from the text before the icon prefix is added, so the two
                    // leading spaces never push a label over the 8-character threshold.
                    adjustTextSize(optionAView)
                    adjustTextSize(optionBView)
                    // Only an option whose index equals choice_index gets the icon; if neither
                    // matches, both stay plain text.
                    if (choiceA.index == data.d_wish.choice_index) {
                        val checkA = tintedCheck(0xFFE64545.toInt())
                        // The span replaces the first space with the icon, and the second space
                        // separates the icon from the text.
                        val spannableString = SpannableString("  $textA")
                        spannableString.setSpan(
                            CenterImageSpan(checkA),
                            0,
                            1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        optionAView.text = spannableString
                    } else {
                        optionAView.text = textA
                    }
                    if (choiceB.index == data.d_wish.choice_index) {
                        val checkB = tintedCheck(0xFF2E8AE6.toInt())
                        val spannableString = SpannableString("  $textB")
                        spannableString.setSpan(
                            CenterImageSpan(checkB),
                            0,
                            1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        optionBView.text = spannableString
                    } else {
                        optionBView.text = textB
                    }
                } else {
                    // A recycled holder may have been disabled by an earlier results-mode bind, so
                    // the options are enabled again here.
                    optionAView.isEnabled = true
                    optionBView.isEnabled = true
                    optionAView.text = choiceA.title
                    optionBView.text = choiceB.title
                    // The click passes the holder's root view, the tapped choice and the moment
                    // bound at that time.
                    optionAView.setOnClickListener { listener?.onChoiceClick(view, choiceA, data) }
                    optionBView.setOnClickListener { listener?.onChoiceClick(view, choiceB, data) }
                    adjustTextSize(optionAView)
                    adjustTextSize(optionBView)
                }
            } catch (e: Exception) {
                //选项数据异常时不予展示
                view.visibility = View.GONE
            }

        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * newDrawable().mutate() makes an independent copy, so the color filter changes only this
     * span's icon and leaves the shared drawable and other copies alone; this needs init to have
     * loaded checkDrawable first.
     */
    private fun tintedCheck(color: Int): Drawable {
        val drawable = checkDrawable!!.constantState!!.newDrawable().mutate()
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        return drawable
    }

    /**
     * Returns false when the moment is not a daily, so such a moment counts as having pictures in
     * bind.
     */
    private fun hasNoPictures(data: MomentEntity): Boolean {
        return data.isSupportDaily() &&
                (data.d_daily.picture_file_list == null || data.d_daily.picture_file_list.size == 0)
    }

    /**
     * For example, "Yes(12人)" is 9 characters and gets 12dip, while "Yes" gets 13dip.
     */
    private fun adjustTextSize(optionView: TextView) {
        val textLength = optionView.text!!.length
        if (textLength >= 8) {
            optionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        } else {
            optionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        }
    }

    /**
     * Returns the holder so the call can be chained after construction.
     */
    fun setOnChoiceClickListener(onItemClickListener: OnChoiceClickListener): ChoiceViewHolder {
        listener = onItemClickListener
        return this
    }

    interface OnChoiceClickListener {
        fun onChoiceClick(view: View, choice: ChoiceEntity, moment: MomentEntity)
    }

    companion object ChoiceViewHolderCompanion {
        /**
         * One check icon is loaded for all holders, and each selected span uses its own recolored
         * copy: red for option A, blue for option B.
         */
        private var checkDrawable: Drawable? = null
    }

    /**
     * The drawable is loaded only while the shared field is empty, so the first holder's resources
     * supply the icon for every later holder.
     */
    init {
        if (checkDrawable == null) {
            checkDrawable = view.resources.getDrawable(R.drawable.rq).mutate()
            checkDrawable?.setBounds(
                0,
                0,
                checkDrawable!!.minimumWidth,
                checkDrawable!!.minimumHeight
            )
        }
    }
}
