/*
 * Shows a recommendation feed as a two-column grid of OpusInfo items, plus two entry buttons and a
 * header view above it. onCreate builds the item adapter and registers a facade handler, and
 * onViewCreated builds the list, starts an asynchronous disk-cache load and then calls
 * refresh(true). PageDelegate pages through HomeFeedProtocol responses; each non-empty response is
 * parsed on an IO thread, written back to the cache file and merged into the adapter on the main
 * thread. refreshPending is shared by the fragment and PageDelegate: refresh and reload set it,
 * appendOpusList and the success handler read it to decide between clearing, prepending or
 * appending, and every response outcome resets it. The header view moves into the adapter when
 * items exist and back into the root layout for the empty and error states.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.module.homepage.tracker.OpusExposureTracker;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.HomeFeedProtocol;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.widget.HeaderFooterAdapter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.common.widget.roundedimageview.RoundedDrawable;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.modul.listplaygif.callback.GifPlayListener;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.shortvideo.adapter.OpusGridAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainNearFragment;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainRecFragment extends BaseFragment implements View.OnClickListener, GifPlayListener, OpusGridAdapter.OpusClickListener {
    /**
     * Once scrolling stops, the tracker records the visible items. If the list cannot scroll any
     * further down (direction 1), load-more is switched on, so reaching the bottom is what
     * requests the next page.
     */
    private RecyclerView.OnScrollListener scrollListener = new SVImageScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(newState==RecyclerView.SCROLL_STATE_IDLE) {
                preloader.trackVisibleItems();
                if(pageDelegate!=null) {
                    if(!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        pageDelegate.setLoadingMore(true);
                    }
                }
            }
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Created in initViews, so it is null until the view exists; the scroll listener checks for
     * that.
     */
    private PageDelegate pageDelegate;
    private Handler mainHandler;
    /**
     * True while the next successful page should replace the shown items rather than extend them.
     * refresh(true) and reloadFirstPage set it, and every success, failure or network error clears
     * it.
     */
    private boolean refreshPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper; onDestroy drops every callback and message still queued on it.
        mainHandler = new Handler(Looper.getMainLooper());
        opusAdapter = new OpusGridAdapter(this);
        opusAdapter.setOpusClickListener(this);
        opusAdapter.initPresenter();
        // The same 3 dp value is used below for the gap between grid cells.
        opusAdapter.setCornerRadius(AndroidUtils.dpToPx(FxApplication.appContext, 3.0F));

        // The handler is registered only when the host context implements FacadeHost and returns a
        // non-null facade; otherwise the facade events handled below never reach this fragment.
        Object obj = getContext();
        if(obj instanceof FacadeHost) {
            final Facade facade = ((FacadeHost)obj).getFacade();
            if(facade!=null) {
                facade.addPresenter(new FacadeEventHandler(facade));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.collegeshortvideo.R.layout.on, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs after initViews because pageDelegate is created there. Passing true sets
        // refreshPending, so the first network page takes the place of any cached items.
        pageDelegate.refresh(true);
    }

    private View headerView;
    private void initViews(View view) {
        //noinspection ResourceType
        View rootview = view.findViewById(com.zaltatro.collegeshortvideo.R.id.awv);
        // Padding goes on the root layout so the header and entry buttons sit below the status
        // bar.
        StatusBarUtils.applyStatusBarPadding(getActivity(), rootview);
        pageDelegate = new PageDelegate(getActivity());
        pageDelegate.setPullRefreshViewId(com.zaltatro.collegeshortvideo.R.id.y3);
        pageDelegate.setNormalViewId(com.zaltatro.collegeshortvideo.R.id.y3);
        pageDelegate.onViewEvent(view.findViewById(com.zaltatro.collegeshortvideo.R.id.awv));
        // Two columns; the item decoration below relies on this when it uses the parity of each
        // adapter position.
        layoutManager = new FixGridLayoutManager(mActivity, 2, 1, false);
        layoutManager.setDebugName("CategorySubDelegate##RecyclerView");
        recyclerView = (RecyclerView)view.findViewById(com.zaltatro.collegeshortvideo.R.id.ac);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        //设置item不闪烁问题
        recyclerView.setItemAnimator(null);
        // The wrapper lets the header be inserted as an adapter item, so it scrolls with the grid
        // whenever items exist.
        adapter = new HeaderFooterAdapter(opusAdapter, layoutManager);
        recyclerView.setAdapter(adapter);

        final int centerSpace = AndroidUtils.dpToPx(FxApplication.appContext, 3.0F);
        final int leftRightSpace = AndroidUtils.dpToPx(FxApplication.appContext, 8.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Position 0 gets no offsets. From position 1 on, odd positions get the wide outer
                // margin on the left and even positions on the right, each with half the centre
                // gap on the inner side. Example: at density 2, centerSpace is 6 px and
                // leftRightSpace 16 px, so position 1 gets left 16 and right 3, and position 2
                // gets left 3 and right 16.
                int position = parent.getChildAdapterPosition(view);
                if(position==0){
                    return;
                }
                outRect.top = 0;
                outRect.bottom = centerSpace;
                if(position%2==0){
                    outRect.left = centerSpace/2;
                    outRect.right = leftRightSpace;
                } else {
                    outRect.left = leftRightSpace;
                    outRect.right = centerSpace/2;
                }
            }
        });
        // The cached list is read on an IO thread and delivered on the main thread in a later
        // turn. By then preloader, assigned on the next line, already exists for appendOpusList to
        // use.
        pageDelegate.loadCachedData();
        preloader = new OpusExposureTracker(recyclerView, opusAdapter);
        initEntryButtons(rootview);
    }

    /**
     * Both buttons follow the same pattern: a click listener, a text whose first two characters
     * (the title before the line break) are bold, white and 17 dp, and a left-to-right gradient
     * rounded to 3 dp.
     */
    private void initEntryButtons(View rootview) {
        TextView expressionBtn = (TextView) ViewUtils.findView(rootview, com.zaltatro.collegeshortvideo.R.id.axd);
        expressionBtn.setOnClickListener(this);
        SpannableString sb = new SpannableString("表白\n勇敢表达爱");
        sb.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, AndroidUtils.dpToPx(getActivity(), 17.0F), ColorStateList.valueOf(0xffffffff), null), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        expressionBtn.setText(sb);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xfff2557c, 0xffe5398f});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // fromDrawable may return something other than a RoundedDrawable; then no corner radius is
        // applied and the plain gradient becomes the background.
        Drawable round = RoundedDrawable.fromDrawable(gradientDrawable);
        if (round instanceof RoundedDrawable) {
            ((RoundedDrawable) round)
                    .setCornerRadius(AndroidUtils.dpToPx(getActivity(),3.0F));
            ((RoundedDrawable) round).
                    setScaleType(ImageView.ScaleType.FIT_XY);
        }
        expressionBtn.setBackground(round);

        TextView nearBtn = (TextView) ViewUtils.findView(rootview, com.zaltatro.collegeshortvideo.R.id.axe);
        nearBtn.setOnClickListener(this);
        SpannableString sb1 = new SpannableString("附近\n看看身边小哥哥小姐姐");
        sb1.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, AndroidUtils.dpToPx(getActivity(), 17.0F), ColorStateList.valueOf(0xffffffff), null), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nearBtn.setText(sb1);
        GradientDrawable gradientDrawable1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xff4981f2, 0xff30c2f2});
        gradientDrawable1.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        round = RoundedDrawable.fromDrawable(gradientDrawable1);
        if (round instanceof RoundedDrawable) {
            ((RoundedDrawable) round)
                    .setCornerRadius(AndroidUtils.dpToPx(getActivity(),3.0F));
            ((RoundedDrawable) round).
                    setScaleType(ImageView.ScaleType.FIT_XY);
        }
        nearBtn.setBackground(round);
        rootview.findViewById(com.zaltatro.collegeshortvideo.R.id.axe).setOnClickListener(this);
        // getView() is already set here because initViews runs from onViewCreated, after
        // onCreateView has returned the inflated layout.
        headerView = ViewUtils.findView(getView(), com.zaltatro.collegeshortvideo.R.id.axc);
    }

    // Moves the header view out of the layout and into the adapter
    private void removeHeaderView() {
        // The early return keeps the header from being added to the adapter twice. It must be
        // detached from its old parent first, because Android throws when a view that still has a
        // parent is added to another one.
        if(adapter.getHeaderIndex(headerView)>=0) return;
        if(headerView.getParent()!=null) {
            ((ViewGroup)headerView.getParent()).removeView(headerView);
        }
        adapter.addHeaderView(headerView);
    }

    /**
     * Used by the empty and error states, so the header stays visible when the grid has no items
     * to carry it.
     */
    private void addHeaderView() {
        ViewGroup rootView = (ViewGroup) ViewUtils.findView(getView(), com.zaltatro.collegeshortvideo.R.id.awv);
        // Does nothing if the header is already in the root layout. Otherwise it is taken out of
        // the adapter and detached from any parent. Index 0 puts it above the list content.
        if(rootView.indexOfChild(headerView)>=0) return;
        adapter.removeHeaderView(headerView);
        if(headerView.getParent()!=null) {
            ((ViewGroup)headerView.getParent()).removeView(headerView);
        }
        rootView.addView(headerView, 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The show event is sent only when the tab becomes visible, not when it is hidden.
        if(isVisibleToUser) {
            BiController.getInstance().dispatch(TrackEvent.eventRecommendTabShow);
        }
    }

    @Override
    protected boolean recordBySetUserVisibleHint() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "推荐";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, so nothing
        // posted to it runs after the fragment is destroyed.
        if(mainHandler!=null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public interface FacadeEventListener extends Presenter {
    }

    /**
     * Handles two event ids from the facade. Event 7 with state 257 or 260 in the int extra
     * empties the grid and refreshes. Event 502 scrolls to the top and refreshes, but only when
     * the string extra names this class.
     */
    public class FacadeEventHandler extends FacadePresenter implements FacadeEventListener {
        public FacadeEventHandler(Facade facade) {
            super(facade);
        }
        @Override
        public void dispatchEvent(int eventId, Bundle bundle) {
            switch (eventId) {
                case 7:
                    if(bundle!=null){
                        int state = bundle.getInt("extra_key_int");
                        if(state==257
                                || state==260
                                ){
                            // Clearing first empties the grid straight away instead of showing old
                            // items until the response arrives.
                            if(opusAdapter!=null && !opusAdapter.isEmpty()) {
                                opusAdapter.clear();
                            }
                            pageDelegate.refresh(true);
                        }
                    }
                    break;
                case 502:{
                    String fragClass = bundle.getString("extra_key_string");
                    // The full class name is compared, so 502 events meant for other fragment
                    // classes are ignored.
                    if(MainRecFragment.class.getName().equals(fragClass)){
                        recyclerView.scrollToPosition(0);
                        pageDelegate.refresh(true);
                    }
                }break;
            }
        }
    }

    @Override
    public void onFollowItemClick(OpusInfo entity, int position) {
        if (!ClickDelayHelper.allowClick()
                || entity == null || opusAdapter==null) {
            return;
        }
        ItemStatEvent task = new ItemStatEvent(FxApplication.appContext, TrackEvent.event13453);
        // An empty relation is tracked under a fixed default label instead of an empty value.
        task.setSvar1Value(TextUtils.isEmpty(entity.relation) ? "普通视频" : entity.relation);
        BiController.getInstance().track(task);
        ArrayList<OpusInfo> itemEntityList = opusAdapter.getDataList();
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 100);
        bundle.putInt("key.position", itemEntityList.indexOf(entity));
        // The current page goes with the list, so the player knows how far the feed has been
        // paged.
        bundle.putInt("key.page.index", pageDelegate.getCurrentPage());
        bundle.putString("key.player.activity.fo","首页/推荐");
        AppNavigator.openPlayer(mActivity, bundle, itemEntityList);
    }

    @Override
    public void onItemClick(OpusInfo entity) {
        AppNavigator.openMineHome(getActivity(), entity.getUser_id(), "首页/推荐");
    }

    @Override
    public void onDeleteClick(OpusInfo entity) {
        AppNavigator.openTopicById(getActivity(), entity.getTopic_id());
    }

    @Override
    public void onItemClick(View itemView, int position) {
    }

    @Override
    public List<PlayGifItem> getPlayGifItems() {
        List<PlayGifItem> list = null;
        if (recyclerView != null) {
            FixGridLayoutManager lm = (FixGridLayoutManager)recyclerView.getLayoutManager();
            if (lm != null && opusAdapter!=null) {
                int firstPos = lm.findFirstVisibleItemPosition();
                int endPos = lm.findLastVisibleItemPosition();
                if (firstPos < 0) {
                    firstPos = 0;
                }

                if (firstPos > endPos) {
                    return null;
                }
                list = opusAdapter.buildGifItems(recyclerView, firstPos, endPos);
            }
        }

        return list;
    }

    private FixGridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    private OpusGridAdapter opusAdapter;
    private OpusExposureTracker preloader;
     @Override
    public void onClick(View v) {
        // Repeated fast clicks are dropped before any tracking or navigation happens.
        if(ClickUtils.isFastClick()) return;
        switch (v.getId()) {
            case com.zaltatro.collegeshortvideo.R.id.axd:{
                BiController.getInstance().dispatch(TrackEvent.event14099);
                AppNavigator.openExpressionList(getActivity(), false);
            }
            break;
            case com.zaltatro.collegeshortvideo.R.id.axe:{
                //附近
                BiController.getInstance().dispatch(TrackEvent.event13452a);
                // The near-by screen is hosted in a generic activity that receives the fragment
                // class name and a title through extras.
                Intent intent = new Intent(getActivity(), SVCommonFragmentActivity.class);
                intent.putExtra("KEY_EXTRA_CLASS", MainNearFragment.class.getName());
                intent.putExtra("KEY_EXTRA_TITLE", "附近的人");
                startActivity(intent);
            }
            break;
        }
    }

     /**
      * Drives paging for the grid. pendingPage holds the next page number to request, requesting
      * blocks a second request while one is in flight, and fromCache marks that the adapter was
      * last filled from the disk cache.
      */
     private class PageDelegate extends AbsPageDelegate {
        private boolean requesting;
        private boolean fromCache;
        private int pendingPage = 0;

        public PageDelegate(Activity activity) {
            super(activity, 0);
        }

        /**
         * 首页初始化化缓存
         */
        public void loadCachedData() {
            // The item just("") only starts the chain. The file is read and parsed on an IO thread
            // and the result is handled on the main thread. A null or empty list is ignored, and
            // errors are dropped without any state change.
            rx.Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Object, Object>() {
                        @Override
                        public Object call(Object o) {
                            String json = com.zaltatro.common.utils.FileUtils2.readString(HomeFeedProtocol.cachePath);
                            return OpusInfoParser.parseOpusList(json);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<Object>() {
                                @Override
                                public void call(Object json) {
                                    handleOpusList((List<OpusInfo>)json);
                                }

                                private void handleOpusList(List<OpusInfo> opusInfoList) {
                                    if (opusInfoList != null && opusInfoList.size()>0) {
                                        // Set before appendOpusList so that a cached list of more
                                        // than 3 items takes the replace branch there.
                                        fromCache = true;
                                        appendOpusList(opusInfoList);
                                        showContent();
                                    }
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    handleError(error);
                                }

                                private void handleError(Throwable error) {
                                }
                            });

        }

        @Override
        public void onLoadMore() {
            BiController.getInstance().dispatch(TrackEvent.event14001);
            // Without a next page, loading finishes at once and no request is sent.
            if (!hasNextPage()) {
                finishLoading();
            } else {
                super.onLoadMore();
            }
        }

        @Override
        public boolean isDataEmpty() {
            // A missing adapter counts as empty, so the base class can choose the empty state
            // before the adapter exists.
            return opusAdapter==null || opusAdapter.getDataList().isEmpty();
        }

        @Override
        protected void showEmptyState() {
            // The fragment moves the header back into the layout and sets the empty text and icon
            // before the base class shows the empty view.
            MainRecFragment.this.showEmptyState();
            super.showEmptyState();
        }

        @Override
        protected void reloadFirstPage() {
            //记录用户的行为
            BiController.getInstance().dispatch(TrackEvent.event14002);
            refreshPending = true;
            super.reloadFirstPage();
        }

        @Override
        public void refresh(boolean holdCurrentPage) {
            // Only a refresh that holds the current page marks the next response as a replacement;
            // refresh(false) leaves refreshPending as it was.
            if(holdCurrentPage) {
                refreshPending = true;
            }
            if (DebugLog.debug) {
                DebugLog.infoTag("AbsPageDelegate","refresh:"+holdCurrentPage);
            }
            super.refresh(holdCurrentPage);
        }

        @Override
        public void loadPage(boolean holdCurrentPage) {
            // A call made while a request is in flight is dropped, not queued. The post-increment
            // requests the current pendingPage and advances it: starting at 0, the calls ask for
            // pages 0, 1 and 2 and leave pendingPage at 3. A failure steps it back, so the next
            // call asks for the same page again.
            if(!requesting) {
                this.setCurrentPage(pendingPage++);
                super.loadPage(holdCurrentPage);
            }
        }

        @Override
        protected void loadData(final PageItem page) {
            if (DebugLog.debug) {
                DebugLog.infoTag("AbsPageDelegate","page:"+page);
            }
            // Stays true until one of the three callbacks below clears it; until then loadPage
            // ignores every call.
            requesting = true;
            HomeFeedProtocol feed = new HomeFeedProtocol(getActivity());
            feed.loadFeedPage(page.getPage(), new HttpProtocol.RawStringCallback() {
                @Override
                public void onSuccess(final String jsonString) {
                    // Cleared before the activity check, so later loads are not blocked even when
                    // the result is thrown away.
                    requesting = false;
                    if (isActivityGone()) return;
                    getStatusView().setButtonText("");
                    // The cache file is overwritten only when the response parses to a non-empty
                    // list, so an empty or unreadable response keeps the last good cache.
                    rx.Observable.just(jsonString)
                            .subscribeOn(Schedulers.io())
                            .map(new Func1<Object, Object>() {
                                   @Override
                                   public Object call(Object json) {
                                       List<OpusInfo> list = OpusInfoParser.parseOpusList(jsonString);
                                       if(list!=null && list.size()>0) {
                                           FileUtils2.writeText(jsonString, HomeFeedProtocol.cachePath);
                                       }
                                       return list;
                                   }
                               })
                            .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<Object>() {
                                @Override
                                public void call(Object json) {
                                    handleOpusList((List<OpusInfo>)json);
                                }

                                private void handleOpusList(List<OpusInfo> opusInfoList) {
                                    if (opusInfoList != null && opusInfoList.size()>0) {
                                        // On a refresh the adapter is emptied first, so
                                        // appendOpusList sees an empty adapter and replaces the
                                        // data instead of merging it.
                                        if(refreshPending && opusAdapter!=null) {
                                            opusAdapter.clear();
                                        }
                                        appendOpusList(opusInfoList);
                                        // Reset only after appending, so appendOpusList still sees
                                        // a flag left over from an earlier cache load.
                                        fromCache = false;
                                        onLoadingSuccess(opusInfoList.size(), isFromCache(), getLastUpdateTime());
                                    } else {
                                        // A null or empty result is still reported as a success
                                        // with 0 items, so the base class ends its loading state.
                                        onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                                    }
                                    refreshPending = false;
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    handleError(error);
                                }

                                private void handleError(Throwable error) {
                                    // requesting needs no reset here because onSuccess already
                                    // cleared it before the parse started.
                                    refreshPending = false;
                                }
                            });
                }

                @Override
                public void onNetworkError() {
                    refreshPending = false;
                    requesting = false;
                    getStatusView().setButtonText("");
                    handleNoNetwork();
                    // Steps back the increment made in loadPage; Math.max keeps the counter at 0
                    // or higher. Example: a failed request for page 2 leaves pendingPage at 2
                    // instead of 3.
                    pendingPage = Math.max(0, pendingPage-1);
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    refreshPending = false;
                    requesting = false;
                    getStatusView().setButtonText("");
                    showLoadError(errorCode, errorMessage, isFromCache(), page);
                    pendingPage = Math.max(0, pendingPage-1);
                }
            });
        }

        public void appendOpusList(List<OpusInfo> list){
            // Three cases. An empty adapter, or a cached list of more than 3 items, replaces the
            // data and puts the header into the adapter. During a refresh the list returned by
            // removeDuplicateExcluding for the current data and the new list is put in front.
            // Otherwise that returned list is added at the end.
            if(opusAdapter.isEmpty() || (fromCache && list.size()>3)) {
                removeHeaderView();
                opusAdapter.setData(list);
                preloader.trackVisibleItems();
            } else {
                if (refreshPending) {
                    removeHeaderView();
                    List<OpusInfo> newItems = AndroidUtils.removeDuplicateExcluding(opusAdapter.getDataList(), list);
                    if(newItems.size()==0) {
                    }
                    opusAdapter.prependItems(newItems);
                    preloader.trackVisibleItems();
                } else {
                    opusAdapter.addData(AndroidUtils.removeDuplicateExcluding(opusAdapter.getDataList(), list));
                }
            }

            // A layout pass is requested 100 ms after the data change; the runnable checks
            // recyclerView again because it runs later.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(recyclerView !=null) {
                        recyclerView.requestLayout();
                    }
                }
            }, 100);
        }

        private void handleNoNetwork() {
            // Nothing is shown when the activity is gone; this matters because the callbacks
            // arrive asynchronously.
            if (isActivityGone()) {
                return;
            }
            MainRecFragment.this.showErrorState();
            onNoNetwork();
        }

        private void showLoadError(Integer errorCode, String errorMessage, boolean hasCache, PageDelegate.PageItem page) {
            if (isActivityGone()) {
                return;
            }
            // The server's message is shown only when it has both an error code and non-empty
            // text; otherwise the fixed string resource fv is used.
            if (errorCode != null && !TextUtils.isEmpty(errorMessage)) {
                getStatusView().setErrorText(errorMessage);
            } else {
                getStatusView().setErrorText(getActivity().getString(com.zaltatro.collegeshortvideo.R.string.fv));
            }
            MainRecFragment.this.showErrorState();
            // hasCache goes to the base class, so it can decide between the error view and keeping
            // what is already shown.
            onLoadError(hasCache, errorCode, errorMessage);
        }
    }

    /**
     * 显示空状态
     */
    private void showEmptyState() {
        // Header first, so it sits at index 0 above the empty view. Both click listeners are
        // cleared, so tapping the empty view does nothing.
        addHeaderView();
        pageDelegate.getStatusView().setEmptyText(getActivity().getString(com.zaltatro.collegeshortvideo.R.string.cb));
        pageDelegate.getStatusView().setEmptyIconRes(com.zaltatro.collegeshortvideo.R.drawable.a_8);
        pageDelegate.getStatusView().setButtonText("");
        pageDelegate.getStatusView().setButtonClickListener((View.OnClickListener)null);
        pageDelegate.getStatusView().setPlaceholderClickListener((View.OnClickListener)null);
    }

    /**
     * 显示网络错误状态
     */
    private void showErrorState() {
        // Unlike the empty state, a tap on the placeholder here retries the load.
        addHeaderView();
        pageDelegate.getStatusView().setButtonText("");
        pageDelegate.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener can fire after the fragment has lost its activity, so a missing
                // activity ends the tap.
                if (mActivity == null) {
                    return;
                }
                // When the device is offline, a toast is shown instead of sending a refresh that
                // would fail at once.
                if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                    ToastUtils.makeText(mActivity, mActivity.getResources().getString(com.zaltatro.collegeshortvideo.R.string.vw));
                    return;
                }
                pageDelegate.refresh(true);
            }
        });
        pageDelegate.getStatusView().setButtonClickListener((View.OnClickListener) null);
    }

}
