/*
 * Renders provinces as rows showing the first string of each StringTriple. The row at
 * selectedPosition is highlighted with a different text color, a visible check icon and a darker
 * background. The host sets the position and then has rows rebound; bindItem restyles every row,
 * so only one row looks selected.
 */
package com.zaltatro.fanxing.core.modul.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.StringTriple;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;

public class ProvinceAdapter extends ViewHolderAdapter {

    /**
     * -1 matches no position, so no row is highlighted at first.
     */
    private int selectedPosition = -1;
    private Context context;

    public ProvinceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProvinceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public BaseViewHolder<StringTriple> createProvinceViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nk, parent, false);
        return new ProvinceViewHolder(v);
    }

    /**
     * 设置绑定数据
     */
    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        super.bindItem(holder, position);
        // Only ProvinceViewHolder rows are restyled; any other holder type is left as the base
        // bound it.
        if (holder instanceof ProvinceAdapter.ProvinceViewHolder) {
            // Both branches set all three properties because a recycled holder keeps the previous
            // row's look.
            if (position == selectedPosition) {
                ((ProvinceViewHolder) holder).nameText.setTextColor(context.getResources().getColor(R.color.s_));
                ((ProvinceViewHolder) holder).checkIcon.setVisibility(View.VISIBLE);
                ((ProvinceViewHolder) holder).background.setBackgroundColor(Color.parseColor("#181928"));
            } else {
                ((ProvinceViewHolder) holder).nameText.setTextColor(Color.parseColor("#ffffff"));
                ((ProvinceViewHolder) holder).checkIcon.setVisibility(View.GONE);
                ((ProvinceViewHolder) holder).background.setBackgroundColor(context.getResources().getColor(R.color.ri));
            }
        }
    }

    public class ProvinceViewHolder extends BaseViewHolder {

        private TextView nameText;
        private View checkIcon;
        private View background;

        @Override
        public void bindData(Object data) {
            // setItemClickListener only writes data.first into the name text; no listener is
            // attached here.
            setItemClickListener((StringTriple) data);
        }

        public ProvinceViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.auf);
            background = itemView.findViewById(R.id.aud);
            checkIcon = itemView.findViewById(R.id.aue);
        }

        public void setItemClickListener(StringTriple data) {
            nameText.setText(data.first);
        }
    }

    /**
     * Stores the index only; a notify call is needed afterwards for the rows to change.
     */
    public void setSelectedPosition(int mCurrentProvincePosition) {
        this.selectedPosition = mCurrentProvincePosition;
    }
}
