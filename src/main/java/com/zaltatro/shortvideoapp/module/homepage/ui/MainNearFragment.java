/*
 * Shows a two-span grid of nearby short videos and lets the user pick a province or city. When the
 * page becomes visible and no location has been resolved yet, requestLocation asks LocationHelper
 * for a fix. A usable fix sets loaded and refreshes NearListController, whose loadData sends
 * LocationHelper's province and city codes and coordinates through NearbyVideoProtocol and passes
 * the parsed OpusInfo list to showOpusList. Two flags steer that step: pendingRefresh decides
 * whether a reply replaces the adapter data or is appended without duplicates, and needRefresh
 * makes the next shown page scroll back to the top. Picker choices are saved to SameCityStore,
 * posted on EventBus and dispatched to the facade, then the list is refreshed.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.module.homepage.adapter.OpusAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.NearbyVideoProtocol;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomepageFlags;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.guard.StatusViewHolder;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;
import com.zaltatro.fanxing.core.location.picker.LocationPicker;
import com.zaltatro.fanxing.core.location.picker.LocationSelectListener;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.modul.category.event.LocationChangedEvent;
import com.zaltatro.fanxing.shortvideo.adapter.OpusGridAdapter;
import com.zaltatro.fanxing.shortvideo.decoration.GridTopSpacingDecoration;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.SameCityStore;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MainNearFragment extends BaseFragment implements View.OnClickListener, OpusGridAdapter.OpusClickListener {
    private String tag = "MainNearFragment";
    private StatusViewHolder statusView;
    private NearListController listController;
    private RecyclerView recyclerView;
    private FixGridLayoutManager layoutManager;
    private OpusGridAdapter adapter;
    private LocationHelper locationManager;
    /**
     * Set by the facade refresh event and by every picker choice. The next showOpusList scrolls to
     * the top and clears it, so each refresh scrolls only once.
     */
    private boolean needRefresh = false;
    /**
     * True only after onLocationResolved. While it is false, becoming visible in onResume or
     * setUserVisibleHint starts another location request. Result codes 12 or 13 set it back to
     * false.
     */
    private boolean loaded = false;
    private Context appContext;// 获取applicationContext

    private Handler mainHandler;
    private View emptyView;
    //定位业务器
    private LocationPicker locationHelper;
    /**
     * 1 when only a province was picked and 0 when a city was picked; otherwise it holds whatever
     * SameCityStore returned in restoreLocation.
     */
    private int locationType;
    /**
     * The names are handed to LocationPicker.show so the picker opens on the current choice. The
     * codes are stored, but the list request reads its codes from LocationHelper instead.
     */
    private String provinceName, cityName;
    private String provinceCode, cityCode;
    private TextView locateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        // Built once per fragment instance in onCreate, before any view exists, so initViews
        // attaches the same adapter and its data whenever the view is rebuilt.
        adapter = new OpusAdapter(this);
        adapter.setOnItemClickListener(this);
        appContext = getActivity().getApplicationContext();
        // The event handler is registered only when the host activity is a FacadeHost with a
        // non-null facade. Otherwise eventFacade stays null and onCitySelected skips its 505
        // dispatches.
        if (getContext() instanceof FacadeHost) {
            this.eventFacade = ((FacadeHost) getContext()).getFacade();
            if (this.eventFacade != null) {
                this.eventFacade.addPresenter(new NearEventHandler(this.eventFacade));
            }
        }
    }

    private Facade eventFacade;

    public interface NearEventListener extends Presenter {

    }

    /**
     * An inner class rather than a static one, so it can reach the fragment's list fields when the
     * facade delivers an event.
     */
    public class NearEventHandler extends FacadePresenter implements NearEventListener {

        public NearEventHandler(Facade facade) {
            super(facade);
        }

        @Override
        public void dispatchEvent(int eventCode, Bundle bundle) {
            switch (eventCode) {
                case 502:
                    // The bundle names the fragment class that an event 502 is meant for, and
                    // events for any other class are ignored. Acting on one needs initViews to
                    // have run, because recyclerView and listController are used directly.
                    // pendingRefresh is set so the reply replaces the list instead of being
                    // appended.
                    String fragClass = bundle.getString("extra_key_string");
                    if (MainNearFragment.class.getName().equals(fragClass)) {
                        needRefresh = true;
                        recyclerView.scrollToPosition(0);
                        listController.pendingRefresh = true;
                        listController.refresh(true);
                    }
                    break;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.db, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because it creates listController and statusView, which the
        // location callbacks and the picker listener use.
        initViews(view);
        restoreLocation();
    }

    private LocationSelectListener locationListener = new LocationSelectListener() {

        @Override
        public void onDismiss() {

        }

        @Override
        public void onCitySelected(ProvinceInfo provinceInfo, CityInfo cityInfo) {
            // The province is always taken from the pick. A null cityInfo means the user stopped
            // at the province level.
            provinceName = provinceInfo.areaName;
            provinceCode = provinceInfo.areaId;
            if (cityInfo == null) {
                //已选择到省或省、市
                //选择了省
                cityName = null;
                cityCode = null;
                locationType = 1;
                // Saved and broadcast with type 1 and null city fields, which is what
                // restoreLocation reads back later.
                SameCityStore.save(getActivity(), 1, provinceInfo.areaId, provinceInfo.areaName, null,
                        null);
                EventBus.getDefault().post(new LocationChangedEvent(
                        1, provinceInfo.areaId, provinceInfo.areaName, null, null));
                if (eventFacade != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_key_string", provinceInfo.areaName);
                    eventFacade.dispatchEvent(505, bundle);
                }
            } else {
                //已选择市
                cityName = cityInfo.cityName;
                cityCode = cityInfo.gaodeCode;
                // The facade is told only when LocationHelper knows a city, the picked city name
                // is non-empty and a facade exists. The label is the picked city when it differs
                // from the located one, otherwise the string resource f7. For example, picking the
                // located city sends f7, and picking another city sends that city's name.
                // locationManager must already have been set by requestLocation or loadData.
                if (!TextUtils.isEmpty(locationManager.getCityName())
                        && !TextUtils.isEmpty(cityName)
                        && eventFacade != null) {
                    Bundle bundle = new Bundle();
                    if (!locationManager.getCityName().equals(cityName)) {
                        bundle.putString("extra_key_string", cityName);
                    } else {
                        bundle.putString("extra_key_string", mActivity.getResources().getString(R.string.f7));
                    }
                    eventFacade.dispatchEvent(505, bundle);
                }
                //选择了市
                locationType = 0;
                SameCityStore.save(getActivity(), 0, provinceInfo.areaId, provinceInfo.areaName,
                        cityInfo.gaodeCode, cityInfo.cityName);
                EventBus.getDefault().post(new LocationChangedEvent(
                        0, provinceInfo.areaId, provinceInfo.areaName, cityInfo.gaodeCode,
                        cityInfo.cityName));
            }
            // Both branches end here, so any pick scrolls the next shown page to the top and
            // refreshes the list.
            needRefresh = true;
            listController.refresh(true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible page without a resolved location starts a request. A hidden page waits
        // until setUserVisibleHint reports it visible.
        if (getUserVisibleHint()) {
            if (!loaded) {
                requestLocation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //恢复定位信息
    private void restoreLocation() {
        // Reads back the last pick that onCitySelected saved through SameCityStore, using the
        // application context taken in onCreate.
        locationType = SameCityStore.getType(appContext);
        provinceName = SameCityStore.getAreaName(appContext);
        provinceCode = SameCityStore.getAreaId(appContext);
        cityName = SameCityStore.getCityName(appContext);
        cityCode = SameCityStore.getCityCode(appContext);
    }

    private void initViews(View mInflaterView) {
        View rootLayout = mInflaterView.findViewById(R.id.u5);
        // Only inside MainFrameActivity: status-bar padding is applied first, then dimen eb is
        // added to the existing bottom padding while left, top and right stay as they are.
        if (getActivity() instanceof MainFrameActivity) {
            StatusBarUtils.applyStatusBarPadding(getActivity(), rootLayout);
            rootLayout.setPadding(rootLayout.getPaddingLeft(), rootLayout.getPaddingTop(), rootLayout.getPaddingRight(),
                    rootLayout.getPaddingBottom() + getResources().getDimensionPixelSize(R.dimen.eb));
        }
        // One view id serves as both the normal view and the pull-to-refresh view. onViewEvent
        // binds the controller to the root layout before getStatusView is read.
        listController = new NearListController(getActivity());
        listController.setNormalViewId(R.id.y3);
        listController.setPullRefreshViewId(R.id.y3);
        listController.onViewEvent(mInflaterView.findViewById(R.id.u5));
        statusView = listController.getStatusView();
        // No spinner shows until requestLocation calls showLoading.
        statusView.stopLoading();
        //初始化定位信息
        locateView = (TextView) mInflaterView.findViewById(R.id.u6);
        locateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built on the first tap and reused afterwards. show receives the
                // current province and city names so it opens on that choice.
                if (locationHelper == null) {
                    locationHelper = new LocationPicker(mActivity, locationListener, 1);
                }
                locationHelper.show(provinceName, cityName);
            }
        });
        emptyView = mInflaterView.findViewById(R.id.a96);
        layoutManager = new FixGridLayoutManager(mActivity, 2, 1, false);
        layoutManager.setDebugName("CategorySubDelegate##RecyclerView");
        recyclerView = (RecyclerView) mInflaterView.findViewById(R.id.ac);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        // Spacing of one dp, converted to pixels for this screen.
        recyclerView.addItemDecoration(new GridTopSpacingDecoration(AndroidUtils.getOneDpInPx(mActivity)));
    }

    private RecyclerView.OnScrollListener scrollListener = new SVImageScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // canScrollVertically with direction 1 is false at the bottom edge, so when scrolling
            // stops there the controller is asked to load more.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && listController != null
                    && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                listController.setLoadingMore(true);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisibleToUser 这里可判断fragment是否可见
        if (isVisibleToUser && !loaded) {
            requestLocation();
        }
        //埋点
        if (isVisibleToUser) {
            BiController.getInstance().track(TrackEvent.event13452b);
        }
    }

    @Override
    protected boolean recordBySetUserVisibleHint() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "附近";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            // Passing null removes every pending callback and message, so nothing queued on this
            // handler runs after destruction.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The paging delegate for the grid: loadData fetches a page, and showOpusList uses
     * pendingRefresh to decide whether to replace the list or append to it.
     */
    private class NearListController extends AbsPageDelegate {
        /**
         * True while the next shown result should replace the adapter data. reloadFirstPage and
         * the facade event set it; showOpusList, handleNoNetwork and handleLoadError clear it.
         */
        protected boolean pendingRefresh = false;

        public NearListController(Activity activity) {
            super(activity, 0);
        }


        @Override
        public boolean isDataEmpty() {
            // A missing adapter counts as empty.
            return adapter == null || adapter.getDataList().isEmpty();
        }

        @Override
        protected void showEmptyState() {
            // The empty state takes the recommend texts and icon, and paging is reset before the
            // base class shows the state.
            showRecommendEmpty();
            resetPaging();
            super.showEmptyState();
        }

        @Override
        protected void showLoading() {
            // A visible emptyView is hidden so that only the loading state shows.
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            super.showLoading();
        }

        @Override
        protected void reloadFirstPage() {
            // Set even when canLoad() refuses, so a later successful load still replaces the
            // list.
            pendingRefresh = true;
            if (canLoad()) {
                resetPaging();
                beginFirstPageLoad();
                loadPage(true);
            }
        }

        @Override
        public void onLoadMore() {
            // With no connection no request is made: loading is finished and a toast is shown
            // instead.
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                finishLoading();
                ToastUtils.makeTextForResource(MainNearFragment.this.getContext(), R.string.abt, 0);
            } else {
                super.onLoadMore();
            }
        }

        @Override
        protected void loadData(PageItem page) {
            // A new protocol object is made for each page. The codes and coordinates come from the
            // LocationHelper singleton, which is also stored in the fragment's locationManager. If
            // either code is empty, no request is sent and handleLocateResult(-1) shows the
            // location-empty state.
            NearbyVideoProtocol nearProtocol = new NearbyVideoProtocol(getActivity());
            locationManager = LocationHelper.getInstance();
            String cityCode = locationManager.getCityCode();
            String provinceCode = locationManager.getProvinceCode();
            double lon = locationManager.getLongitude();
            double lat = locationManager.getLatitude();
            if (TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(provinceCode)) {
                handleLocateResult(-1);
            } else {
                nearProtocol.setLocation(provinceCode, cityCode, lon, lat);
                nearProtocol.request2(page.isRefresh(),page.getPage(), page.getPageSize(), new HttpProtocol.JsonArrayCallback() {
                    @Override
                    public void onArray(JSONArray json) {
                        // A reply that arrives after the activity is gone is dropped.
                        if (isActivityGone()) {
                            return;
                        }
                        List<OpusInfo> results = OpusInfoParser.parseOpusArrayNullable(json);
                        // A null or empty page on an empty grid shows the empty state; otherwise
                        // the page is shown and its full size is reported. Example: with 20 items
                        // shown and no pendingRefresh, a 10-item page adds only the items not
                        // already present but still reports 10.
                        if (adapter.isEmpty() && (results == null || results.size() == 0)) {
                            showEmptyState();
                        } else {
                            showOpusList(results);
                            onLoadingSuccess(results.size(), isFromCache(), getLastUpdateTime());
                        }
                    }

                    @Override
                    public void onEmpty() {
                        // A refresh clears the list first. With items still shown, an empty reply
                        // counts as a successful load of zero items.
                        if (pendingRefresh) {
                            showOpusList(new ArrayList<OpusInfo>());
                        }
                        // A refresh has just cleared the list, so a refresh answered by an empty
                        // reply always ends in the empty state. Only an empty load-more reply
                        // reports zero items.
                        if (adapter.isEmpty()) {
                            showEmptyState();
                        } else {
                            finishLoading();
                            onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        handleNoNetwork();
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        handleLoadError(errorCode, errorMessage, isFromCache(), page);
                    }
                });
            }
        }

        public void showOpusList(List<OpusInfo> results) {
            // The scroll to the top happens once for each needRefresh, before the data changes.
            if (needRefresh) {
                needRefresh = false;
                recyclerView.scrollToPosition(0);
            }
            // Replacing the data clears pendingRefresh. Appending first drops results already in
            // the adapter through removeDuplicateExcluding. In both cases the locate label is
            // hidden once a list is shown.
            if (pendingRefresh) {
                pendingRefresh = false;
                adapter.setData(results);
            } else {
                List<OpusInfo> toAdd = AndroidUtils.removeDuplicateExcluding(adapter.getDataList(), results);
                adapter.addData(toAdd);
            }
            locateView.setVisibility(View.GONE);
        }

        private void handleNoNetwork() {
            if (!isActivityGone()) {
                // With pendingRefresh cleared, a later page is appended unless reloadFirstPage
                // sets the flag again.
                pendingRefresh = false;
                showRefreshEmpty();
                onNoNetwork();
            }
        }

        private void handleLoadError(Integer errorCode, String errorMessage, boolean isFromCache, PageItem page) {
            if (!isActivityGone()) {
                pendingRefresh = false;
                // Only error code 1100037 with a non-empty message shows the server's text. Any
                // other failure, including a null code, shows the string resource fv.
                if (errorCode != null && errorCode == 1100037 && !TextUtils.isEmpty(errorMessage)) {
                    getStatusView().setErrorText(errorMessage);
                } else {
                    getStatusView().setErrorText(getActivity().getString(R.string.fv));
                }
                // Tapping the placeholder retries with a refresh when online; otherwise it only
                // shows a toast.
                statusView.setPlaceholderClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.isNetworkConnected(activity.getApplicationContext())) {
                            ToastUtils.makeText(activity, activity.getResources().getString(R.string.vw));
                        } else {
                            listController.refresh(true);
                        }
                    }
                });
                showRefreshEmpty();
                onLoadError(isFromCache, errorCode, errorMessage);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFollowItemClick(OpusInfo entity, int position) {
        // Taps that ClickDelayHelper refuses are ignored.
        if (!ClickDelayHelper.allowClick()) {
            return;
        }
        if (entity == null || adapter == null) {
            return;
        }
        BiController.getInstance().dispatch(TrackEvent.event13455);
        // The player receives the whole current list and the tapped item's index, which is -1 if
        // the item is no longer in the list. It also gets LocationHelper's codes and coordinates,
        // source value 107 and the controller's current page.
        ArrayList<OpusInfo> list = adapter.getDataList();
        locationManager = LocationHelper.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("key.province.code", locationManager.getProvinceCode());
        bundle.putString("key.city.code", locationManager.getCityCode());
        bundle.putDouble("key.lon", locationManager.getLongitude());
        bundle.putDouble("key.lat", locationManager.getLatitude());
        bundle.putInt("key.from", 107);
        bundle.putInt("key.position", list.indexOf(entity));
        bundle.putInt("key.page.index", listController.getCurrentPage());
        bundle.putString("key.player.activity.fo", "首页/附近");
        AppNavigator.openPlayer(mActivity, bundle, list);
    }

    @Override
    public void onItemClick(OpusInfo entity) {
        AppNavigator.openMineHome(getActivity(), entity.getUser_id(),
                "首页/附近");
    }

    @Override
    public void onDeleteClick(OpusInfo entity) {
        // Opens the topic of the tapped entity by its topic id.
        AppNavigator.openTopicById(getActivity(), entity.getTopic_id());
    }

    @Override
    public void onItemClick(View v, int position) {
    }

    /**
     * A recommend-style empty state: text, icon and a button label are set, but the button gets no
     * listener. Tapping the placeholder refreshes when online.
     */
    private void showRecommendEmpty() {
        statusView.setEmptyText(getActivity().getString(R.string.acm));
        statusView.setEmptyIconRes(R.drawable.a_8);
        statusView.setButtonText("查看推荐");
        statusView.setButtonClickListener(null);
        statusView.setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                    ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                } else {
                    listController.refresh(true);
                }
            }
        });
    }

    /**
     * An error-style state with no button label. Tapping the placeholder refreshes when online;
     * otherwise it shows a toast.
     */
    private void showRefreshEmpty() {
        statusView.setButtonText("");
        statusView.setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                    ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                } else {
                    listController.refresh(true);
                }
            }
        });
        statusView.setButtonClickListener(null);
    }

    /**
     * Used whenever no location can be used: the locate label is hidden, the button calls
     * openAppSettings and placeholder taps are switched off.
     */
    private void showLocationEmpty() {
        locateView.setVisibility(View.GONE);
        statusView.setEmptyText(getActivity().getString(R.string.acf));
        statusView.setEmptyIconRes(R.drawable.a9n);
        statusView.setButtonText(getActivity().getString(R.string.acg));
        statusView.showEmptyState();
        statusView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openAppSettings(getActivity());
            }
        });
        statusView.setPlaceholderClickListener(null);
    }

    /**
     * Shows loading, then registers a one-shot listener before startLocation so that a result
     * delivered during that call still reaches it. Each callback removes the listener first and
     * returns early if isHostInvalid reports true.
     */
    private void requestLocation() {
        if (statusView != null) {
            statusView.showLoading();
        }
        if (locationManager == null) {
            locationManager = LocationHelper.getInstance();
        }
        locationManager.addListener(new LocationTask.LocationListener() {
            @Override
            public void onLocation(LocationTask.LocationInfo location, int resultCode) {
                locationManager.removeListener(this);
                if (isHostInvalid()) {
                    return;
                }
                // A fix is usable when a last location exists and either the province code and
                // name or the city code and name are both non-empty. For example, a province pair
                // with empty city fields still resolves. Anything else is handled as error -1.
                if (locationManager.getLastLocation() == null) {
                    onError(-1);
                } else {
                    String pName = locationManager.getProvinceName();
                    String provinceCode = locationManager.getProvinceCode();
                    String cityCode = locationManager.getCityCode();
                    String cityName = locationManager.getCityName();
                    if ((!TextUtils.isEmpty(provinceCode) && !TextUtils.isEmpty(pName))
                            || (!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(cityName))) {
                        onLocationResolved();
                    } else {
                        onError(-1);
                    }
                }
            }

            @Override
            public void onError(int resultCode) {
                locationManager.removeListener(this);
                if (isHostInvalid()) {
                    return;
                }
                handleLocateResult(resultCode);
            }
        });
        locationManager.startLocation(getActivity());
    }

    private void handleLocateResult(int resultCode) {
        // Codes 12 and 13 clear loaded, so the next resume or visibility change asks for a
        // location again, and they set HomepageFlags.sharedFlag to true. Every code, including -1,
        // ends in the location-empty state.
        if (resultCode == 12 || resultCode == 13) {
            loaded = false;
            if (!HomepageFlags.sharedFlag) {
                HomepageFlags.sharedFlag = true;
                showLocationEmpty();
            } else {
                showLocationEmpty();
            }
        } else {
            showLocationEmpty();
        }
    }

    private void onLocationResolved() {
        // Setting loaded first stops onResume and setUserVisibleHint from requesting a location
        // again.
        loaded = true;
        listController.refresh(true);
    }
}
