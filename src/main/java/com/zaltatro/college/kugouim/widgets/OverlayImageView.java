/*
 * Stacks a background and a foreground image, both centred in a FrameLayout, so two drawables
 * display as one picture. All setup happens in initAttrs from layout attributes. Each layer
 * becomes either a CircleImageView or a plain ImageView, and the layers are added only when both
 * drawables are given. The one-argument constructor skips initAttrs, so neither image is created
 * and the public getters return null.
 */
package com.zaltatro.college.kugouim.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.college.kugouim.ResourceIds;

/**
 * 两个ImageView的重叠,用于实现两张图片作为前后景显示到一张图片
 */
public class OverlayImageView extends FrameLayout {
	
	private final String TAG = "OverlayImageView";

	protected ImageView bgImage; // 后景

	protected ImageView overlayImage; // 前景

	public OverlayImageView(Context context) {
		super(context);
		init();
	}

	public OverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initAttrs(attrs, 0);
	}

	public OverlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initAttrs(attrs, defStyle);
	}

	private void init() {
		
	}

	/**
	 * Creates the plain background ImageView on the first call; later calls return the same one
	 * and only log.
	 */
	protected ImageView getIvBgDefult() {
		if (bgImage == null) {
			bgImage = new ImageView(getContext());
		} else {
			Log.i(TAG, "ivbg 已经初始化");
		}
		return bgImage;
	}

	protected ImageView getIvOverlayDefault() {
		if (overlayImage == null) {
			overlayImage = new ImageView(getContext());
		} else {
			Log.i(TAG, "ivOverlay 已经初始化");
		}
		return overlayImage;
	}
	
	public ImageView getIvBg() {
		return bgImage;
	}
	
	public ImageView getIvOverlay() {
		return overlayImage;
	}

	/**
	 * 通过AttributeSet关联资源
	 * 
	 * @param attrs
	 * @param defStyle
	 */
	private void initAttrs(AttributeSet attrs, int defStyle) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				ResourceIds.styleable.IM_overlayImageView, defStyle, 0);
		// Both shape flags default to false, which selects plain ImageViews.
		boolean bgIsCircle = a.getBoolean(
				ResourceIds.styleable.IM_overlayImageView_bg_iscircle, false);
		boolean overlayIsCircle = a.getBoolean(
				ResourceIds.styleable.IM_overlayImageView_overlay_iscircle, false);
		
		if (bgIsCircle) {
			bgImage = new CircleImageView(getContext());
		} else {
			bgImage = getIvBgDefult();
		}

		if (overlayIsCircle) {
			overlayImage = new CircleImageView(getContext());
		} else {
			overlayImage = getIvOverlayDefault();
		}
		// 附加两张图片在一张图片里面，首先是取得两个图片的地址。
		Drawable bgSrc = a
				.getDrawable(ResourceIds.styleable.IM_overlayImageView_bg_src);
		Drawable overlaySrc = a
				.getDrawable(ResourceIds.styleable.IM_overlayImageView_overlay_src);
		// Both drawables are required. If either is missing, neither layer is added, though both
		// ImageViews were already created above.
		if (bgSrc != null && overlaySrc != null) {
			// 两张图片显示布局尺寸。
			int bgWidth = a.getDimensionPixelOffset(
					ResourceIds.styleable.IM_overlayImageView_bg_width, -1);
			int bgHeight = a.getDimensionPixelOffset(
					ResourceIds.styleable.IM_overlayImageView_bg_height, -1);
			int overlayWidth = a.getDimensionPixelOffset(
					ResourceIds.styleable.IM_overlayImageView_overlay_width, -1);
			int overlayHeight = a.getDimensionPixelOffset(
					ResourceIds.styleable.IM_overlayImageView_overlay_height, -1);
			
			LayoutParams bglp = new LayoutParams(bgWidth, bgHeight);
			bglp.gravity = Gravity.CENTER;
			bgImage.setLayoutParams(bglp);
			bgImage.setImageDrawable(bgSrc);
			// The background is added first, so the FrameLayout draws it beneath the overlay added
			// next.
			addView(bgImage);

			LayoutParams olp = new LayoutParams(overlayWidth,
					overlayHeight);
			olp.gravity = Gravity.CENTER;
			overlayImage.setLayoutParams(olp);
			overlayImage.setImageDrawable(overlaySrc);
			addView(overlayImage);
		} else {
			Log.e(TAG, "OverlayImageView 未设置前后景图片");
		}
		a.recycle();
	}

}
