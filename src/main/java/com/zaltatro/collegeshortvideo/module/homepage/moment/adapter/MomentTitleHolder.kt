/*
 * Renders the title line of a moment item, choosing one of two TextViews and filling it with
 * styled text from whichever content the MomentEntity carries. A wish gets a colored label badge.
 * A video gets an optional highlight badge and a clickable colored topic. A daily entry gets a
 * plain title. The entity is stored as a view tag under R.id.f, so both the whole-view click
 * listener and the topic ClickableSpan can read it and open the topic through AppNavigator. Badges
 * are BoldTextBadge drawables drawn by BadgeSpan over leading characters of the text. The three
 * video badges are created lazily and reused across binds of this holder.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.zaltatro.collegeshortvideo.FxApplication
import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity
import com.zaltatro.collegeshortvideo.widget.ClickMovementMethods
import com.zaltatro.fanxing.core.common.base.AppNavigator
import com.zaltatro.shortvideo.badge.BaseBadge
import com.zaltatro.shortvideo.badge.BoldTextBadge
import com.zaltatro.shortvideo.widget.BadgeSpan

import java.util.Locale

/**
 * @Description: 动态标题
 */
class MomentTitleHolder(fragmentGet: FragmentProvider, view: View, private val showLabel: Boolean) : com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.MomentBaseHolder(fragmentGet, view) {
    /**
     * primaryTitle is used for daily entries without pictures and secondaryTitle for everything
     * else; each bind shows one and hides the other.
     */
    private val primaryTitle: TextView
    private val secondaryTitle: TextView

    /**
     * One cached badge for each is_nicevideo value from 1 to 3. Each is built on first use and
     * kept for the holder's life.
     */
    private var niceTagDrawable1: BaseBadge? = null
    private var niceTagDrawable2: BaseBadge? = null
    private var niceTagDrawable3: BaseBadge? = null


    /**
     * Any exception, such as a missing tag or a null d_video, is swallowed, so the tap just does
     * nothing.
     */
    private val clickListener = View.OnClickListener { v ->
        try {
            val entity = v.getTag(R.id.f) as MomentEntity
            AppNavigator.openTopicById(fragment.activity, entity.d_video.topic_id)
        } catch (e: Exception) {
        }
    }

    private val topicSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val tag = widget.getTag(R.id.f)
            // The tag type and a non-empty topic id are checked first, so a tap on the span does
            // nothing without a topic.
            if (tag is MomentEntity && tag.d_video != null && !TextUtils.isEmpty(tag.d_video.topic_id)) {
                AppNavigator.openTopicById(fragment.activity, tag.d_video.topic_id)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // The underline is dropped; the span's color comes from the ForegroundColorSpan set
            // over the same range.
            ds.isUnderlineText = false
        }
    }

    init {
        primaryTitle = view.findViewById<View>(R.id.ma) as TextView
        secondaryTitle = view.findViewById<View>(R.id.mm) as TextView
        // A movement method is needed for TextView to dispatch taps to ClickableSpan ranges such
        // as topicSpan.
        primaryTitle.movementMethod = ClickMovementMethods.create()
        secondaryTitle.movementMethod = ClickMovementMethods.create()
        primaryTitle.setOnClickListener(clickListener)
        secondaryTitle.setOnClickListener(clickListener)
    }

    override fun bind(data: MomentEntity) {
        val title: TextView
        if (isDailyWithoutPictures(data)) {
            secondaryTitle.visibility = View.GONE
            title = primaryTitle
        } else {
            primaryTitle.visibility = View.GONE
            title = secondaryTitle
        }
        // The tag is set on every bind, so the listeners always see the entity currently shown.
        title.setTag(R.id.f, data)
        title.visibility = View.VISIBLE
        // A wish takes priority over video and daily content when several are present.
        if (data.d_wish != null && !TextUtils.isEmpty(data.d_wish.label_name)) {
            var drawable: BaseBadge
            // Two spaces separate the badge from the text. For example, label "Hi" and wish "go"
            // give "Hi  go", and the badge covers indices 0 to 2.
            val s = String.format(Locale.getDefault(), "%s  %s", data.d_wish.label_name, data.d_wish.wish_title?.trim('\n'))
            val span = SpannableString(s)
            drawable = createLabelDrawable(data.d_wish.label_name, data.d_wish.label_color)
            span.setSpan(BadgeSpan(drawable), 0, data.d_wish.label_name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            title.text = span
        } else if (data.d_video != null &&
                !TextUtils.isEmpty(data.d_video.title)) {
            val topicTitle = getTopicTitle(data)

            val nvDrawable = getNiceVideoDrawable(data)
            if (nvDrawable != null &&
                    !TextUtils.isEmpty(topicTitle)) {
                val text = nvDrawable.text
                // For example, a 2-char badge text and topic "abc" give "XX  #abc t". The topic
                // range then runs from 2+2=4 to 4+3+1=8, which covers "#abc" including the '#'.
                val s = String.format(Locale.getDefault(), "%s  #%s %s", text, topicTitle, data.d_video.title?.trim('\n'))
                val span = SpannableString(s)
                span.setSpan(BadgeSpan(nvDrawable), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                span.setSpan(ForegroundColorSpan(FxApplication.appContext.resources.getColor(R.color.a3)), text.length + 2, text.length + 2 + topicTitle.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                span.setSpan(topicSpan, text.length + 2, text.length + 2 + topicTitle.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                title.text = span
            } else if (nvDrawable != null &&
                    TextUtils.isEmpty(topicTitle)) {
                val text = nvDrawable.text
                val s = String.format(Locale.getDefault(), "%s  %s", text, data.d_video.title?.trim('\n'))
                val span = SpannableString(s)
                span.setSpan(BadgeSpan(nvDrawable), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                title.text = span
            } else if (nvDrawable == null &&
                    !TextUtils.isEmpty(topicTitle)) {
                // Without a badge the topic starts at index 0, and the range from 0 to length+1
                // covers '#' plus the topic.
                val s = String.format(Locale.getDefault(), "#%s %s", topicTitle, data.d_video.title?.trim('\n'))
                val span = SpannableString(s)
                span.setSpan(ForegroundColorSpan(FxApplication.appContext.resources.getColor(R.color.a3)), 0, topicTitle.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                span.setSpan(topicSpan, 0, topicTitle.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                title.text = span
            } else {
                title.text = data.d_video.title?.trim('\n')
            }
            // This switches off the clickability that setOnClickListener turned on in init.
            // Nothing here turns it back on, so the setting persists into later binds of this
            // recycled view.
            title.isClickable = false
        } else if (data.d_daily != null &&
                !TextUtils.isEmpty(data.d_daily.daily_title)) {
            title.text = data.d_daily.daily_title?.trim('\n')
        } else {
            // With no wish, video title or daily title, the chosen view is hidden too, so the
            // holder shows no title.
            title.visibility = View.GONE
        }
    }

    private fun isDailyWithoutPictures(data: MomentEntity): Boolean {
        return data.isSupportDaily &&
                (data.d_daily.picture_file_list == null || data.d_daily.picture_file_list.size == 0)
    }

    /**
     * The color is parsed as hex and OR-ed with -0x1000000 to force the alpha byte to 0xFF. For
     * example, "336699" becomes 0xFF336699. If parsing fails, the badge uses the fixed color
     * -0x3f35.
     */
    private fun createLabelDrawable(content: String, colorStr: String): BaseBadge {
        val drawable = BoldTextBadge(fragment.activity, content)
        try {
            val color = Integer.parseInt(colorStr.replaceFirst("".toRegex(), ""), 16)
            drawable.setRectColor(-0x1000000 or color)
        } catch (e: Exception) {
            drawable.setRectColor(-0x3f35)
        }

        return drawable
    }

    /**
     * A topic counts only when both its id and title are non-empty. Otherwise the empty result
     * tells bind to render no topic.
     */
    private fun getTopicTitle(data: MomentEntity): String {
        return if (!TextUtils.isEmpty(data.d_video.topic_id) && !TextUtils.isEmpty(data.d_video.topic_title)) {
            data.d_video.topic_title
        } else {
            ""
        }
    }

    /**
     * When showLabel is false, or for any is_nicevideo value outside 1 to 3, there is no badge,
     * and bind falls back to the topic-only or plain-title layout.
     */
    private fun getNiceVideoDrawable(data: MomentEntity): BaseBadge? {
        if (showLabel) {
            when (data.d_video.is_nicevideo) {
                1 -> {
                    if (niceTagDrawable1 == null) {
                        niceTagDrawable1 = createLabelDrawable("", "")
                    }
                    return niceTagDrawable1
                }
                2 -> {
                    if (niceTagDrawable2 == null) {
                        niceTagDrawable2 = createLabelDrawable("", "")
                    }
                    return niceTagDrawable2
                }
                3 -> {
                    if (niceTagDrawable3 == null) {
                        niceTagDrawable3 = createLabelDrawable("", "")
                    }
                    return niceTagDrawable3
                }
                else -> return null
            }
        } else {
            return null
        }
    }
}
