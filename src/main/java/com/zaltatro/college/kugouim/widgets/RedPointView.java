package com.zaltatro.college.kugouim.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.college.kugouim.ResourceIds;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 自定义的未读数气泡控件
 */
public class RedPointView extends RelativeLayout {
	private ImageView redPoint;
	private TextView redNum;
	private LayoutParams params;
	private int num = -1;
	// sizeType: 0表示普通的小的，1表示较大的。
	private int sizeType = 0;

	public RedPointView(Context context) {
		super(context);
		init();
	}

	public RedPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RedPointView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * 负数num表示不显示未读数。
	 * @param num
	 * @param sizeType
	 */
	public void setRedPoint(int num, int sizeType) {
		if (sizeType != 0 && sizeType != 1) {
			return;
		}
		this.num = num;
		this.sizeType = sizeType;
		refresh();
	}

	private void init() {
		refresh();
	}
	
	/**
	 * 调用该方法的时候，重新设置view的状态。
	 */
	public void refresh() {
		View view = findViewWithTag("red_point");
		if (view != null) {
			redPoint = (ImageView) view;
		} else {
			redPoint = new ImageView(getContext());
			redPoint.setTag("red_point");
			LayoutParams rlp = new LayoutParams(
					AndroidUtils.dip2px(getContext(), 8),
					AndroidUtils.dip2px(getContext(), 8));
			rlp.addRule(CENTER_IN_PARENT, -1);
			redPoint.setLayoutParams(rlp);
			addView(redPoint);
		}
		
		params = (LayoutParams) redPoint.getLayoutParams();
		if (num < 0) {
			redPoint.setImageResource(ResourceIds.drawable2.im_img_red_point1);
			if (sizeType == 0) {
				params.width = AndroidUtils.dip2px(getContext(), 8);
				params.height = AndroidUtils.dip2px(getContext(), 8);
			} else if (sizeType == 1){
				params.width = AndroidUtils.dip2px(getContext(), 12);
				params.height = AndroidUtils.dip2px(getContext(), 12);
			}
			redPoint.setLayoutParams(params);
		} else {
			view = findViewWithTag("red_num");
			if (view != null) {
				redNum = (TextView) view;
			} else {
				redNum = new TextView(getContext());
				redNum.setIncludeFontPadding(false);
				redNum.setTag("red_num");
				LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				rlp.addRule(CENTER_IN_PARENT, -1);
				redNum.setLayoutParams(rlp);
				addView(redNum);
			}

			if (num < 100 && num >= 0) {
				redNum.setText(num + "");
				redNum.setTextColor(getContext().getResources().getColor(android.R.color.white));
			}
			
			// 距离，大小，文本的大小。
			if (sizeType == 0) {
				redNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
				if (num < 10) {
					redPoint.setImageResource(ResourceIds.drawable2.im_img_red_point1);
					params.width = AndroidUtils.dip2px(getContext(), 12);
					params.height = AndroidUtils.dip2px(getContext(), 12);
				} else if (num < 100) {
					redPoint.setImageResource(ResourceIds.drawable2.im_img_red_point2);
					params.width = AndroidUtils.dip2px(getContext(), 18);
					params.height = AndroidUtils.dip2px(getContext(), 12);
				} else {
					redPoint.setImageResource(ResourceIds.drawable2.im_img_red_point3);
					params.width = AndroidUtils.dip2px(getContext(), 18);
					params.height = AndroidUtils.dip2px(getContext(), 12);
				}
				redPoint.setLayoutParams(params);
			} else if (sizeType == 1){
				redNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				if (num < 10) {
					redPoint.setImageResource(ResourceIds.drawable2.im_img_red_point1);
					params.width = AndroidUtils.dip2px(getContext(), 17);
					params.height = AndroidUtils.dip2px(getContext(), 17);
				} else if (num < 100) {
					redPoint.setImageResource(ResourceIds.drawable2.im_img_red_point2);
					params.width = AndroidUtils.dip2px(getContext(), 25);
					params.height = AndroidUtils.dip2px(getContext(), 17);
				} else {
					redPoint.setImageResource(ResourceIds.drawable2.im_img_red_point3);
					params.width = AndroidUtils.dip2px(getContext(), 25);
					params.height = AndroidUtils.dip2px(getContext(), 17);
				}
				redPoint.setLayoutParams(params);
			}
		}
		
	}
}
