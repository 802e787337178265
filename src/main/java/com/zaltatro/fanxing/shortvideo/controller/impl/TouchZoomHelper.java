/*
 * Turns two-finger pinch movement into zoom deltas for a listener. On a move with two or more
 * pointers it compares the current finger distance with a stored baseline and, once the change
 * passes a third of the system touch slop, reports 2 times the change divided by the view width
 * and moves the baseline. Lifting a finger or cancelling resets the baseline, so the next pinch
 * starts from zero.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.shortvideo.common.util.DebugLog;

/**
 * 触摸缩放帮助类
 */
public class TouchZoomHelper {
	/**
	 * Zero means no baseline yet; the next multi-finger move takes its distance as the start.
	 */
	private float lastSpacing = 0;
	private int touchSlop = 0;
	private ZoomListener zoomListener;
	private int width = 0;
	private int zoomScale = 2;

	public TouchZoomHelper(Context context, int width) {
		// A third of the system slop: if that slop is 24 px, any change above 8 px counts.
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 3;
		// The width divides each reported delta, so it must be nonzero.
		this.width = width;
	}

	public void setZoomListener(ZoomListener scaleListener) {
		this.zoomListener = scaleListener;
	}

	/**
	 * 触摸事件处理
	 *
	 * @param event 触摸事件对象
	 * @return true 已经处理此次触摸事件
	 */
	public boolean handleTouch(MotionEvent event) {
		if (DebugLog.DEBUG) {
			DebugLog.infoTag("TouchZoomHelper", "onTouchEvent:" + event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (event.getPointerCount() >= 2) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (event.getPointerCount() < 2) {
					lastSpacing = 0;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				lastSpacing = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() >= 2) {
					float newDist = spacing(event);
					// On the first move after a reset the baseline equals the current distance, so
					// movement is 0 and nothing is reported.
					if (lastSpacing == 0) {
						lastSpacing = newDist;
					}
					float movement = newDist - lastSpacing;// 移动距离
					if (Math.abs(movement) > this.touchSlop) {
						if (this.zoomListener != null) {
							// Example: width 1080 and fingers moving 54 px apart give 2 * 54 /
							// 1080 = 0.1; moving closer gives a negative value.
							this.zoomListener.onZoom(zoomScale * movement / width);
						}
						// The baseline moves only when a zoom is reported, so small steps below
						// the threshold add up until they cross it.
						lastSpacing = newDist;
					}
					// Multi-finger moves are consumed even when the change was too small to
					// report.
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * 返回前两个手指之间的距离
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public interface ZoomListener{
		void onZoom(float scale);
	}
}
