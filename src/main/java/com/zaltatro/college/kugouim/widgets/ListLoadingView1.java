/*
 * Shows a looping frame animation as a loading indicator, inflated from a layout and added to fill
 * this RelativeLayout. Every constructor ends in the three-argument one, so initView runs once and
 * caches the AnimationDrawable that the window callbacks then start and stop.
 */
package com.zaltatro.college.kugouim.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.college.kugouim.ResourceIds;

/**
 * 帧动画形式的loading控件，在onAttachedToWindow()中开始动画，
 * 在onDetachedFromWindow()中停止动画。
 */
public class ListLoadingView1 extends RelativeLayout {
	
	AnimationDrawable frameAnimation;
	ImageView frameImage;

	public ListLoadingView1(Context context) {
		this(context, null);
		
	}

	public ListLoadingView1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}

	public ListLoadingView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a root, so the layout's own root params are dropped and the params
		// built below apply instead.
		View view = inflater.inflate(ResourceIds.layout2.im_layout_list_loading_view1, null);
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(view, rlp);
		
		//取得AnimationDrawable的所用的资源
		frameImage = (ImageView) view.findViewById(ResourceIds.id.sg_iv_loading_frame_middle);
		// This cast requires the image's drawable to be an AnimationDrawable; with no drawable the
		// field is null and the window callbacks skip it.
		frameAnimation = (AnimationDrawable) frameImage.getDrawable();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (frameAnimation != null) {
			frameAnimation.start();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (frameAnimation != null) {
			frameAnimation.stop();
		}
	}

}
