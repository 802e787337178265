/*
 * Shows a paged feed of moment items in a RecyclerView backed by a MomentAdapter, with paging
 * driven by the inner MomentPageDelegate. The first forced refresh waits until the view exists and
 * the fragment is visible, and it runs once whichever of those comes first. Each response is
 * parsed, written to HomeFeedProtocol.cachePath when non-empty, and then merged into the adapter.
 * It replaces the list when the adapter is empty, is prepended during a refresh, and is appended
 * on load-more. The flags refreshing and loading and the pageIndex counter are shared by the
 * delegate's callbacks. pageIndex is stepped back after empty results, network errors and failures
 * so the same page is asked for again.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.tracker.MomentExposureTracker;
import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.MomentAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentParser;
import com.zaltatro.collegeshortvideo.module.homepage.moment.request.RecommendMomentRequest;
import com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate.FansFollowView;
import com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate.TitledFansFollowDelegate;
import com.zaltatro.collegeshortvideo.module.homepage.presenter.RecUserPresenter;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.HomeFeedProtocol;
import com.zaltatro.collegeshortvideo.module.topic.view.TopicLoader;
import com.zaltatro.collegeshortvideo.module.topic.view.TopicSection;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMomentFragment extends BaseFragment{
	
	/**
	 * Built in initViews; records the visible items after scrolling stops and after the list
	 * contents change.
	 */
	private MomentExposureTracker recyclerHelper;
	private MomentAdapter adapter;
	/**
	 * Set by a forced refresh or by reloadFirstPage, and cleared in the request's onFinish;
	 * showMoments uses it to choose prepend over append.
	 */
	private boolean refreshing = false;
	/**
	 * Guards the first forced refresh so onViewCreated, setUserVisibleHint and onLoginSuccess
	 * start it only once between them.
	 */
	private boolean hasStartedLoading = false;
	private boolean viewCreated = false;
	private RecUserPresenter momentPresenter;
	private TopicLoader topicPresenter;
	private RecyclerView recyclerView;
	private LinearPagerLayoutManager layoutManager;
	private FansFollowView viewHelper;
	private MomentPageDelegate pageDelegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Returning true tells the adapter that this scroll event started a load-more.
		adapter = new MomentAdapter(this, 0) {
			@Override
			public boolean shouldInterceptScroll(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					recyclerHelper.trackVisibleItems();
					// 如果滚动到底，则加载更多
					if (pageDelegate != null && !ViewCompat.canScrollVertically(recyclerView, 1)) {
						pageDelegate.loadPage(true);
						return true;
					}
				}
				return false;
			}
		};
		adapter.setItemClickListener(new MomentAdapter.OnMomentClickListener() {

			@Override
			public void onRetry() {
			}
			@Override
			public void onItemClick(View view, int position) {
				MomentEntity item = adapter.getItem(position);
				// Tapping the NO_MORE footer reopens paging and asks again for the next page.
				if (item != null && item.equals(MomentEntity.NO_MORE)) {
					pageDelegate.setLoadMoreEnabled(true);
					pageDelegate.setHasNextPage(true);
					pageDelegate.loadPage(true);
				}
			}

			@Override
			public void onMomentSelected(MomentEntity entity) {
				
			}
		});
		adapter.onPageShow();
		pageDelegate = new MomentPageDelegate(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bf, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		applyBottomPadding(view);
		viewCreated = true;
		// Handles the case where the fragment was already visible before its view existed.
		if (getUserVisibleHint() && !hasStartedLoading) {
			hasStartedLoading = true;
			pageDelegate.refresh(true);
		}
	}
	
	
	@Override
	protected boolean recordBySetUserVisibleHint() {
		return true;
	};
	
	@Override
	protected String getPageName() {
		return "推荐";
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Example: if the hint arrives before onViewCreated, viewCreated is still false and
		// nothing loads; onViewCreated then starts the refresh.
		if(isVisibleToUser && viewCreated && !hasStartedLoading) {
			hasStartedLoading = true;
			pageDelegate.refresh(true);
		}
		
		if (adapter != null) {
			adapter.onVisibilityChanged(isVisibleToUser);
		}
	}
	
	
	protected void applyBottomPadding(View rootView) {
		// getDimension returns pixels as a float; the cast truncates any fraction.
		int bottom = (int) FxApplication.appContext.getResources().getDimension(R.dimen.eb);
		rootView.setPadding(0, 0, 0, bottom);
	}
	
	private void initViews(View contentView) {
		pageDelegate.setNormalViewId(R.id.y3);
		pageDelegate.setPullRefreshViewId(R.id.y3);
		pageDelegate.onViewEvent(contentView.findViewById(R.id.i3));

		// The RecUserPresenter, TopicLoader and exposure tracker below all share this adapter, so
		// they are built after it is attached.
		recyclerView = (RecyclerView) contentView.findViewById(R.id.ac);
		layoutManager = new LinearPagerLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setAdapter(adapter);
		adapter.bindRecyclerView(recyclerView);

		viewHelper = new TitledFansFollowDelegate(getActivity(), recyclerView);
		momentPresenter = new RecUserPresenter(adapter, layoutManager, viewHelper);
		topicPresenter = new TopicLoader(adapter, new TopicSection(getActivity(), recyclerView));
		recyclerHelper = new MomentExposureTracker(recyclerView, adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.resumeVisible();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.pauseVisible();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if (adapter != null) {
			adapter.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.onDestroyView();
		}
	}

	@Override
	public void onLoginSuccess() {

		// Clears the list and reloads with the logged-in session. Setting hasStartedLoading stops
		// a later visibility change from issuing a second refresh.
		if (momentPresenter != null){
			momentPresenter.reset();
		}

		if (adapter != null) {
			adapter.releaseResources();
			adapter.clear();
			// This load is the first one when the page has not been shown yet.
			hasStartedLoading = true;
			pageDelegate.refresh(true);

		}

	}
	
	@Override
	public void onLogout() {
		// Only empties the list; no reload is started here.
		if (adapter != null) {
			adapter.removeItem(MomentEntity.HEADER);
			adapter.clear();
		}
	}
	
	/**
	 * Prepares the status view for the empty state with no button or placeholder actions;
	 * showEmptyState calls it before showing that state.
	 */
	private void setupTitleBar() {
		pageDelegate.getStatusView().setEmptyText(getActivity().getString(R.string.cb));
		pageDelegate.getStatusView().setEmptyIconRes(R.drawable.a_8);
		pageDelegate.getStatusView().setButtonText("");
		pageDelegate.getStatusView().setButtonClickListener((View.OnClickListener) null);
		pageDelegate.getStatusView().setPlaceholderClickListener((View.OnClickListener) null);
	}
	
	
	/**
	 * Used after errors and lost network. A tap on the placeholder retries the refresh only when a
	 * network is connected, and otherwise shows a toast.
	 */
	private void setupTitleListener() {
		
		pageDelegate.getStatusView().setButtonText("");
		pageDelegate.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (mActivity == null) return;
				if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
					ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
				} else {
					pageDelegate.refresh(true);
				}
			}
		});
		pageDelegate.getStatusView().setButtonClickListener((View.OnClickListener) null);
	}
	private class MomentPageDelegate extends AbsPageDelegate {

		/**
		 * True while a request is in flight; loadPage ignores calls until onFinish clears it.
		 */
		private boolean loading;
		private boolean firstLoad;
		/**
		 * The next page number to request. Example: at 0, loadPage requests page 0 and leaves
		 * pageIndex at 1.
		 */
		private int pageIndex = 0;
		private boolean initialRefresh = true;
		
		public MomentPageDelegate(Activity activity) {
			super(activity, 0);
		}

		/**
		 * Any parse exception yields an empty list, so callers never receive null. Only non-empty
		 * network data is written to the cache file.
		 */
		private List<MomentEntity> parseMoments(String responseBody, boolean isDiskCache) {
			List<MomentEntity> result = null;
			try {
				JSONArray array = new JSONObject(responseBody).getJSONArray("data");
				result = MomentParser.parseMoments(array, false);
			} catch (Exception e) {
			}
			// 只有网络数据返回时，才存缓存
			if (result != null && !result.isEmpty() && !isDiskCache) {
				FileUtils2.writeString(responseBody, HomeFeedProtocol.cachePath);
			}
			if (result == null) {
				result = Collections.emptyList();
			}
			return result;
		}
		
		@Override
		public void onLoadMore() {
			// When no next page is known, the load-more state is closed right away instead of
			// starting a request.
			BiController.getInstance().dispatch(TrackEvent.event14001);
			// Without a next page, the load-more state is closed at once so the footer does not
			// stay busy.
			if (!hasNextPage()) {
				finishLoading();
			} else {
				super.onLoadMore();
			}
		}

		@Override
		public boolean isDataEmpty() {
			// A missing adapter counts as empty.
			return adapter == null || adapter.isEmpty();
		}
		
		@Override
		protected void showEmptyState() {
			setupTitleBar();
			super.showEmptyState();
		}

		@Override
		protected void reloadFirstPage() {
			// Marks the reload as a refresh so showMoments prepends the new items.
			BiController.getInstance().dispatch(TrackEvent.event14002);
			
			refreshing = true;
			super.reloadFirstPage();
		}

		@Override
		public void refresh(boolean force) {
			// A non-forced refresh leaves refreshing as it was.
			if(force) {
				refreshing = true;
			}
			
			if(DebugLog.debug) {
				DebugLog.infoTag("AbsPageDelegate", "refresh:" + force);
			}
			
			if(initialRefresh ) {
				initialRefresh = false;
			}
			
			super.refresh(force);
		}

		@Override
		public void loadPage(boolean more) {
			// While loading is true, the call is dropped and pageIndex is not advanced.
			if (!loading) {
				setCurrentPage(pageIndex ++);
				super.loadPage(more);
			}
		}
		
		@Override
		protected void setRefreshing(boolean isFirstPage) {
			// The next page stays open on the first page or during a refresh, unless the NO_MORE
			// footer is already in the list. In every other case load-more is disabled.
			if ((isFirstPage || refreshing) && !adapter.getDataList().contains(MomentEntity.NO_MORE)) {
				setHasNextPage(true);
			} else {
				setLoadMoreEnabled(false);
			}
		}
		
		@Override
		protected void loadData(final PageItem page) {
			loading = true;
			RecommendMomentRequest protocol = new RecommendMomentRequest(getActivity());
			// The page number comes from the PageItem set up through setCurrentPage in loadPage.
			protocol.requestPage(page.getPage(), new HttpProtocol.RawStringCallback() {

				@Override
				public void onFinish() {
					// Clearing both flags lets the next loadPage run and makes later results count
					// as load-more unless a new refresh sets refreshing again.
					loading = false;
					refreshing = false;
				}

				@Override
				public void onSuccess(String responseBody) {
					// Results that arrive after the activity is gone are discarded.
					if (isActivityGone()) {
						return;
					}
					getStatusView().setButtonText("");
					List<MomentEntity> result = parseMoments(responseBody, false);
					showMoments(result);
					firstLoad = false;
					onLoadingSuccess(result.size(), isFromCache(), getLastUpdateTime());
				}

				@Override
				public void onNetworkError() {
					getStatusView().setButtonText("");
					startLoadMoreRotation();
				}

				@Override
				public void onFail(Integer errCode, String errMsg) {
					getStatusView().setButtonText("");
					handleFailure(errCode, errMsg, isFromCache(), page);
				}

			});
		}
		
		public void showMoments(List<MomentEntity> result) {
			// The replace path runs when the list is empty. It loads recommended users only for
			// logged-in sessions, removes duplicates from the result, and also loads topics.
			if (adapter.isEmpty() || (firstLoad && result.size() >= 4)) {
				// 重新加载
				if (UserSession.isLoggedIn()) {
					momentPresenter.load();
				}
				adapter.setData(AndroidUtils.removeDuplicate(result));
				recyclerHelper.trackVisibleItems();
				
				// 加载话题
				topicPresenter.loadTopics();

			} else  {
				if (refreshing) {
					// 刷新
					List<MomentEntity> items = AndroidUtils.removeDuplicateExcluding(adapter.getDataList(), result);
					adapter.insertItems(0, items);
					adapter.removeItem(MomentEntity.HEADER);
					recyclerHelper.trackVisibleItems();
				} else {
					// 加载更多
					if (result.isEmpty()) {
						adapter.showNoMore();
					} else {
						List<MomentEntity> items = AndroidUtils.removeDuplicateExcluding(adapter.getDataList(), result);
						adapter.addData(items);
					}
				}
			}
			// Any non-empty result removes the footer and reopens paging.
			if (!result.isEmpty()) {
				adapter.removeItem(MomentEntity.NO_MORE);
				setHasNextPage(true);
				setLoadMoreEnabled(true);
			}
			// 下次要加载的页码
			if (result.isEmpty()) {
				// Example: loadPage asked for page 3 and left pageIndex at 4; an empty result sets
				// it back to 3, so page 3 is requested again. Math.max keeps it from going below
				// 0.
				pageIndex = Math.max(0, pageIndex - 1);
			}
			
			// 延迟重新布局
			recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(recyclerView != null) {
                        recyclerView.requestLayout();
                    }
                }
            }, 100L);
		}
		
		/**
		 * Shows the no-network state with the retry placeholder, then steps pageIndex back so the
		 * failed page is requested again.
		 */
		private void startLoadMoreRotation() {
			if (isActivityGone()) {
				return;
			}
			setupTitleListener();
			onNoNetwork();
			pageIndex = Math.max(0, pageIndex - 1);
		}

		private void handleFailure(Integer errCode, String errMsg, boolean isFromCache, PageItem page) {
			if (isActivityGone()) {
				return;
			}

			// The server's message is shown only when both a code and a non-empty message are
			// present; otherwise the generic string resource is used.
			if (errCode != null && !TextUtils.isEmpty(errMsg)) {
				getStatusView().setErrorText(errMsg);
			} else {
				getStatusView().setErrorText(getActivity().getString(R.string.fv));
			}
			setupTitleListener();
			onLoadError(isFromCache, errCode, errMsg);
			pageIndex = Math.max(0, pageIndex - 1);
		}

	}

	/**
	 * Reloads recommended users only for event type 22; null events and all other types are
	 * ignored.
	 */
	public void onEventMainThread(UserEvent event) {
		if (event != null) {
			switch (event.type) {
			case 22:
				momentPresenter.load();
				break;
			default:
				break;
			}
		}
	}
}
