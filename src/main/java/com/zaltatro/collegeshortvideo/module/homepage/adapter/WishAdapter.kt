/*
 * Shows wish moments in a RecyclerView as fixed-size cards with a cover image, a badge-prefixed
 * title, a subtitle of school, distance and publish time, and a join count. The adapter creates
 * WishViewHolder instances. Each bind hands the position to the base adapter, fills the subtitle
 * through bindMoment using the adapter's stored coordinates, and then loads the first daily
 * picture into the cover with Glide tied to the fragment. The coordinates are shared adapter state
 * set by setLocation, and the placeholder drawable is built on the first bind and reused for every
 * row.
 */
package com.zaltatro.collegeshortvideo.module.homepage.adapter

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity
import com.zaltatro.fanxing.common.helper.LocationHelper
import com.zaltatro.fanxing.core.common.base.BaseFragment
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter
import com.zaltatro.shortvideo.badge.BaseBadge
import com.zaltatro.shortvideo.badge.BoldTextBadge
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter
import com.zaltatro.shortvideo.common.util.AndroidUtils
import com.zaltatro.shortvideo.common.util.ConvertUtil
import com.zaltatro.shortvideo.widget.CenterImageSpan
import java.util.Locale

class WishAdapter(private val fragment: BaseFragment) : ViewHolderAdapter<MomentEntity, BaseRecyclerAdapter.BaseViewHolder<MomentEntity>>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerAdapter.BaseViewHolder<MomentEntity> {
        return createHolder(parent, viewType)
    }

    /**
     * Binding goes through bindHolder. Any holder that is not a WishViewHolder throws
     * ClassCastException.
     */
    override fun onBindViewHolder(holder: BaseRecyclerAdapter.BaseViewHolder<MomentEntity>, position: Int) {
        bindHolder(holder as WishViewHolder, position)
    }

    /**
     * Inflates with the fragment's context and passes parent without attaching, so the row gets
     * layout params from parent but RecyclerView adds it.
     */
    fun createHolder(parent: ViewGroup?, viewType: Int): WishViewHolder = WishViewHolder(LayoutInflater.from(fragment.context).inflate(R.layout.w, parent, false))

    fun bindHolder(holder: WishViewHolder?, position: Int) {
        // holder!! throws NullPointerException for a null holder, so the safe calls after this
        // line never actually see null.
        super.onBindViewHolder(holder!!, position)

        // A fresh background drawable is created on every bind, while the placeholder below is
        // created once and then shared by all rows.
        holder?.cover?.background = BgIconDrawable.createWithColor("#10FFFFFF", R.drawable.sf, 1.0f) as Drawable?
        if (placeholder == null)
            placeholder = BgIconDrawable.createWithColor("#0CFFFFFF", R.drawable.sf, 1.0f) as Drawable?

        val moment: MomentEntity = getItem(position)
        // The coordinates are null until setLocation is called, so early binds compute distance
        // from null values.
        holder?.bindMoment(moment, longitude, latitude)
        // A null daily entry or a null or empty picture list yields a null URL here.
        Glide.with(fragment).load(moment.d_daily?.picture_file_list?.firstOrNull()?.url).apply(RequestOptions().placeholder(placeholder)).into(holder.cover!!)
    }

    private var longitude: String? = null
    private var latitude: String? = null

    /**
     * Stored as strings because bindMoment hands them to LocationHelper as strings. Until this is
     * called, both are null. notifyDataSetChanged rebinds so visible rows pick up the new distance.
     */
    fun setLocation(longi: Double, lati: Double) {
        longitude = longi.toString()
        latitude = lati.toString()
        notifyDataSetChanged()
    }

    /**
     * Lazily created in bindHolder and never reset, so every row's Glide request uses the same
     * instance.
     */
    private var placeholder: Drawable? = null

    class WishViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<MomentEntity>(itemView) {
        /**
         * Public because the adapter loads the cover image into it after binding.
         */
        var cover: ImageView? = itemView.findViewById<ImageView>(R.id.e2)
        private var title: TextView? = itemView.findViewById<TextView>(R.id.e3)
        private var subtitle: TextView? = itemView.findViewById<TextView>(R.id.e4)
        private var joinCount: TextView? = itemView.findViewById<TextView>(R.id.e5)

        init {
            // Overwrites the inflated params so each card is the screen width minus 15dp on each
            // side and 130dp tall; if 15dp is 45 px, a 1080 px screen gives a 990 px wide card.
            itemView.layoutParams.apply {
                width = AndroidUtils.getSystemScreenWidth() - 2 * AndroidUtils.dpToPxSystem(15f)
                height = AndroidUtils.dpToPxSystem(130f)
            }
            cover?.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        override fun bindData(data: MomentEntity) {
            bindWish(data)
        }

        fun bindWish(data: MomentEntity) {
            // Without a label, title is cleared and joinCount is hidden on this recycled holder.
            if (data.d_wish != null && !TextUtils.isEmpty(data.d_wish.label_name)) {
                // Label, two spaces, then the title with leading and trailing newlines trimmed;
                // label "A" and title "\nhi\n" give "A  hi", and a null title prints as "null".
                val content: String = String.format(Locale.getDefault(), "%s  %s", data.d_wish.label_name, data.d_wish.wish_title?.trim('\n'))
                val span = SpannableString(content)
                val drawable: BaseBadge = createLabelDrawable(data.d_wish.label_name, data.d_wish.label_color)
                // The span covers exactly the label characters, so the badge image replaces the
                // label text and the two spaces stay as a gap before the title.
                span.setSpan(CenterImageSpan(drawable), 0, data.d_wish.label_name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                title?.text = span
                // Zero or negative counts hide the view; positive counts are formatted by
                // ConvertUtil and followed by the "人参与" suffix.
                if (data.d_wish.join_count > 0) {
                    joinCount?.text = String.format("%s人参与", ConvertUtil.formatCount(data.d_wish.join_count.toLong()))
                    joinCount?.visibility = View.VISIBLE
                } else
                    joinCount?.visibility = View.GONE
            } else {
                title?.text = null
                joinCount?.visibility = View.GONE
            }
            // The tag is set on every bind, including the no-label branch, so click handlers can
            // read the bound entity.
            itemView.tag = data
        }

        /**
         * Builds "school  distance · publishTime", adding each separator only when something
         * precedes it; with school "A" and distance "1km" the result is "A  1km · " plus the time,
         * and with neither the subtitle is just publishTime.
         */
        fun bindMoment(data: MomentEntity, longitude: String?, latitude: String?) {
            val sb = StringBuilder()
            if (!TextUtils.isEmpty(data.school))
                sb.append(data.school)
            val distance = LocationHelper.formatDistance(LocationHelper.calculateDistance(latitude, longitude, data.latitude, data.longitude))
            if (!TextUtils.isEmpty(distance)) {
                if (sb.isNotEmpty())
                    sb.append("  ")
                sb.append(distance)
            }
            if (sb.isNotEmpty())
                sb.append(" · ")
            sb.append(data.publishTime)
            subtitle?.text = sb.toString()
        }

        /**
         * Strips a leading "#", parses the rest as hex and ORs in 0xFF000000 so the badge is
         * always opaque; "#33AAFF" becomes 0xFF33AAFF. Any parse failure, including eight digits
         * above 7FFFFFFF that overflow Int, falls back to the fixed color in the catch block.
         */
        private fun createLabelDrawable(content: String, colorStr: String): BaseBadge {
            val drawable = BoldTextBadge(itemView.context, content)
            try {
                val color: Int = Integer.parseInt("(?i)^#".toRegex().replaceFirst(colorStr, ""), 16).or(0xff_000000.toInt())
                drawable.setRectColor(color)
            } catch (e: Exception) {
                drawable.setRectColor(-0x3f35)
            }
            return drawable
        }
    }
}
