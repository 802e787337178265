/*
 * Shows star plan banners in a repeating pager. The inner adapter turns each pager position into a
 * full-size ImageView. It sets a tinted background icon, loads the banner image over it with
 * Glide, and opens the item's url in a web page when the view is tapped.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable
import com.zaltatro.collegeshortvideo.module.homepage.college.entity.StarPlan
import com.zaltatro.fanxing.core.common.base.AppNavigator

/**
 * 明星计划座位图及入口
 */
class StarPlanView : CollegeSectionView {

    /**
     * 明星计划广告适配器
     *
     */
    inner class StarPlanAdapter : AutoRunAdapter<StarPlan>() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The position is wrapped by the list size, so any of the repeated pages resolves to a
            // real StarPlan.
            val starPlan = getItem(position)
            val itemView = ImageView(container.context)
            itemView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            // 添加背景色及图标
            itemView.background = BgIconDrawable.createWithColor("#10FFFFFF", R.drawable.sf, 1.0f)
            // 图标样式 宽度充满，左右居中
            itemView.scaleType = ImageView.ScaleType.CENTER_CROP
            // The banner is the image content, drawn above the background drawable set earlier. A
            // null banner leaves only the background visible.
            Glide.with(itemView.context).load(starPlan?.banner).into(itemView)
            // 点击打开明星计划页面
            itemView.setOnClickListener { view ->
                // 打开web明星计划
                if (!TextUtils.isEmpty(starPlan?.url)) {
                    val context = view.context
                    AppNavigator.openWebPageWithOptions(context,
                            "星梦计划", starPlan?.url, true, true)
                }
            }
            container.addView(itemView)
            // The view itself is the page key. isViewFromObject compares it by identity, and
            // destroyItem removes it from the container.
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            (obj as View)?.destroyDrawingCache()
            container.removeView(obj)
        }

        override fun isViewFromObject(v: View, obj: Any): Boolean {
            return v === obj
        }
    }

}
