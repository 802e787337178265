/*
 * Lists the recording length limits in a horizontal picker. It also tells
 * SvAutoLocateHorizontalView how to style the selected entry. Both onBindViewHolder overloads go
 * through bindTimeLimit, which binds the limit and wires the registered item click listener.
 * setSelectedStyle then changes only the text color when the selection moves.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.fanxing.shortvideo.widget.SvAutoLocateHorizontalView;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

/**
 * 小视频录制时长限制
 *
 */

public class TimeLimitAdapter extends ViewHolderAdapter implements SvAutoLocateHorizontalView.ItemStyleCallback {
    /**
     * The most recently inflated row. It is returned through getItemView for the picker, which
     * only needs one sample view.
     */
    private View itemView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTimeLimit((TimeLimitViewHolder) holder, position);
    }

    @Override
    public TimeLimitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.q0, parent, false);
        return new TimeLimitViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        bindTimeLimit((TimeLimitViewHolder)holder, position);
    }

    public void bindTimeLimit(TimeLimitViewHolder holder, final int position) {
        // Runs the base adapter's binding first, then overrides the text and click handling below.
        super.onBindViewHolder(holder, position);
        holder.bind((SvRecordTimeLimit) getItem(position));
        holder.setItemClickListener(getOnItemClickListener());
        // Reads the listener when the tap happens, so a listener set after binding still receives
        // clicks. The position is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnItemClickListener clickListener = getOnItemClickListener();
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    @Override
    public void setSelectedStyle(boolean isSelected, int pos, RecyclerView.ViewHolder viewHolder, int lastPos) {
        // Other holder types are ignored. Selected text is white and unselected text is the same
        // grey that bind applies.
        if (viewHolder instanceof TimeLimitViewHolder) {
            TimeLimitViewHolder timeLimitViewHolder = (TimeLimitViewHolder)viewHolder;
            TextView text = timeLimitViewHolder.durationText;
            if (!isSelected) {
                text.setTextColor(0xFFCCCCCC);
            } else {
                text.setTextColor(0xFFFFFFFF);
            }
        }
    }

    static class TimeLimitViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        TextView durationText;

        public TimeLimitViewHolder(View itemView) {
            super(itemView);
            durationText = (TextView) itemView.findViewById(R.id.alp);
        }

        @Override
        public void bindData(Object obj) {
            bind((SvRecordTimeLimit)obj);
        }

        public void bind(SvRecordTimeLimit timeLimit) {
            // Displays the maximum length in seconds with an "S" suffix. For example, a max of 15
            // shows "15S".
            String text = timeLimit.getMax() + "S";
            durationText.setText(text);
            durationText.setTextSize(12);
            // Each bind resets the text to the unselected grey; setSelectedStyle brightens the
            // current choice afterwards.
            durationText.setTextColor(0xFFCCCCCC);
        }
    }
}
