/*
 * Shows a moment's daily pictures in a square carousel as wide as the screen, with an "n / total"
 * counter and an overlay animation on double tap. bind stores the moment, tags the pager with it,
 * loads the pictures into the inner PicAdapter, goes back to the first page and rewrites
 * moment.shownPics to hold the visible picture; the page listener keeps both up to date on swipes.
 * Every page image sends its touches to one shared GestureDetector. A single tap notifies the
 * listener and opens a preview-only image screen at the current picture. A double tap starts a
 * one-shot animation, hides it 700 ms later and notifies the listener.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zaltatro.collegeshortvideo.R
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable
import com.zaltatro.collegeshortvideo.module.homepage.college.view.AutoRunAdapter
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry
import com.zaltatro.fanxing.core.modul.photo.preview.PreviewImageFragment
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity
import com.zaltatro.shortvideo.common.util.AndroidUtils
import com.zaltatro.shortvideo.common.util.ClickUtils
import com.zaltatro.shortvideo.common.util.ViewUtils
import java.io.File

/**
 * Daily便签图片轮播视图
 */
class DailyDelegate(fragmentGet: FragmentProvider, view: View) :
    MomentBaseHolder(fragmentGet, view) {
    /**
     * These views come from an id lookup and are accessed with safe calls, but bind requires the
     * pager to be present.
     */
    private val counterView: TextView?
    private val viewPager: ViewPager?
    private val overlayView: ImageView?
    private var loadingAnimation: AnimationDrawable? = null
    /**
     * Last bound moment; the page listener and the single-tap handler read its picture list.
     */
    private var moment: MomentEntity? = null
    private var listener: DailyListener? = null

    init {
        counterView = ViewUtils.findView(view, R.id.na)
        viewPager = ViewUtils.findView(view, R.id.n_)
        overlayView = ViewUtils.findView(view, R.id.nb)
        // Makes the item square at screen width; the view must already have layout params when the
        // holder is built.
        val layoutParams = view.layoutParams
        layoutParams.width = AndroidUtils.getSystemScreenWidth()
        layoutParams.height = layoutParams.width
        view.layoutParams = layoutParams

        viewPager?.let {
            it.setBackgroundColor(0x10FFFFFF)
            it.adapter = PicAdapter()
            it.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    val adapter = viewPager?.adapter as PicAdapter
                    // The counter shows realPosition + 1 over realCount; for example, realPosition
                    // 2 of 3 pictures shows "3 / 3".
                    val realPosition = adapter.toRealPosition(position)
                    counterView?.setText("${realPosition + 1} / ${adapter.realCount()}")

                    // shownPics is cleared first so that it holds only the picture now on screen.
                    moment?.shownPics?.clear()
                    moment?.shownPics?.add(moment
                        ?.takeIf { moment != null && moment?.d_daily != null && moment?.d_daily?.picture_file_list != null }
                        ?.d_daily?.picture_file_list?.get(realPosition))
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })


            // The pager is registered only when the hosting fragment's activity is an
            // AbsSlideFragmentActivity; other hosts are left alone.
            fragmentGet.fragment?.let {
                if (it.activity != null && it.activity is AbsSlideFragmentActivity) {
                    (it.activity as AbsSlideFragmentActivity).addSlidingIgnoredView(viewPager)
                }
            }
        }

    }


    /**
     * Kept in a field so the same instance can be removed before it is posted again; stops the
     * animation and hides the overlay.
     */
    private val hideOverlayTask = Runnable {
        loadingAnimation?.stop()
        overlayView?.visibility = View.GONE
    }

    override fun bind(data: MomentEntity) {
        this.moment = data
        if (data.isSupportDaily()) {
            // The tap callbacks read the moment back from this tag, not from the moment field.
            viewPager!!.setTag(R.id.f, data)
            if (data.d_daily.picture_file_list == null ||
                data.d_daily.picture_file_list.size == 0
            ) {
                // An empty or missing picture list hides the whole item.
                ViewUtils.hide(view)
            } else {
                ViewUtils.show(view)
                // The counter is hidden for a single picture; 4 pictures show "1 / 4" until the
                // page changes.
                counterView?.visibility = if (data.d_daily.picture_file_list.size > 1)
                    View.VISIBLE
                else
                    View.GONE
                counterView?.text = "1 / ${data.d_daily.picture_file_list.size}"
                (viewPager?.adapter as PicAdapter).setPics(data.d_daily.picture_file_list)
                viewPager?.adapter?.notifyDataSetChanged()
                viewPager?.currentItem = 0
                moment?.shownPics?.clear()
                // The pager may not report a page selection when it is already on item 0, so
                // shownPics is seeded here with the first picture.
                moment?.shownPics?.add(data.d_daily.picture_file_list.get(0))

            }
        } else {
            ViewUtils.hide(view)
        }
    }

    fun setOnItemClickListener(onItemClickListener: DailyListener): DailyDelegate {
        listener = onItemClickListener
        return this
    }

    /**
     * One detector is shared by every page; a single tap is confirmed only after the double-tap
     * timeout, so a double tap never also runs the single-tap handler.
     */
    private val gestureDetector =
        GestureDetector(object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // Taps that come too fast return without notifying the listener or opening the
                // preview.
                if (ClickUtils.isFastClick()) {
                    return false
                }
                listener?.onItemSingleTap(viewPager?.getTag(R.id.f) as MomentEntity)
                moment?.d_daily?.picture_file_list?.let { picList ->
                    val size = picList.size
                    if (size == 0) {
                        return false
                    }
                    // The current item modulo the picture count gives the picture index, so item 5
                    // with 3 pictures opens the preview at index 2; the size check above keeps
                    // this from dividing by zero.
                    val position = (viewPager?.currentItem as Int) % size
                    val bundle = Bundle()
                    bundle.putParcelableArrayList(
                        "preview_images",
                        picList as ArrayList<ImageEntry>
                    )
                    bundle.putInt("preview_position", position)
                    bundle.putBoolean("preview_only", true)
                    SVFragContainerActivity.startFragContainerWithTitle(
                        fragmentGet.fragment?.activity,
                        PreviewImageFragment::class.java,
                        "",
                        bundle
                    )
                }
                // Returns the base listener's result after the preview has been launched.
                return super.onSingleTapConfirmed(e)
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                playLoadingAnimation()
                listener?.onItemDoubleTap(viewPager?.getTag(R.id.f) as MomentEntity)
                return super.onDoubleTap(e)
            }
        })

    /**
     * Declared inner so that every page can use the holder's gestureDetector.
     */
    inner class PicAdapter : AutoRunAdapter<ImageEntry>() {

        fun setPics(pics: List<ImageEntry>) {
            getItems().clear()
            getItems().addAll(pics)
            notifyDataSetChanged()
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (`object` as View).destroyDrawingCache()
            container.removeView(`object`)
        }

        // Each page is a new full-size ImageView over a placeholder background; a url is loaded in
        // preference to a local path, and with neither only the placeholder shows.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val img = getItem(position) as ImageEntry
            val view = ImageView(container.context)
            view.layoutParams = ViewGroup.LayoutParams(  //新建一个布局对象，并赋予fillParene的属性
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            view.background = BgIconDrawable.createWithColor(
                "#10FFFFFF",
                R.drawable.sf,
                1.0f
            )
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            if (!TextUtils.isEmpty(img.url)) {
                Glide.with(view.context)
                    .load(img.url)
                    .into(view)
            } else if (!TextUtils.isEmpty(img.path)) {
                Glide.with(view.context)
                    .load(File(img.path))
                    .into(view)
            }
            // The empty click listener makes the view clickable, so the view's own touch handling
            // still consumes a touch sequence when the detector does not.
            view.setOnClickListener { }
            view.setOnTouchListener { _, event ->
                gestureDetector.onTouchEvent(event)
            }

            //把View添加到ViewPager中。
            container.addView(view)

            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a new
        // moment's pictures replace the old pages.
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * Both callbacks receive the moment stored in the pager's tag.
     */
    interface DailyListener {
        fun onItemSingleTap(moment: MomentEntity?)
        fun onItemDoubleTap(moment: MomentEntity?)
    }

    /**
     * The first call loads the animation through the fragment's activity, which must be attached;
     * later calls reuse it and stop it first if it is still running.
     */
    private fun playLoadingAnimation() {
        if (loadingAnimation == null) {
            loadingAnimation = fragment.activity!!.resources
                .getDrawable(R.drawable.lg) as AnimationDrawable
        } else {
            if (loadingAnimation?.isRunning == true) {
                loadingAnimation?.stop()
            }
        }

        overlayView?.setImageDrawable(loadingAnimation)
        overlayView?.visibility = View.VISIBLE
        // Removing any pending hide before posting it again means that repeated double taps
        // restart the 700 ms delay and the overlay does not vanish early.
        loadingAnimation?.isOneShot = true
        loadingAnimation?.start()
        overlayView?.removeCallbacks(hideOverlayTask)
        overlayView?.postDelayed(hideOverlayTask, 700)
    }
}
