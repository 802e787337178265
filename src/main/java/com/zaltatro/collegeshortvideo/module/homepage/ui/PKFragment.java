/*
 * Shows the PK tab as one vertical RecyclerView. Banner and PK activity cards are inflated as
 * header views of a HeaderFooterAdapter, and paged moment items from WishAdapter follow below
 * them. Loading starts after a one-shot location request: restartListLoading clears three bit
 * flags and asks PkListController to reload. With no filter that reload fetches banners and then
 * the PK feed before deferring to the base reload, and loadData picks the protocol for each page.
 * Each source sets its flag when it reports, and the empty or failure state appears only once all
 * three flags are set and no header card or moment exists.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.homepage.adapter.WishAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.dialog.ActivityFilterDialog;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKVideoInfo;
import com.zaltatro.collegeshortvideo.module.homepage.model.FilterInfo;
import com.zaltatro.collegeshortvideo.module.homepage.moment.MomentDetailFragment;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentParser;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.CollegeListProtocol;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.PageListProtocol;
import com.zaltatro.collegeshortvideo.module.pkdetail.ui.PKDetailActivity;
import com.zaltatro.collegeshortvideo.module.wish.WishSentEvent;
import com.zaltatro.collegeshortvideo.widget.HeaderFooterAdapter;
import com.zaltatro.common.utils.JsonCache;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.guard.StatusViewHolder;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.shortvideo.badge.BaseBadge;
import com.zaltatro.shortvideo.badge.BoldTextBadge;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.widget.CenterImageSpan;
import com.zaltatro.shortvideoapp.module.homepage.protocol.BannerProtocol;
import com.zaltatro.shortvideoapp.module.homepage.protocol.FeedProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PkListController and BannerHolder are inner classes because they read and write this fragment's
 * fields, such as the flags, filterChanged and the adapters.
 */
public class PKFragment extends BaseFragment {

	private RecyclerView recyclerView;
	private WishAdapter momentAdapter;
	private HeaderFooterAdapter headerWrapper;
	private LinearPagerLayoutManager layoutManager;
	private PkListController listController;
	/**
	 * Status view of the list controller. showNoActivity and showRetryState fill in its text, icon
	 * and retry click before the controller shows the empty or failed state.
	 */
	private StatusViewHolder emptyViewController;
	RelativeLayout launchButton;

	/**
	 * Banner cards from loadBanners. They are rebuilt as header views together with pkItems,
	 * banners first.
	 */
	private List<PKVideoInfo> banners = new ArrayList<>();
	/**
	 * PK activity cards from the feed. A failed feed request does not clear this list, so a
	 * failure redraws the previous cards.
	 */
	private List<PKVideoInfo> pkItems = new ArrayList<>();

	/**
	 * Set by setFilter and reloadFirstPage so the next successful page replaces the moment list
	 * instead of appending to it; cleared once consumed or on failure.
	 */
	private boolean filterChanged = false;
	/**
	 * Bit flags for the three sources. For example, after banners, the PK feed and the first list
	 * page have reported, loadedFlags is 0x1|0x2|0x4 = 0x7 and allLoaded returns true.
	 */
	private final int bannerFlag = 0x1;
	private final int pkFlag = 0x2;
	private final int listFlag = 0x4;
	private final int noneFlag = 0x0;
	/**
	 * Records which sources have reported for the current load; every reload clears it.
	 */
	private int loadedFlags = noneFlag;

	private LocationHelper locationHelper = LocationHelper.getInstance();
	/**
	 * City from the last location fix. It stays null if location failed, which makes loadData fall
	 * back to PageListProtocol and makes the CITY filter send a null city.
	 */
	private String cityName;
	/**
	 * Set by any non-success banner callback. Only the PK feed's success path reads it, to choose
	 * between the retry state and the no-activity state.
	 */
	private boolean networkError = false;
	/**
	 * Created lazily by the first bind and then shared by every card.
	 */
	private Drawable placeholderDrawable;

	private void markLoaded(int flag) {
		loadedFlags |= flag;
	}

	private void resetLoadedFlags() {
		loadedFlags &= 0;
	}

	/**
	 * True only when all three bits are set. showLoadError and showFilterEmpty check it so that
	 * one source reporting early cannot show an empty page while the others are still pending.
	 */
	private boolean allLoaded() {
		return (loadedFlags & bannerFlag) == bannerFlag && (loadedFlags & listFlag) == listFlag
			&& (loadedFlags & pkFlag) == pkFlag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter and its header wrapper are made before any view exists; initViews later
		// attaches headerWrapper to the RecyclerView.
		momentAdapter = new WishAdapter(this);
		momentAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// Drops rapid repeat taps. The moment is read from the view tag, and items without
				// a d_wish are ignored.
				if (ClickUtils.isFastClick()) return;
				MomentEntity entity = (MomentEntity) v.getTag();
				if (entity != null && entity.d_wish != null) {
					Bundle args = new Bundle();
					args.putString("extra_moment_id", entity.getPrimaryId());
					SVFragContainerActivity.startFragContainer(getBaseActivity(), MomentDetailFragment.class, args);

					// Click tracking happens only after the detail page has been opened.
					BiController.getInstance().track(
						new ItemStatEvent(getActivity(), TrackEvent.event14696).setSvar1Value(entity.getPrimaryId()));
				}
			}
		});
		headerWrapper = new HeaderFooterAdapter(momentAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.om, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// Location is requested after initViews because its callbacks reach loadIfEmpty, which
		// uses the listController created there.
		requestLocation();
	}

	/**
	 * Either callback removes the listener first, so it fires at most once per request. Both paths
	 * end in loadIfEmpty, so a failed location still loads the list, just without a city.
	 */
	private void requestLocation() {
		locationHelper.addListener(new LocationTask.LocationListener() {
			@Override
			public void onLocation(LocationTask.LocationInfo location, int type) {
				locationHelper.removeListener(this);

				// Does nothing once the host is gone. A fix with no stored last location is
				// handled like an error.
				if (!isHostInvalid()) {
					if (locationHelper.getLastLocation() == null) {
						onError(-1);
					} else {
						momentAdapter.setLocation(location.latitude, location.longitude);
						cityName = location.city;
						loadIfEmpty();
					}
				}
			}

			@Override
			public void onError(int code) {
				locationHelper.removeListener(this);
				loadIfEmpty();
			}
		});
		locationHelper.startLocation(getActivity());
	}

	private void loadIfEmpty() {
		// Reloads only when no moment is shown, so a late location callback does not reset a list
		// that is already loaded.
		if (momentAdapter.isEmpty()) {
			restartListLoading();
		}
	}

	private void restartListLoading() {
		// Flags are cleared before the reload so the empty and error checks wait for the new round
		// of results.
		resetLoadedFlags();
		listController.reloadFirstPage();
	}

	private void initViews(View view) {
		View rootview = view.findViewById(R.id.ax_);
		StatusBarUtils.fitStatusBar(getActivity(), rootview);

		launchButton = (RelativeLayout) view.findViewById(R.id.axa);
		launchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.makeToast(getActivity(), "发起PK", 600);
			}
		});

		listController = new PkListController(getActivity());
		// Pull-to-refresh and normal content use the same view id.
		listController.setPullRefreshViewId(R.id.y3);
		listController.setNormalViewId(R.id.y3);
		listController.onViewEvent(view.findViewById(R.id.ax_));

		// Kept so showNoActivity and showRetryState can set the placeholder text, icon and retry
		// click.
		emptyViewController = listController.getStatusView();

		layoutManager = new LinearPagerLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);

		recyclerView = (RecyclerView) view.findViewById(R.id.ac);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

			// Converted once per decoration. Every item, header cards included, gets 15dp on the
			// left, right and top; only the last adapter position also gets the bottom margin, so
			// the list ends with the same gap.
			final int margin = AndroidUtils.dpToPxSystem(15.0F);

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.left = outRect.right = margin;
				outRect.top = margin;
				int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
				if (position == parent.getAdapter().getItemCount() - 1) {
					outRect.bottom = margin;
				}
			}
		});
		// The scroll listener asks for the next page when scrolling stops at the bottom.
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.setAdapter(headerWrapper);
	}

	private void loadBanners() {
		// Skipped once banners have reported in this round. Otherwise networkError is cleared so
		// it reflects only this request.
		if ((loadedFlags & bannerFlag) == bannerFlag) {
			return;
		}
		networkError = false;
		BannerProtocol protocol = new BannerProtocol(getActivity());
		protocol.loadBanner(new HttpProtocol.JsonArrayCallback() {
			@Override
			public void onFinish() {
				// On finish, the banner flag is set and the PK feed request is chained, so the two
				// header sources load one after the other.
				markLoaded(bannerFlag);
				loadPkList();
			}

			@Override
			public void onArray(JSONArray jsonArray) {
				// Cleared before the empty check, so an empty response also removes old banners.
				banners.clear();
				if (jsonArray == null || jsonArray.length() <= 0) {
					return;
				}
				// Entries are parsed into a temporary list first. If any object throws, nothing is
				// added and banners stays empty.
				List<PKVideoInfo> entities = new ArrayList<>();
				PKVideoInfo entity;
				try {
					JSONObject jsonObject;
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						entity = new PKVideoInfo();
						// Fields are reused: url goes into title, pic into id and title into
						// cover. BannerHolder.bind loads id as the image, shows cover as text and
						// opens title as a page.
						entity.title = jsonObject.optString("url");
						entity.id = jsonObject.optString("pic");
						entity.cover = jsonObject.optString("title");
						// video_count arrives as a string; a missing or non-numeric value leaves
						// likes unset.
						try {
							entity.likes = Integer.parseInt(jsonObject.optString("video_count"));
						} catch (Exception e) {
						}
						// views 0 marks a banner and the PK feed sets 1; the click handler in bind
						// branches on this value.
						entity.views = 0;
						entities.add(entity);
					}
					banners.addAll(entities);
				} catch (Exception e) {
				}
			}

			@Override
			public void onNetworkError() {
				// Empty, failed and network-error replies all count as a network error for the
				// later empty-state choice.
				networkError = true;
			}

			@Override
			public void onEmpty() {
				networkError = true;
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				networkError = true;
			}

		});
	}

	/**
	 * Holds one card inflated from R.layout.w and serves both banners and PK cards. Each card is
	 * added as a header view, not recycled.
	 */
	class BannerHolder {
		View itemView;
		ImageView coverImage;
		TextView titleText;
		TextView countText;
		TextView tagText;

		BannerHolder(View itemView) {
			this.itemView = itemView;
			coverImage = (ImageView) itemView.findViewById(R.id.e2);
			titleText = (TextView) itemView.findViewById(R.id.e3);
			countText = (TextView) itemView.findViewById(R.id.e5);
			tagText = (TextView) itemView.findViewById(R.id.e4);
		}

		void bind(PKVideoInfo banner) {
			// Background and placeholder use the same icon with different alpha colors; the
			// placeholder is built only once.
			coverImage.setBackground(BgIconDrawable.createWithColor("#10FFFFFF", R.drawable.sf, 1f));
			if (placeholderDrawable == null) {
				placeholderDrawable = BgIconDrawable.createWithColor("#0CFFFFFF", R.drawable.sf, 1f);
			}
			Glide.with(itemView.getContext()).load(banner.id)
				.apply(new RequestOptions().placeholder(placeholderDrawable)).into(coverImage);

			// The badge drawable replaces the two characters of the prefix at offsets 0 to 2. Two
			// spaces separate the badge from the title text held in cover.
			SpannableString title = new SpannableString(String.format("%s  %s", "官方", banner.cover));
			Drawable drawable = createColoredTag("官方", "#e5c35c");
			title.setSpan(new CenterImageSpan(drawable), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleText.setText(title);
			// The count line is visible only for a positive count, formatted through
			// ConvertUtil.formatCount.
			if (banner.likes > 0) {
				countText.setVisibility(View.VISIBLE);
				countText.setText(String.format("%s视频参与", ConvertUtil.formatCount(banner.likes)));
			} else {
				countText.setVisibility(View.GONE);
			}
			tagText.setText("1822官方活动");
			// The tag carries the entity to the click handler, which reads it back from the
			// clicked view.
			itemView.setTag(banner);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PKVideoInfo banner = (PKVideoInfo) v.getTag();
					// A banner (views 0) with a link opens it as a contest page. Otherwise, an
					// entry with an activity opens redirect_url when redirect_status is 1, or else
					// starts PKDetailActivity with the activity as an extra. The fast-click guard
					// applies only to the activity branch.
					if (banner.views == 0 && !TextUtils.isEmpty(banner.title)) {
						AppNavigator.openContestWebPage(getActivity(), "", banner.title);
					} else if (banner.activity != null) {
						if (ClickUtils.isFastClick()) return;
						ItemStatEvent task = new ItemStatEvent(getActivity(), TrackEvent.event13457);
						task.setSvar1Value(banner.activity.getActivity_name());
						BiController.getInstance().track(task);
						if (banner.activity.redirect_status == 1) {
							AppNavigator.openWebPageWithOptions(
								getActivity(),
								banner.activity.getActivity_name(),
								banner.activity.redirect_url, true, true
							);
						} else {
							Intent intent = new Intent(getActivity(), PKDetailActivity.class);
							intent.putExtra("extra_key_object", banner.activity);
							startActivity(intent);
						}
					}
				}
			});

		}
	}

	/**
	 * Acts only when all three sources have reported and nothing is displayed. It sets the retry
	 * texts first, then lets the controller show its failed state.
	 */
	private void showLoadError() {
		if (allLoaded() && listController.isDataEmpty()) {
			showRetryState();
			listController.showLoadFailed();
		}
	}

	/**
	 * Same guard as showLoadError, but shows the no-activity text, which depends on whether a
	 * filter is set.
	 */
	private void showFilterEmpty() {
		if (allLoaded() && listController.isDataEmpty()) {
			showNoActivity();
			listController.showEmptyState();
		}
	}

	/**
	 * Runs after banners finish. It requests page 1 with 10 feed items and rebuilds every header
	 * card from banners plus pkItems.
	 */
	public void loadPkList() {
		if ((loadedFlags & pkFlag) == pkFlag) {
			return;
		}
		PagedProtocolRequest protocol = new FeedProtocol(getActivity());
		protocol.request2(true, 1, 10, new HttpProtocol.RawStringCallback() {
			// Shared by the failure callbacks. It marks the PK source done, then either shows the
			// error state or redraws the headers from banners and the pkItems kept from the last
			// successful load.
			void onLoaded() {
				markLoaded(pkFlag);
				if (banners.isEmpty() && pkItems.isEmpty()) {
					showLoadError();
				} else {
					headerWrapper.clearHeaders();
					for (PKVideoInfo entity : banners) {
						BannerHolder holder = new BannerHolder(LayoutInflater.from(getActivity())
							.inflate(R.layout.w, recyclerView, false));
						holder.bind(entity);
						headerWrapper.addHeaderView(holder.itemView);
					}
					for (PKVideoInfo entity : pkItems) {
						BannerHolder holder = new BannerHolder(LayoutInflater.from(getActivity())
							.inflate(R.layout.w, recyclerView, false));
						holder.bind(entity);
						headerWrapper.addHeaderView(holder.itemView);
					}
					listController.getStatusView().showContent();
				}
			}

			@Override
			public void onNetworkError() {
				onLoaded();
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				onLoaded();
			}

			@Override
			public void onSuccess(String result) {
				markLoaded(pkFlag);
				// A reply that is not a JSON object, or that lacks data, leaves data null, so
				// pkItems ends up empty.
				JSONArray data = null;
				try {
					JSONObject response = new JSONObject(result);
					data = response.optJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pkItems.clear();
				if (data != null && data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonObject = data.optJSONObject(i);
						PKItemEntity item = parsePkItem(jsonObject);
						if (item != null) {
							PKVideoInfo banner = new PKVideoInfo();
							banner.views = 1;
							banner.cover = item.getActivity_name();
							// The school-specific image is preferred; activity_img is used when it
							// is empty.
							banner.id = TextUtils.isEmpty(item.school_activity_img) ? item.getActivity_img() : item.school_activity_img;
							banner.likes = item.video_count;
							banner.activity = item;
							pkItems.add(banner);
						}
					}
				}
				// With no header cards at all, networkError from the banner request decides
				// between the retry state and the no-activity state. Either one shows only if the
				// moment list has also reported and is empty.
				if (banners.isEmpty() && pkItems.isEmpty()) {
					headerWrapper.clearHeaders();
					if (networkError) {
						showLoadError();
					} else {
						showFilterEmpty();
					}
				} else {
					// Banner cards come first, then PK cards, each freshly inflated.
					headerWrapper.clearHeaders();
					for (PKVideoInfo entity : banners) {
						BannerHolder holder = new BannerHolder(LayoutInflater.from(getActivity())
							.inflate(R.layout.w, recyclerView, false));
						holder.bind(entity);
						headerWrapper.addHeaderView(holder.itemView);
					}
					for (PKVideoInfo entity : pkItems) {
						BannerHolder holder = new BannerHolder(LayoutInflater.from(getActivity())
							.inflate(R.layout.w, recyclerView, false));
						holder.bind(entity);
						headerWrapper.addHeaderView(holder.itemView);
					}
					listController.getStatusView().showContent();
				}
			}
		});
	}

	/**
	 * Without a connection, only a toast is shown and no reload starts.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
				ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
				return;
			}
			restartListLoading();
		}
	};

	/**
	 * The text depends on whether a filter is active. The whole placeholder retries on click,
	 * while the button is blanked and given no listener.
	 */
	private void showNoActivity() {
		emptyViewController.setEmptyText(
			listController.filter == null ? "目前还没有校园活动哦!" : "未发现符合条件的活动哦，换个条件试试吧!"
		);
		emptyViewController.setEmptyIconRes(R.drawable.a_8);
		emptyViewController.setButtonText("");
		emptyViewController.setPlaceholderClickListener(retryClickListener);
		emptyViewController.setButtonClickListener((View.OnClickListener) null);
	}

	/**
	 * Same retry wiring as showNoActivity but with the failure text; the icon is left unchanged.
	 */
	private void showRetryState() {
		emptyViewController.setButtonText("");
		emptyViewController.setButtonClickListener((View.OnClickListener) null);
		emptyViewController.setEmptyText(getActivity().getString(R.string.fv));
		emptyViewController.setPlaceholderClickListener(retryClickListener);
	}

	/**
	 * 列表滚动监听
	 */
	private RecyclerView.OnScrollListener scrollListener = new SVImageScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);

			// Loads the next page when scrolling stops and the list cannot move further down
			// (direction 1).
			if (newState == RecyclerView.SCROLL_STATE_IDLE && listController != null) {
				// 滚动到底部加载
				if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
					listController.onLoadMore();
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	};

	public void onEventMainThread(UserEvent event) {
		// 从列表中移除对应的动态
		if (event == null || event.type != 25) return;
		// Only type 25 events get here. After the first matching moment is removed,
		// showFilterEmpty shows the empty state if that was the last item and all sources have
		// reported.
		String media_id = event.mediaId;
		int target = -1;
		for (int i = 0; i < momentAdapter.getItemCount(); i++) {
			MomentEntity e = momentAdapter.getItem(i);
			if (e.getPrimaryId().equals(media_id)) {
				target = i;
				break;
			}
		}
		if (target != -1) {
			momentAdapter.removeItemAt(target);
			showFilterEmpty();
		}
	}

	public void onEventMainThread(WishSentEvent event) {
		long targetUid = event.targetUid;
		String targetId = event.targetMediaId;
		// Events without a positive uid or a media id are ignored.
		if (targetUid <= 0 || TextUtils.isEmpty(targetId)) return;
		// Only the first moment matching both id and user and carrying a d_wish is updated: its
		// join count goes up by one and is_action becomes 1. The adapter is refreshed even when no
		// item matched.
		for (int i = 0; i < momentAdapter.getItemCount(); i++) {
			MomentEntity moment = momentAdapter.getItem(i);
			if (moment.getPrimaryId().equals(targetId)
				&& moment.userid == targetUid
				&& moment.d_wish != null) {
				moment.d_wish.join_count++;
				moment.d_wish.is_action = 1;
				break;
			}
		}
		momentAdapter.notifyDataSetChanged();
	}

	public void onEventMainThread(FilterInfo event) {
		String city = null, school = null;
		ActivityFilterDialog.Range range = event.range;
		// SCHOOL takes the school from the session and CITY takes cityName, which may be null;
		// other ranges leave both null.
		if (range.equals(ActivityFilterDialog.Range.SCHOOL)) {
			school = UserSession.getSchool();
		} else if (range.equals(ActivityFilterDialog.Range.CITY)) {
			city = cityName;
		}

		String labelId = event.label;
		// RECOMMEND without a label means no filter. Any other combination, including RECOMMEND
		// with a label, builds a PkFilter, and setFilter then refreshes the list.
		if (range.equals(ActivityFilterDialog.Range.RECOMMEND) && TextUtils.isEmpty(labelId)) {
			listController.setFilter(null);
			updateFilterIcon(false);
		} else {
			listController.setFilter(new PkFilter(city, school, labelId));
			updateFilterIcon(true);
		}

	}

	/**
	 * Tints the parent's filter button while a filter is active and clears the tint otherwise. It
	 * does nothing outside a PrimaryFragment or when that view is missing.
	 */
	private void updateFilterIcon(boolean select) {
		if (getParentFragment() instanceof PrimaryFragment) {
			ImageView startButton = ((PrimaryFragment) getParentFragment()).getFilterView();
			if (startButton != null) {
				if (select) {
					startButton.setColorFilter(0xFF0BD3E6);
				} else {
					startButton.clearColorFilter();
				}
			}
		}
	}

	/**
	 * True when there is no wrapper or no header card; isDataEmpty builds on it.
	 */
	private boolean isFilterEmpty() {
		return headerWrapper == null || headerWrapper.getHeaderCount() <= 0;
	}

	/**
	 * Reads every field from the nested info object. If info is missing, the exception is caught,
	 * a toast is shown and the still-empty item is returned, so the result is never null.
	 */
	private PKItemEntity parsePkItem(JSONObject jsonObject) {
		PKItemEntity item = new PKItemEntity();
		JSONObject object;
		try {
			object = jsonObject.optJSONObject("info");
			item.setActivity_id(object.optInt("activity_id"));
			item.setActivity_name(object.optString("activity_name"));
			item.setActivity_desc(object.optString("activity_desc"));
			item.setActivity_rules(object.optString("activity_rules"));
			item.setActivity_img(object.optString("activity_img"));
			item.setActivity_status(object.optInt("activity_status"));
			item.setActivity_rules_color(object.optString("rules_font_color"));
			item.setStart_time(object.optString("start_time"));
			item.setEnd_time(object.optString("end_time"));
			item.redirect_status = object.optInt("redirect_status");
			item.school_activity_img = object.optString("school_activity_img");
			item.redirect_url = object.optString("redirect_url");

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeToast(getContext(), "数据获取失败",0);
			return item;
		}
		try {
			// video_count is parsed from a string; a failure leaves the field unset.
			item.video_count = Integer.parseInt(object.optString("video_count"));
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * Strips one leading #, parses the rest as hex and forces full alpha, so #e5c35c becomes
	 * 0xFFE5C35C. Input that does not parse, such as an eight-digit value above 0x7FFFFFFF, falls
	 * back to a fixed color.
	 */
	private BaseBadge createColoredTag(String label, String tinyLabelColor) {
		BoldTextBadge drawable = new BoldTextBadge(getActivity(), label);
		try {
			int tinyLabelColorInt = Integer.parseInt(tinyLabelColor.replaceFirst("(?i)^#", ""), 16);
			drawable.setRectColor(0xff000000 | tinyLabelColorInt);
		} catch (Exception e) {
			drawable.setRectColor(0xFFFFC0CB);
		}
		return drawable;
	}

	/**
	 * Paging delegate for the moment list. It picks the request protocol by filter and city, and
	 * it sets listFlag on every reply so the fragment's empty checks can pass.
	 */
	private class PkListController extends AbsPageDelegate {
		private PkFilter filter;

		public PkListController(Activity activity) {
			super(activity, 0);
		}

		/**
		 * Marks filterChanged so the first page of the new query replaces the old list, then
		 * starts a refresh.
		 */
		private void setFilter(PkFilter filter) {
			this.filter = filter;
			filterChanged = true;
			startRefreshing();
		}

		/**
		 * A result without a data array yields an empty list. Only fresh, non-empty results are
		 * written to JsonCache under activity_list, so results read from the cache are not written
		 * back.
		 */
		private List<MomentEntity> parseMoments(String result, boolean isFromCache) {
			List<MomentEntity> newList = null;
			try {
				JSONArray data = new JSONObject(result).getJSONArray("data");
				newList = MomentParser.parseMoments(data, false, true);
			} catch (Exception e) {
			}
			if (newList != null && !newList.isEmpty() && !isFromCache) {
				// 缓存
				JsonCache.get(getBaseActivity()).put("activity_list", result);
			}
			if (newList == null) {
				newList = Collections.emptyList();
			}
			return newList;
		}

		@Override
		protected void loadData(PageItem page) {
			// Unfiltered, it uses PageListProtocol when no city is known and the college list for
			// that city otherwise. Filtered, the first page clears headers and moments before the
			// request, so banner and PK cards are not shown under a filter.
			if (filter == null) {
				if (TextUtils.isEmpty(cityName)) {
					PagedProtocolRequest protocol = new PageListProtocol(getActivity());
					protocol.request2(page.isRefresh(), page.getPage(), page.getPageSize(), pageCallback);
				} else {
					CollegeListProtocol listProtocol = new CollegeListProtocol(getActivity());
					listProtocol.requestCollegeList(null, cityName, null, page.getPage(), pageCallback);
				}
			} else {
				if (page.isFirstPage()) {
					headerWrapper.clearHeaders();
					momentAdapter.clear();
				}
				CollegeListProtocol protocol = new CollegeListProtocol(getActivity());
				protocol.requestCollegeList(filter.school, filter.city, filter.labelId, page.getPage(), pageCallback);
			}
		}

		@Override
		public void release() {
			super.release();
		}

		private HttpProtocol.ResponseCallback pageCallback = new HttpProtocol.RawStringCallback() {
			@Override
			public void onNetworkError() {
				// Network errors go through onFail with a fixed code and message.
				markLoaded(listFlag);
				onFail(404, "网络错误");
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				// Marking the list source before startLoadMoreRotation lets its showLoadError pass
				// the allLoaded check.
				markLoaded(listFlag);
				startLoadMoreRotation();
			}

			@Override
			public void onSuccess(String result) {
				finishLoading();
				// The flag is set before the empty check for the same reason.
				markLoaded(listFlag);
				List<MomentEntity> data = parseMoments(result, isFromCache());
				if (data.size() > 0) {
					showMoments(data);
				} else {
					// An empty first page after a filter change clears the previous moments so
					// they are not shown for the new query.
					if (filterChanged) {
						filterChanged = false;
						momentAdapter.clear();
					}
					showFilterEmpty();
				}
				onLoadingSuccess(data.size(), isFromCache(), getLastUpdateTime());
			}
		};

		/**
		 * The first page after a refresh or filter change replaces the data; later pages append to
		 * it.
		 */
		public void showMoments(List<MomentEntity> moments) {
			if (filterChanged) {
				filterChanged = false;
				momentAdapter.setData(moments);
			} else {
				momentAdapter.addData(moments);
			}
		}

		/**
		 * On failure the page counter is rolled back so the same page is requested again, and the
		 * error state shows only when nothing is displayed.
		 */
		public void startLoadMoreRotation() {
			filterChanged = false;
			rollbackPage();
			finishLoading();
			if (isDataEmpty()) {
				showLoadError();
			}
		}

		@Override
		protected void showLoadFailed() {
			super.showLoadFailed();
		}

		@Override
		protected void reloadFirstPage() {
			// Under a filter, the banner and PK flags are set at once because loadData skips those
			// sources, so allLoaded then waits only for the list.
			filterChanged = true;
			resetPaging();
			resetLoadedFlags();
			if (filter == null) {
				loadBanners();
			} else {
				markLoaded(bannerFlag);
				markLoaded(pkFlag);
			}
			super.reloadFirstPage();
		}

		@Override
		public void onLoadMore() {
			// At the end of the data, the loading indicator is stopped and a toast is shown
			// instead of making a request.
			if (hasNextPage()) {
				super.onLoadMore();
			} else {
				finishLoading();
				ToastUtils.makeTextForResource(getContext(), R.string.abt, 0);
			}
		}

		@Override
		protected boolean isDataEmpty() {
			// The list counts as empty only when there is no header card and no moment.
			return isFilterEmpty() && (momentAdapter == null || momentAdapter.getDataList().isEmpty());
		}

		@Override
		protected void showEmptyState() {
			if (isDataEmpty()) {
				showNoActivity();
				super.showEmptyState();
			} else {
				getStatusView().showContent();
			}
		}
	}

	/**
	 * Query values for the filtered list; any of them may be null.
	 */
	private class PkFilter {
		private String city;
		private String school;
		private String labelId;

		PkFilter(String city, String school, String labelId) {
			this.city = city;
			this.school = school;
			this.labelId = labelId;
		}
	}

	/**
	 * Page visibility is recorded through setUserVisibleHint.
	 */
	@Override
	protected boolean recordBySetUserVisibleHint() {
		return true;
	}

	@Override
	protected String getPageName() {
		return "比赛";
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Tracks an event each time the page becomes visible.
		if (isVisibleToUser) {
			BiController.getInstance().track(new ItemStatEvent(FxApplication.appContext, TrackEvent.event14695));
		}
	}

}
