/*
 * Vertical LinearLayout that draws its own status-bar strip when the window uses a translucent
 * status bar. When fitsSystemWindows and the translucent flag are both set, fitSystemWindows adds
 * a coloured view at index 0 as tall as the top inset. It then passes the remaining insets on with
 * the top set to 0, so the strip is not also counted as padding.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.collegeshortvideo.R;

/**
 * 半透明状态栏的容器
 */
public class TranslucentStatusLayout extends LinearLayout {

	private boolean windowTranslucentStatus;
	private int statusBarColor;
	private boolean fitsSystemWindowsEnabled;

	public TranslucentStatusLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TranslucentStatusLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initOrientation();
	}

	private void initOrientation() {
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 设置是否是半透明状态栏样式
	 */
	public void setWindowTranslucentStatus(boolean windowTranslucentStatus) {
		this.windowTranslucentStatus = windowTranslucentStatus;
	}

	/**
	 * 设置顶部状态栏的颜色
	 */
	public void setStatusBarColor(int resId) {
		// The resource id is resolved right away, and the colour is applied only to a strip
		// created after this call.
		this.statusBarColor = getResources().getColor(resId);
	}

	@Override
	public void setFitsSystemWindows(boolean fitSystemWindows) {
		super.setFitsSystemWindows(fitSystemWindows);
		fitsSystemWindowsEnabled = fitSystemWindows;
	}

	@Override
	protected boolean fitSystemWindows(Rect insets) {
		// Both flags must have been set before insets arrive. Otherwise the default inset handling
		// applies unchanged.
		if (insets != null && fitsSystemWindowsEnabled
				&& windowTranslucentStatus) {
			View statusBar = findViewById(R.id.q);
			if (statusBar == null) {
				// A strip is added only for a positive top inset, and it is removed once the top
				// inset is 0 or less.
				if (insets.top > 0) {
					statusBar = new View(getContext());
					statusBar.setId(R.id.q);
					// A colour value of 0, which is also the value when no colour was set, falls
					// back to black.
					statusBar
							.setBackgroundColor(statusBarColor == 0 ? Color.BLACK
									: statusBarColor);
					LinearLayout.LayoutParams statusBarLp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							insets.top);
					addView(statusBar, 0, statusBarLp);
				}
			} else {
				if (insets.top <= 0) {
					removeView(statusBar);
				}
			}

			// With insets (0, 72, 0, 40) the strip is 72 pixels tall, and the super call receives
			// (0, 0, 0, 40).
			Rect rect = new Rect(insets.left, 0, insets.right, insets.bottom);
			super.fitSystemWindows(rect);
			return true;
		} else {
			return super.fitSystemWindows(insets);
		}
	}

}
