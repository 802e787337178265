/*
 * Shows the search suggestion list in a RecyclerView built from views created in code. In history
 * mode it lists saved keywords; with four or more it shows three rows plus a "more" row, and once
 * all are shown a clear row comes last. The other mode lists matches with the keyword highlighted.
 * Keyword and clear taps are posted on the default EventBus, and only "more" acts locally.
 * getItemCount, getItemViewType and onBindViewHolder must agree on view types 0 history, 1 clear,
 * 2 match and 3 more.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.shortvideo.search.event.ClearHistoryEvent;
import com.zaltatro.fanxing.shortvideo.search.event.KeywordEvent;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchPresenter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {
	private int mode = 0;//0 搜索历史，1匹配结果
	/**
	 * Set only by the more row's click and cleared by reset, so the list stays expanded until the
	 * next reset.
	 */
	private boolean showAll;
	private String keyword;
	/**
	 * Owned by the adapter, because setHistories copies into it instead of keeping the caller's
	 * list.
	 */
	private List<String> histories = new ArrayList<>();
	private List<String> matches = new ArrayList<>();
	
	private View.OnClickListener historyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is {keyword, type}, set in onBindViewHolder. Type 0 posts a history-sourced
			// KeywordEvent, type 2 a recommend-sourced one, and any other value posts nothing.
			if (view.getTag() != null && view.getTag() instanceof Object[]) {
				Object[] array = (Object[]) view.getTag();
				if (array[0] instanceof String && array[1] instanceof Integer) {
					String historyKeyword = (String) array[0];
					int type = (Integer) array[1];
					if (type == 0) {//历史
						EventBus.getDefault().post(new KeywordEvent(historyKeyword, SearchPresenter.SOURCE_HISTORY));
					} else if (type == 2) {//推荐
						EventBus.getDefault().post(new KeywordEvent(historyKeyword, SearchPresenter.SOURCE_RECOMMEND));
					}
				}
			}
		}
	};
	
	private View.OnClickListener clearClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EventBus.getDefault().post(new ClearHistoryEvent());
		}
	};
	
	/**
	 * A full redraw is needed because both the item count and the view types change; for example,
	 * five histories go from four rows to six.
	 */
	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showAll = true;
			SearchHistoryAdapter.this.notifyDataSetChanged();
		}
	};
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		Resources resources = context.getResources();
		
		// Types 0 and 2 use this TextView as the row itself. Types 1 and 3 place it inside the
		// LinearLayout below.
		TextView tvText = new TextView(context);
		tvText.setBackgroundColor(ContextCompat.getColor(context, R.color.pb));
		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		int historyPaddingVertical = (int) resources.getDimension(R.dimen.co);
		int historyPaddingRight = (int) resources.getDimension(R.dimen.d3);
		tvText.setLayoutParams(layoutParams);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		// 40dp is converted to pixels, for example 120 on a density-3 screen.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		linearLayout.setLayoutParams(layoutParams1);
		linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.pb));

		RecyclerView.ViewHolder holder = null;
		switch (viewType){
			case 0:
				tvText.setTextSize(16);
				tvText.setPadding(historyPaddingRight, historyPaddingVertical,
						historyPaddingRight, historyPaddingVertical);
				tvText.setTextColor(ContextCompat.getColor(context, R.color.rs));
				tvText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a2w, 0, 0, 0);
				tvText.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.di));
				holder = new HistoryViewHolder(tvText);
				break;
			case 1:
				tvText.setTextColor(ContextCompat.getColor(context, R.color.jk));
				tvText.setText(R.string.a13);
				tvText.setGravity(Gravity.CENTER);
				// Adding with WRAP_CONTENT replaces the MATCH_PARENT params set above, so the
				// label sits centered in the 40dp row.
				linearLayout.addView(tvText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				holder = new ClearViewHolder(linearLayout);
				break;
			case 2:
				tvText.setPadding(historyPaddingRight, historyPaddingVertical,
						historyPaddingRight, historyPaddingVertical);
				tvText.setTextColor(ContextCompat.getColor(context, R.color.rs));
				tvText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ae_, 0, 0, 0);
				tvText.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.di));
				holder = new MatchViewHolder(tvText);
				break;
			case 3:
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.yr);
				imageView.setPadding(0,0,6,0);
				linearLayout.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				tvText.setText(R.string.a15);
				linearLayout.addView(tvText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tvText.setGravity(Gravity.CENTER);

				holder = new MoreViewHolder(linearLayout);
				break;
			// Unknown types return null; getItemViewType only produces 0 to 3.
			default:
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof HistoryViewHolder && holder.itemView instanceof TextView) {
			if (position < histories.size()) {
				TextView textView = (TextView) holder.itemView;
				String history = histories.get(position);
				textView.setText(history);
				Object[] historyArray = new Object[]{history, 0};
				textView.setTag(historyArray);
				textView.setOnClickListener(historyClickListener);
			}
		} else if (holder instanceof ClearViewHolder) {
			// Clear and more rows keep the text set at creation, so binding only attaches the
			// click listener.
			holder.itemView.setOnClickListener(clearClickListener);
		} else if (holder instanceof MoreViewHolder) {
			holder.itemView.setOnClickListener(moreClickListener);
		} else if (holder instanceof MatchViewHolder && holder.itemView instanceof TextView) {
			TextView textView = (TextView) holder.itemView;
			String history = matches.get(position);
			SpannableString spannableString = new SpannableString(history);
			// Only the first occurrence is colored. For example, keyword "ab" in "xabab" spans
			// indices 1 to 3, end exclusive, and no match leaves the text plain.
			int start = history.indexOf(keyword);
			if (start != -1) {
				spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.mw)), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(spannableString);
			Object[] array = new Object[]{history, 2};
			textView.setTag(array);
			textView.setOnClickListener(historyClickListener);
		}
	}

	@Override
	public int getItemCount() {
		// With fewer than four histories, or when expanded, the count is every history plus one
		// clear row, or zero when empty. Otherwise it is three histories plus the more row. For
		// example, 2 gives 3 rows, 5 collapsed gives 4, and 5 expanded gives 6.
		if (mode == 0) {
			if (histories.size() < 4 || showAll) {
				return histories.size() + (histories.size() == 0 ? 0 : 1);
			} else {
				return 4;
			}
		} else {
			return matches.size();
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (mode == 0 && !histories.isEmpty()) {
			// size <= 3 matches getItemCount's < 4, so the last row is the clear row when all
			// histories fit, and position 3 is the more row when collapsed. Empty history falls to
			// 2, but the count is then 0.
			if (showAll || histories.size() <= 3) {
				return position >= histories.size() ? 1 : 0;
			}  else {
				return position >= 3 ? 3 : 0;
			}
		} else {
			return 2;
		}
		
	}
	
	/**
	 * Returns to history mode and collapses the list, so five histories drop back to four rows.
	 */
	public void reset() {
		mode = 0;
		showAll = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Null and empty input both leave the list empty, which makes the history-mode count 0.
	 */
	public void setHistories(List<String> histories) {
		this.histories.clear();
		if (histories != null && histories.size() > 0) {
			this.histories.addAll(histories);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * These holder classes are markers: onBindViewHolder picks its branch by instanceof, so each
	 * view type has its own holder class.
	 */
	static class HistoryViewHolder extends RecyclerView.ViewHolder {
		public HistoryViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	static class ClearViewHolder extends RecyclerView.ViewHolder {
		public ClearViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	static class MoreViewHolder extends RecyclerView.ViewHolder {
		public MoreViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	static class MatchViewHolder extends RecyclerView.ViewHolder {
		public MatchViewHolder(View itemView) {
			super(itemView);
		}
	}

}
