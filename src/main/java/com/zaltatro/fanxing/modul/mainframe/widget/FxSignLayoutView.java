/*
 * Lays out up to seven FxSignItemView rows from a NewSignEntity and passes clicks on two views to
 * a FxSignLayoutCallback along with the current actId. setData binds each gift item to a row,
 * hides unused rows and remembers the last row whose receiveState is 1. It shows actView only for
 * actType 1 and leaves the confirm button clickable only when such a row exists. Clicks reach
 * nobody until setFxSignLayoutCallBack has been called, and before the first setData they carry a
 * null actId.
 */
package com.zaltatro.fanxing.modul.mainframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.FxCornerTextView;
import com.zaltatro.fanxing.modul.signin.entity.NewSignEntity;

import java.util.List;

/**
 * 签到布局
 *
 */
public class FxSignLayoutView extends LinearLayout implements View.OnClickListener {
	/**
	 * The array has seven fixed slots; items past the seventh are never shown.
	 */
	private FxSignItemView[] itemViews;
	private FxCornerTextView confirmButton;
	private FxSignLayoutCallback callback;
	private View actView, rewardView;
	// 选中项
	private int selectedIndex = -1;
	private String actId;

	public FxSignLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public FxSignLayoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setFxSignLayoutCallBack(FxSignLayoutCallback fxSignLayoutCallBack) {
		callback = fxSignLayoutCallBack;
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		inflate(getContext(), R.layout.hx, this);

		itemViews = new FxSignItemView[7];
		itemViews[0] = (FxSignItemView) findViewById(R.id.a_9);
		itemViews[1] = (FxSignItemView) findViewById(R.id.a__);
		itemViews[2] = (FxSignItemView) findViewById(R.id.a_a);
		itemViews[3] = (FxSignItemView) findViewById(R.id.a_b);
		itemViews[4] = (FxSignItemView) findViewById(R.id.a_c);
		itemViews[5] = (FxSignItemView) findViewById(R.id.a_d);
		itemViews[6] = (FxSignItemView) findViewById(R.id.a_e);

		confirmButton = (FxCornerTextView) findViewById(R.id.a_f);
		actView = findViewById(R.id.a_g);
		rewardView = findViewById(R.id.a_i);

		confirmButton.setOnClickListener(this);
		findViewById(R.id.a_h).setOnClickListener(this);
	}

	public void setData(NewSignEntity info) {
		// A null info, a null list or an empty list returns early, leaving the rows, the button
		// state and actId as they were.
		if (info != null && info.actGiftList != null && info.actGiftList.size() > 0) {
			List<NewSignEntity.SignActItem> itemList = info.actGiftList;
			selectedIndex = -1;
			// With seven or more items, only the first seven are bound. With fewer, for example 4,
			// rows 0 to 3 are bound and rows 4 to 6 are hidden below.
			if (itemList.size() >= itemViews.length) {
				for (int i = 0; i < itemViews.length; i++) {
					final NewSignEntity.SignActItem item = itemList.get(i);

					itemViews[i].setData(item);
					// The bound item is kept as the row's tag, so getTag on the row returns it.
					itemViews[i].setTag(item);
					itemViews[i].setVisibility(View.VISIBLE);

					// A later match overwrites an earlier one, so if items 2 and 5 both have state
					// 1, selectedIndex ends at 5.
					if (item.receiveState == 1) {
						selectedIndex = i;
					}
				}
			} else {
				for (int i = 0; i < itemList.size(); i++) {
					final NewSignEntity.SignActItem item = itemList.get(i);

					itemViews[i].setData(item);
					itemViews[i].setTag(item);
					itemViews[i].setVisibility(View.VISIBLE);

					if (item.receiveState == 1) {
						selectedIndex = i;
					}
				}
				// 隐藏多余的项
				for (int i = itemList.size(); i < itemViews.length; i++) {
					itemViews[i].setVisibility(View.GONE);
				}
			}

			actView.setVisibility(info.actType == 1 ? View.VISIBLE : View.GONE);
			actId = info.actId;

			// With no state-1 item, the button loses its clickability and is recoloured. The else
			// branch only turns clickability back on.
			if (selectedIndex == -1) {
				confirmButton.setText("");
				confirmButton.setCorBackgroundColor(getResources().getColor(R.color.br));
				confirmButton.setClickable(false);
			} else {
				confirmButton.setClickable(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The confirm button maps to onPrimaryClick and the view registered with it maps to
		// onSecondaryClick. Both pass the actId saved by the last setData.
		switch (v.getId()) {
			default:
				break;
			case R.id.a_f: {
				if (callback != null) {
					callback.onPrimaryClick(actId);
				}
			}
			break;
			case R.id.a_h: {
				if (callback != null) {
					callback.onSecondaryClick(actId);
				}
			}
			break;
		}
	}

	public interface FxSignLayoutCallback {
		void onPrimaryClick(String actId);

		void onSecondaryClick(String actId);
	}

}
