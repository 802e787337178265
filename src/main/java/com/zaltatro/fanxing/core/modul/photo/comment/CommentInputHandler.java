/*
 * Bridges an input bar to a handler: a submitted comment goes out as message 5 carrying its text,
 * and hiding the bar sends an empty message 6.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.zaltatro.fanxing.core.common.guard.InputBar;

public class CommentInputHandler extends InputBar {
	public CommentInputHandler(Activity activity, View view, Handler h) {
		super(activity, view, h);
	}

	@Override
	protected void onSubmit(String comment) {
		handler.obtainMessage(5, comment).sendToTarget();
	}

	@Override
	protected void onHide() {
		handler.sendEmptyMessage(6);
	}
}
