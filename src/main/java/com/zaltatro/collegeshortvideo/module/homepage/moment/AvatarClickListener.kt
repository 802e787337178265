/*
 * Handles a click by reading the Long user id tagged on the view under R.id.f and passing it, with
 * the view's context and an empty string, to AppNavigator.openMineHome.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment

import android.content.Context
import android.view.View

import com.zaltatro.collegeshortvideo.R
import com.zaltatro.fanxing.core.common.base.AppNavigator

internal class AvatarClickListener : View.OnClickListener {
    override fun onClick(it: View) {
        val context: Context = it.context
        val userId: Long = it.getTag(R.id.f) as Long
        AppNavigator.openMineHome(context, userId, "")
    }
}
