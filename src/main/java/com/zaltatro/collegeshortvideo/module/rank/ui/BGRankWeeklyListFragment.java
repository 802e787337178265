/*
 * Shows one paged list of ranked videos, loading each page through RankListProtocol with the
 * inherited gender and school and the current rankPeriod. RankPageController drives the paging.
 * Its loadData sends a request only once the shared RankDetailSource holds a rank item, parses the
 * JSON into a BGRankListEntity, and then either fills the adapter or takes the error or empty
 * path. Header info from a successful response is kept here and in RankDetailSource, and events 4
 * and 14 are sent through the facade; vote taps go out as event 15. A nested facade presenter,
 * registered in initViews, handles events 5 and 13. The toggle button switches between two
 * periods, clears the list and reloads from the first page.
 */
package com.zaltatro.collegeshortvideo.module.rank.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.rank.adapter.BGRankVideoAdapter;
import com.zaltatro.collegeshortvideo.module.rank.b.RankDetailSource;
import com.zaltatro.collegeshortvideo.module.rank.c.RankListProtocol;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankInfo;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankItemEntity;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankListEntity;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankVideoEntity;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.StatusViewHolder;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BGRankWeeklyListFragment extends BGRankSubListFragment
{
	private RelativeLayout listContainer;
	private TextView rankTimeView;
	private View loadingView;
	protected TextView toggleView;
	/**
	 * Period passed to RankListProtocol; the UI texts label 0 as this week and 3 as last week, and
	 * the yearly subclass uses 2.
	 */
	protected int rankPeriod;
	private RankPageController pageController;
	RankDetailSource rankModel;
	private Facade facade;
	/**
	 * 获取排行榜头信息以及排行时间
	 */
	private BGRankInfo rankInfo;
	/**
	 * The controller's status view, assigned in setupContent; it is null before that, which
	 * setRetryListener checks.
	 */
	public StatusViewHolder emptyView;

	@Override
	protected void initViews()
	{
		// The hosting context must implement FacadeHost, or this cast throws ClassCastException.
		FacadeHost facadeHost = (FacadeHost) getContext();
		facade = facadeHost.getFacade();
		rankModel = facade.getService(RankDetailSource.class);
		facadeListener = new BGRankFacadeListener(facade);
		// Registering the listener lets facade events 5 and 13 reach this fragment.
		facade.addPresenter(facadeListener);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// rankInfo is set only after a response carries header info; when the tab becomes visible
		// again, this list's header goes back into the shared source before event 14 is sent,
		// which BGRankListPresenter handles with refreshMatchStatus.
		if(isVisibleToUser && rankInfo != null)
		{
			
			rankModel.setRankInfo(rankInfo);
			facade.dispatchEvent(14, new Bundle());
		}
	}
	@Override
	protected int getLayoutId()
	{
		return R.layout.ab;
	}

	@Override
	protected void setupContent(View view, Bundle savedInstanceState)
	{
		listContainer = (RelativeLayout) view.findViewById(R.id.qq);
		rankTimeView = (TextView) ViewUtils.findView(view, R.id.gi);
		toggleView = (TextView) ViewUtils.findView(view, R.id.gj);
		loadingView = ViewUtils.findView(view, R.id.gh);
		// Pull-to-refresh is turned off, and onViewEvent binds the controller to the inflated
		// layout, which comes before getStatusView is used below.
		pageController= new RankPageController(getActivity());
		pageController.setNormalViewId(R.id.ac);
		pageController.setPullToRefreshEnabled(false);
		pageController.onViewEvent(view);

		pageController.getStatusView().setEmptyIconRes(R.drawable.aav);
		pageController.getStatusView().setPlaceholderClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// hasNextPage is set again before the refresh because an earlier empty response
				// may have cleared it.
				pageController.setHasNextPage(true);
				pageController.refresh(true);
			}
		});
	
		adjustListPadding();
		// emptyView refers to the same status view, so later setPlaceholderClickListener calls
		// through it act on the view configured above.
		emptyView = pageController.getStatusView();
		adapter = new BGRankVideoAdapter(mActivity);
		// This needs the adapter, so it runs after the adapter is created; subclasses override it
		// to choose their own period and adapter modes.
		resetRankPeriod();
		recyclerView.setAdapter(adapter);
		toggleView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps that ClickUtils flags as too fast at 300, or taps made while a request is
				// in flight, are ignored, so the period cannot change under a running load.
				if (ClickUtils.isFastClick(300) || pageController.isRequesting())
				{
					return;
				}
				togglePeriod();
				updateToggleText();
				// The old period's rows and paging state are cleared, so the refresh asks for the
				// new period's first page.
				adapter.clear();
				adapter.resetPosition();
				pageController.resetPaging();
				pageController.setHasNextPage(true);
				pageController.refresh(true);
			}

		});
		
	
		adapter.setOnItemClickListener(new BGRankVideoAdapter.VideoClickListener()
		{
			@Override
			public void onItemClick(BGRankVideoEntity data, int position)
			{

				// A gender of 1 is tagged 男神; any other value is tagged 女神.
				BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.RANK_VIDEO_CLICK).
				setSvar1Value((gender == 1)?"男神":"女神"));
				Bundle bundle = new Bundle();
				bundle.putInt("key.from", 134);
				// The position comes from indexOf on the adapter list, which matches the index in
				// opusDatas because that list is built from getDataList in the same order.
				bundle.putInt("key.position", adapter.getDataList().indexOf(data));
				bundle.putInt("key.page.index", pageController.getCurrentPage());
				bundle.putString("key.player.activity.fo","男神女神榜");
				ArrayList<OpusInfo>  opusDatas= new ArrayList<OpusInfo> ();
				// Every loaded entry is converted, so the player receives the whole list; gif and
				// gif_cover both take video_bss_gif.
				for(BGRankVideoEntity video:adapter.getDataList())
				{
					OpusInfo info = new OpusInfo();
					info.id = video.video_id;
					info.title = video.video_title;
					info.gif = video.video_bss_gif;
					info.gif_cover = video.video_bss_gif;
					info.nick_name = video.nickname;
					info.img = video.pic;
					info.user_id = video.userid;
					info.master_status = video.master_status;
					opusDatas.add(info);
				}
				AppNavigator.openPlayer(mActivity, bundle,opusDatas);
			}

			@Override
			public void onCoverClick(BGRankVideoEntity data)
			{
				BiController.getInstance().track(new ItemStatEvent(facade.getActivity(), TrackEvent.RANK_AVATAR_CLICK).
				setSvar1Value((gender == 1)?"男神":"女神"));
				
				// A profile opens only for a positive user id; 0 or a negative id does nothing
				// beyond the tracking call.
				if (data.userid > 0)
				{
					AppNavigator.openMineHome(getActivity(), data.userid,"男神女神榜");
				}
			}

			@Override
			public void onVoteClick(BGRankVideoEntity data)
			{
		    	Bundle bundle = new Bundle();
		    	// The entity goes under the key that BGRankListPresenter reads for event 15, which
		    	// it passes to share.
		    	bundle.putParcelable("bgrank_video_entity", data);
				facade.dispatchEvent(15,bundle);
			}
		});

		updateToggleText();
	}
	
	/**
	 * Alternates the period: 0 becomes 3 and logs the last-week click, and any other value becomes
	 * 0. So from the yearly value 2, the first tap gives 0 and the next gives 3.
	 */
	protected void togglePeriod()
	{
		if (rankPeriod == 0)
		{
			rankPeriod = 3;
			//查看上周榜单
			BiController.getInstance().dispatch(TrackEvent.RANK_LAST_WEEK_CLICK);
		} else
		{
			rankPeriod = 0;
		}
	}
	
	public void resetRankPeriod()
	{
		rankPeriod = 0;
		adapter.setWeekMode(true);
		adapter.setMonthMode(false);
	}

	private void adjustListPadding()
	{
		listContainer.setPadding(0, 0, 0, AndroidUtils.dpToPx(getActivity(), 205.0F));
	}

	@Override
	protected void loadData()
	{
		pageController.setHasNextPage(true);
		pageController.refresh(true);
	}
	private void applyTopHeight(int topHeight)
	{
	}
	
	/**
	 * Puts a connectivity check on the placeholder. When offline it shows the vw string as a toast
	 * and skips the reload; handleFailure calls it after each failed load.
	 */
	public void setRetryListener() {
		if (emptyView != null) {
			emptyView.setPlaceholderClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
						ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
						return;
					}
					pageController.setHasNextPage(true);
					pageController.refresh(true);
				}
			});
		}
	}

	/**
	 * 设置空页面的文案、图标和点击事件
	 */
	public void showEmptyState()
	{
		// The empty text follows the period: 0 shows this week's message, and any other value,
		// including 2, shows last week's.
		emptyView.setEmptyText(getRankPeriod() == 0 ? "本周暂无入围作品": "上周暂无入围作品");
		emptyView.setEmptyIconRes(R.drawable.a_8);
		// The button text is emptied here, and its click listener is removed at the end.
		emptyView.setButtonText("");
		emptyView.setPlaceholderClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
					ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
					return;
				}
				pageController.setHasNextPage(true);
				pageController.refresh(true);
			}
		});
	
		emptyView.setButtonClickListener(null);
	}


	private int  getRankPeriod()
	{
		return rankPeriod;
	}
	
	/**
	 * Paging delegate for this list. requesting tracks a RankListProtocol call in flight, and the
	 * toggle button reads it.
	 */
	private class RankPageController extends  AbsPageDelegate
	{
		public boolean isRequesting()
		{
			return requesting;
		}

		public RankPageController(Activity activity)
		{
			super(activity, 0);
		}

		private boolean requesting;

		public void setRequesting(boolean requesting)
		{
			this.requesting = requesting;
		}
		@Override
		protected void loadData(PageItem page)
		{
			// With no rank item in the shared source, loading finishes at once without a request
			// and the list stays as it is.
			BGRankItemEntity bgRankItemEntity = rankModel.getRankItem();
			if(bgRankItemEntity == null)
			{
				finishLoading();
				return;
			}
			// Set before the request; each of the three callbacks clears it.
			setRequesting(true);
			
			if (page.isFirstPage())
			{
				ViewUtils.hide(loadingView);
			}
			// The protocol is built for each page with the current period, so a toggle takes
			// effect on the next request.
			PagedProtocolRequest protocol = new RankListProtocol(getActivity(), gender, getRankPeriod(),school);
			protocol.request2(page.isRefresh(), page.getPage(), page.getPageSize(), 
					new HttpProtocol.RawStringCallback()
			{
					@Override
					public void onSuccess(String json)
					{
						setRequesting(false);
						if(!TextUtils.isEmpty(json))
						{
							Gson gson = new Gson();
							BGRankListEntity info = new BGRankListEntity();
							try {
								// status is read with JSONObject first, then Gson replaces the
								// whole entity. If Gson throws, the entity keeps only that status;
								// if JSONObject throws, status stays 0 and the failure branch
								// runs.
								JSONObject obj = new JSONObject(json);
								info.status = obj.optInt("status");
								info = gson.fromJson(json, BGRankListEntity.class);
							} catch (Exception e){
								e.printStackTrace();
							}
							//没有数据时不再加载下一页
							if(info != null && info.status == 1 && 
									(info.data == null || info.data.size()==0))
							{
								setHasNextPage(false);
							}
							if(info != null && info.status == 1 && info.data != null)
							{
								if(info.info != null)
								{
									// The header is kept for setUserVisibleHint, shown, pushed to
									// the shared source, and announced as event 4
									// (refreshRankInfo) and event 14 (refreshMatchStatus).
									rankInfo = info.info;
									rankTimeView.setText(info.info.rank_time);	
									rankModel.setRankInfo(info.info);
									facade.dispatchEvent(4, new Bundle());
									facade.dispatchEvent(14, new Bundle());
								}
								ViewUtils.show(loadingView);
								updateVideoList(info.data);
								onLoadingSuccess(info.data.size(),isFromCache(),getLastUpdateTime());
								
							}
							else if(info != null)
							{
								// This resolves to the callback's own onFail below, which clears
								// requesting and calls handleFailure.
								onFail(info.error_code, info.error_msg);
							}
							else
							{
								onFail(-1,"");
							}
						}
						else
						{
							onFail(-1,"");
						}
					}
					@Override
					public void onNetworkError()
					{
						setRequesting(false);
						handleNetworkError();
					
					}
					@Override
					public void onFail(Integer errorCode, String errorMessage)
					{
						setRequesting(false);
						handleFailure(errorCode, "", isFromCache(),page);
					}
				});
		
		}
		/**
		 * While loading is true (the first page), the rows replace the adapter's data. Later pages
		 * are appended after removeDuplicateExcluding compares them with the rows already shown.
		 */
		public void updateVideoList(List<BGRankVideoEntity> list)
		{
			if (loading) {
				loading = false;
				adapter.setData(list);
			} 
			else 
			{
				List<BGRankVideoEntity> newList = AndroidUtils.removeDuplicateExcluding(adapter.getDataList() ,list);
				adapter.addData(newList);
			}
		}
		/**
		 * 处理没有网络连接的情况
		 */
		private void handleNetworkError() {
			// Nothing is touched once the activity is gone.
			if (!isActivityGone()) {
				loading = false;
				onNoNetwork();
				
				if (isDataEmpty()) {
					ViewUtils.hide(loadingView);
				}
			}
		}
		
		private void handleFailure(Integer errorCode, String errorMessage, boolean isFromCache, PageItem page) {
			if (!isActivityGone()) {
				loading = false;
		
				// The callback always passes an empty message, so the text falls back to the fv
				// string.
				if (errorCode != null && !(TextUtils.isEmpty(errorMessage))) {
					getStatusView().setErrorText(errorMessage);
				} else {
					getStatusView().setErrorText(getActivity().getString(R.string.fv));
				}
				
				setRetryListener();
				onLoadError(isFromCache, errorCode, errorMessage);
				
				if (isDataEmpty()) {
					ViewUtils.hide(loadingView);
				}
			}
		}
		@Override
		protected void beginFirstPageLoad() {
			// loading is set before the base class starts the load, so the first response replaces
			// the rows instead of appending.
			loading = true;
			setHasNextPage(true);
			super.beginFirstPageLoad();
		}
		@Override
		protected boolean isDataEmpty() {
			// A missing adapter also counts as empty.
			return adapter == null || adapter.getDataList().isEmpty();
		}
		@Override
		protected void showEmptyState() {
			// The fragment's text, icon and listeners are set before the base class shows the
			// empty state; the placeholder is then made non-clickable.
			BGRankWeeklyListFragment.this.showEmptyState();
			super.showEmptyState();
			if (getStatusView().getPlaceholderView() != null) {
				getStatusView().getPlaceholderView().setClickable(false);
			}
		}

	}
	@Override
	public AbsPageDelegate getPageController()
	{
		return pageController;
	}

	protected void updateToggleText()
	{
		if (toggleView != null)
		{
			if (rankPeriod == 0)
			{
				toggleView.setText("查看上周榜单");
			} else
			{
				toggleView.setText("查看本周榜单");
			}
		}
	}
	interface BGRankFacadeContract extends Presenter
	{
	
	}
	private BGRankFacadeListener facadeListener;
	class BGRankFacadeListener extends FacadePresenter implements BGRankFacadeContract
	{
		public BGRankFacadeListener(Facade facade)
		{
			super(facade);
		}

		@Override
		public void dispatchEvent(int event, Bundle data)
		{
			switch (event)
			{
			case 5:
				int topHeight = data.getInt("extra_key_int");
				applyTopHeight(topHeight);
				break;
			case 13:
				// pageController is null until setupContent runs, so event 13 is ignored before
				// then; otherwise it reloads from the first page.
				if(pageController != null)
				{
					pageController.setHasNextPage(true);
					pageController.refresh(true);
				}
				break;
			default:
				break;
			};
		}
	}
}
