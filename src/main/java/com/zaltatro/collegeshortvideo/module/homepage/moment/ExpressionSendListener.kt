/*
 * Singleton callback that, whenever ExpressionCommentPresenter reports a comment id, records a
 * MOMENT_COMMENT analytics event through BiController, with that id (possibly null) set as svar1.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment

import com.zaltatro.collegeshortvideo.FxApplication
import com.zaltatro.collegeshortvideo.module.expression.ExpressionCommentPresenter
import com.zaltatro.fanxing.core.analytics.BiController
import com.zaltatro.fanxing.core.tracking.event.TrackEvent
import com.zaltatro.fanxing.core.stat.ItemStatEvent

internal object ExpressionSendListener : ExpressionCommentPresenter.CommentIdCallback {
    override fun onCommentId(it: String?) {
        BiController.getInstance().track(ItemStatEvent(FxApplication.appContext, TrackEvent.MOMENT_COMMENT).setSvar1Value(it))
    }
}
