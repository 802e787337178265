/*
 * Presents a list of items to a ViewPager as a long repeating sequence, so paging looks endless.
 * Subclasses fill the list through getItems and build their pages, mapping each pager position
 * back to an item by taking the remainder.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view

import android.support.v4.view.PagerAdapter
import android.view.View

/**
 * 简单PageAdapter
 */
open class AutoRunAdapter<T> : PagerAdapter() {

    private val loopMultiplier = 1024

    /**
     * 内容数组
     */
    private var items = ArrayList<T>()

    /**
     * 获取内容
     *
     * @return ArrayList<T>
     */
    protected fun getItems(): ArrayList<T> {
        return items
    }

    /**
     * 获取真实内容条数
     *
     * @return int
     */
    fun realCount(): Int {
        return items.size
    }

    /**
     * 获取真实内容位置
     *
     * @return int
     */
    fun toRealPosition(position: Int): Int {
        // The list must not be empty, because the remainder by zero throws ArithmeticException.
        return position % items.size
    }

    override fun getCount(): Int {
        // Three items give 3 × 1024 = 3072 pages, and page 3075 maps to item 0. A single item is
        // not repeated.
        return if (items.size == 1) 1 else items.size * loopMultiplier
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return false
    }

    fun getItem(position: Int): T {
        return items[position % items.size]
    }

}
