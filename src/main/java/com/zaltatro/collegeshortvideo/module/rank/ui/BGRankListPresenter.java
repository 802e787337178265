/*
 * Forwards facade events to the RankPage view built in the constructor, reading each event's
 * argument from the Bundle under the key that the case expects.
 */
package com.zaltatro.collegeshortvideo.module.rank.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankVideoEntity;

public class BGRankListPresenter extends FacadePresenter implements RankContract.RankPresenter
{
	/**
	 * 只是做分发，具体逻辑在具体的类里面操作
	 */
	RankContract.RankView presenter;
	public BGRankListPresenter(Facade facade)
	{
		super(facade);
		// RankPage gets both the facade and this presenter; the field, although named presenter,
		// holds the view-side object that every case below forwards to.
		presenter = new RankPage(facade,this);
	}

	@Override
	public void onViewEvent(View v)
	{
		super.onViewEvent(v);
		presenter.onViewEvent(v);
	}

	@Override
	public void dispatchEvent(int event, Bundle data)
	{
		// Unlisted event numbers reach default and are ignored, and only cases 1, 2 and 15 read
		// the Bundle, so other events can be sent with an empty Bundle.
		switch (event)
		{
		case 1:
			float headerAlpha = data.getFloat("extra_key_float");
			presenter.setHeaderAlpha(headerAlpha);
			break;
		case 2:
			int tabIndex = data.getInt("extra_key_int");
			// A tab change moves both the tab strip and the page to the same index, e.g. an int of
			// 1 selects tab 1 and shows page 1.
			presenter.selectTab(tabIndex);
			presenter.setPage(tabIndex);
			break;
		case 4:
			presenter.refreshRankInfo();
			break;
		case 6:
			presenter.onLoadStart();
			break;
		case 8:
			presenter.onLoadEnd();
			break;
		case 9:
			presenter.showRulesDialog();
			break;
		case 14:
			presenter.refreshMatchStatus();
			break;
		case 15:
			// The key must match the one the list fragments use when they send event 15 on a vote
			// tap.
			BGRankVideoEntity videoInfo = data.getParcelable("bgrank_video_entity");
			presenter.share(videoInfo);
			break;
		default:
			break;
        }
	}

}
