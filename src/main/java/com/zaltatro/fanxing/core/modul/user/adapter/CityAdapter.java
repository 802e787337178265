/*
 * Renders a list of city names whose text color and check icon show which position is selected,
 * built on the ViewHolderAdapter base. The host sets selectedCityPosition and then has rows
 * rebound; bindItem restyles every row, so only the row at that position is highlighted. The
 * chosen province and city strings are only stored here for the caller to read back, and they do
 * not affect drawing.
 */
package com.zaltatro.fanxing.core.modul.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;

public class CityAdapter extends ViewHolderAdapter {

	private Context context;
	public  String  selectedProvince;
	public  String  selectedCity;
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int     selectedCityPosition = -1;

	public CityAdapter(Context context) {
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCityViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((BaseViewHolder)holder, position);
	}

	public BaseViewHolder<String> createCityViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.nj, parent, false);
		return new CityViewHolder(v);
	}

	/**
	 * 设置绑定数据
	 */
	@Override
	public void bindItem(BaseViewHolder holder, int position) {
		super.bindItem(holder, position);
		// Both branches set the color and the icon visibility because a recycled holder keeps
		// whatever the previous row left on it.
		if (position == selectedCityPosition) {
			((CityViewHolder)holder).cityName.setTextColor(context.getResources().getColor(R.color.s_));
			((CityViewHolder)holder).checkIcon.setVisibility(View.VISIBLE);
		}
		else {
			((CityViewHolder)holder).cityName.setTextColor(Color.parseColor("#ffffff"));
			((CityViewHolder)holder).checkIcon.setVisibility(View.GONE);
		}
	}

	public class CityViewHolder extends BaseViewHolder {

		private TextView  cityName;
		private ImageView checkIcon;

		@Override
		public void bindData(Object data) {
			// Items are cast to String, so the data list must hold city names as strings.
			bindCityName((String)data);
		}

		public CityViewHolder(View itemView) {
			super(itemView);
			cityName = (TextView)itemView.findViewById(R.id.aub);
			checkIcon = (ImageView)itemView.findViewById(R.id.auc);
		}

		public void bindCityName(String data) {
			cityName.setText(data );
		}

	}

	public void setSelectedProvince(String provinceKey) {
		this.selectedProvince = provinceKey;
	}

	public String getSelectedProvince() {
		return this.selectedProvince;
	}

	public void setSelectedCity(String province) {
		this.selectedCity = province;
	}

	public String getSelectedCity() {
		return this.selectedCity;
	}

	/**
	 * Only stores the index; rows change appearance once the adapter is notified and rebinds them.
	 */
	public void setSelectedCityPosition(int mCurrentCityPosition) {
		this.selectedCityPosition = mCurrentCityPosition;
	}
}
