/*
 * Adapts a list of TopicEntity items to RecyclerView rows, each showing the topic title after a
 * hash sign and the cover of its first opus. onCreateViewHolder inflates the row layout, and the
 * holder's bindData delegates to bind, which fills the views.
 */
package com.zaltatro.collegeshortvideo.module.topic.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter

/***
 * 话题列表适配器
 */
class TopicAdapter : ViewHolderAdapter<TopicEntity, TopicAdapter.TopicViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        return createTopicViewHolder(parent, viewType)
    }

    fun createTopicViewHolder(parent: ViewGroup?, viewType: Int): TopicViewHolder {
        // Inflates with attachToRoot false so the RecyclerView attaches the row itself; parent
        // must be non-null or the !! throws.
        var view = LayoutInflater.from(parent!!.context).inflate(R.layout.cg, parent, false)
        return TopicViewHolder(view)
    }

    class TopicViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<TopicEntity>(itemView) {

        private val titleView: TextView = itemView.findViewById<View>(R.id.qm) as TextView
        private val coverView: ImageView = itemView.findViewById<View>(R.id.ql) as ImageView

        override fun bindData(data: TopicEntity?) {
            bind(data)
        }

        fun bind(data: TopicEntity?) {
            // The tag is set before the null check, so a null entity also clears the old tag on a
            // reused row.
            itemView.tag = data
            if (null != data) {
                titleView.text = String.format("#%s", data.topic_title)
                // A null or empty opusList gives a null cover, which is still handed to Glide.
                val cover = data.opusList?.firstOrNull()?.list_cover
                Glide.with(itemView.context).load(cover).into(coverView)
            }
        }
    }
}
