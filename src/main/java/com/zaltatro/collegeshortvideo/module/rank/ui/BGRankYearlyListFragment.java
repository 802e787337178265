/*
 * Reuses the weekly list with period 2 and with both week and month adapter modes off, and shows a
 * period-neutral empty message.
 */
package com.zaltatro.collegeshortvideo.module.rank.ui;

public class BGRankYearlyListFragment extends BGRankWeeklyListFragment
{
	@Override
	public void showEmptyState()
	{
		super.showEmptyState();
		emptyView.setEmptyText("暂无入围作品");
	}
	@Override
	public void resetRankPeriod()
	{
		rankPeriod = 2;
		adapter.setMonthMode(false);
		adapter.setWeekMode(false);
	}
}
