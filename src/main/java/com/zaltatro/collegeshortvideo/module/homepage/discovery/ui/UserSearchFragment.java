/*
 * Finds other users that match a set of filters and shows them in a two-column grid. When the page
 * first becomes visible it asks for the device location, then the inner ResultPager pages through
 * UserSearchRequest results using the fragment's city, school, gender, label and grade fields as
 * they stand when each page is requested. Filter changes arrive as FilterCondition events, which
 * rewrite those fields, clear the adapter and reload from the first page. No reload from events or
 * login happens until a location has been received. The shared status view switches between
 * loading, location-error, empty and network-error states.
 */
package com.zaltatro.collegeshortvideo.module.homepage.discovery.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener;
import com.zaltatro.collegeshortvideo.module.homepage.discovery.adapter.MatcherAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.discovery.filter.FilterCondition;
import com.zaltatro.collegeshortvideo.module.homepage.discovery.protocol.UserSearchRequest;
import com.zaltatro.collegeshortvideo.module.homepage.discovery.entity.UserMatcherEntity;
import com.zaltatro.collegeshortvideo.module.homepage.ui.DiscoveryFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomepageFlags;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.guard.StatusViewHolder;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关系匹配
 */
public class UserSearchFragment extends BaseFragment implements View.OnClickListener
{
    private static final String TAG = UserSearchFragment.class.getSimpleName();

    private View filterBar;
    private TextView genderText, regionText, gradeText, labelText;
    private RecyclerView recyclerView;
    private MatcherAdapter adapter;
    private ResultPager pager;

    /**
     * Taken from the pager in initViews, so it is null until the view exists; loadLocation checks
     * for that, but the show* methods assume it is set.
     */
    private StatusViewHolder emptyView;

    /**
     * viewsReady becomes true only at the end of initViews. loadStarted makes loadIfReady start
     * the location request at most once; later retries come from onResume.
     */
    private boolean viewsReady = false, loadStarted = false;

    private SearchFilterDialog.Grade grade = SearchFilterDialog.Grade.NO_LIMITED;

    /**
     * 2 means no gender filter: updateFilterBar hides the gender chip and the client-side filter
     * in loadData only applies when the value is below 2.
     */
    private int gender = 2;

    /**
     * Stays null until a location or a filter event sets it. An empty string means no city
     * restriction, and onLocationReceived only fills it while it is still null.
     */
    private String city;
    private String school;
    /**
     * City of the last received location, kept apart from city so that a CITY range event can
     * switch back to it.
     */
    private String currentCity;

    private UserLabelEntity label;


    @Override
    protected String getPageName()
    {
        return "找朋友";
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pager = new ResultPager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.bz, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        applyBottomPadding(view);
    }

    /**
     * The fragment counts as visible only when its parent fragment is visible too, so a visible
     * child inside a hidden parent does not start loading or log the event.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        boolean visible = isVisibleToUser && getParentFragment() != null && getParentFragment().getUserVisibleHint();
        super.setUserVisibleHint(visible);
        if (visible)

        {
            loadIfReady();
            BiController.getInstance().dispatch(TrackEvent.event14233);
        }
    }

    private boolean locationReady = false;

    /**
     * Integer.MIN_VALUE until onLocationError records 12 or 13, so onResume retries the location
     * on every resume until a 12 is stored.
     */
    private int errorCode = Integer.MIN_VALUE;


    @Override
    public void onResume()
    {
        super.onResume();
        // Retries the location each time the page resumes while it is visible and still has no
        // location, except after error code 12.
        if (getUserVisibleHint() && !locationReady && errorCode != 12)
        {
            loadLocation();
        }
    }


    private LocationHelper locationHelper;

    /**
     * Shows loading, registers a one-shot listener on the shared LocationHelper and starts
     * locating. Each callback removes its own listener first, so a later location run cannot call
     * back into a stale fragment, and then returns early once the host is gone.
     */
    private void loadLocation()
    {
        if (emptyView != null)
        {
            emptyView.showLoading();
        }
        if (locationHelper == null)
        {
            locationHelper = LocationHelper.getInstance();
        }
        locationHelper.addListener(new LocationTask.LocationListener()
        {
            @Override
            public void onLocation(LocationTask.LocationInfo locationInfo, int errorCode)
            {
                locationHelper.removeListener(this);
                if (isHostInvalid())
                {
                    return;
                }
                // The fix is read from getLastLocation rather than from the callback argument. If
                // that is null, the result is handled as error -1, which ends in
                // showLocationError.
                if (locationHelper.getLastLocation() == null)
                {

                    onError(-1);
                } else
                {
                    onLocationReceived(locationHelper.getLastLocation());
                }
            }

            @Override
            public void onError(int errorCode)
            {
                locationHelper.removeListener(this);
                if (isHostInvalid())
                {
                    return;
                }
                onLocationError(errorCode);
            }
        });
        locationHelper.startLocation(getActivity());
    }


    private void onLocationReceived(LocationTask.LocationInfo locationInfo)
    {
        // locationReady must be set before refresh, because onEventMainThread and onLoginSuccess
        // only refresh once it is true.
        locationReady = true;
        currentCity = locationInfo.city;
        // Only a null city is replaced. If a COUNTRY event arrived before the location it set city
        // to "", and that choice is kept.
        if (city == null)
        {
            city = currentCity;
        }
        pager.refresh(true);
        adapter.setLocation(locationInfo.latitude, locationInfo.longitude);
    }

    private void onLocationError(int errorCode)
    {
        // Codes 12 and 13 are stored in errorCode, and the shared flag is set the first time one
        // of them occurs. Every error code shows the same location-error state.
        if (errorCode == 12 || errorCode == 13)
        {
            this.errorCode = errorCode;
            locationReady = false;
            if (!HomepageFlags.sharedFlag)
            {
                HomepageFlags.sharedFlag = true;
                showLocationError();
            } else
            {
                showLocationError();
            }
        } else
        {
            showLocationError();
        }
    }


    private void initViews(View root)
    {
        // The pager has to be attached to the root view before getStatusView can return the status
        // view used below.
        pager.setPullRefreshViewId(R.id.y3);
        pager.setNormalViewId(R.id.y3);
        pager.onViewEvent(root.findViewById(R.id.ob));

        emptyView = pager.getStatusView();
        emptyView.stopLoading();

        recyclerView = (RecyclerView) root.findViewById(R.id.ac);
        final GridLayoutManager manager = new FixGridLayoutManager(getActivity(), 2);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Items of view type 2 take one of the two columns; any other type spans the full
                // row.
                if (adapter.getItemViewType(position) != 2)
                {
                    return manager.getSpanCount();
                } else
                {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {

            final int spacing = AndroidUtils.dpToPxSystem(10.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                // Every item gets spacing on the left and top, but right spacing only at odd
                // positions. With 10dp, position 0 gets right 0 and position 1 gets right 10dp.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                outRect.set(spacing, spacing, (position % 2 * spacing), 0);
            }
        });
        // The adapter is created here, so it is null before onViewCreated. This is why
        // onEventMainThread, appendResults and isDataEmpty check it for null.
        recyclerView.setAdapter(adapter = new MatcherAdapter(this));
        recyclerView.addOnScrollListener(new SVImageScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops and the list can no longer scroll down, the next page is
                // requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pager != null && !ViewCompat.canScrollVertically(recyclerView, 1))
                {
                    pager.setLoadingMore(true);
                }
            }
        });

        adapter.setOnItemClickListener(new MatcherAdapter.SchoolClickListener()
        {

            @Override
            public void onSchoolClick(View v)
            {
                // The view's tag is expected to hold the school name; an empty tag is ignored.
                String school = (String) v.getTag();
                if (!TextUtils.isEmpty(school))
                {
                    SearchFilterDialog.getInstance(getActivity()).selectSchool(school);
                }
            }

            @Override
            public void onItemClick(View itemView, int position)
            {
                BiController.getInstance().dispatch(TrackEvent.event14234);
                UserMatcherEntity data = (UserMatcherEntity) adapter.getItem(position);
                // Only entries with a positive userid open a profile, so clicks on items without
                // one do nothing.
                if (data != null && data.userid > 0)
                {
                    AppNavigator.openMineHome(getActivity(), data.userid, "");
                }
            }
        });


        filterBar = ViewUtils.findView(root, R.id.o7);
        genderText = (TextView) ViewUtils.findView(root, R.id.o8);
        regionText = (TextView) ViewUtils.findView(root, R.id.o9);
        gradeText = (TextView) ViewUtils.findView(root, R.id.o_);
        labelText = (TextView) ViewUtils.findView(root, R.id.oa);

        genderText.setOnClickListener(this);
        regionText.setOnClickListener(this);
        gradeText.setOnClickListener(this);
        labelText.setOnClickListener(this);
        viewsReady = true;
    }

    /**
     * Starts the location request only once the views exist and only once per fragment. When the
     * location is already known, nothing is started here.
     */
    private void loadIfReady()
    {
        if (!loadStarted && viewsReady)
        {
            if (!locationReady)
            {
                loadStarted = true;
                loadLocation();
            }
        }
    }

    protected void applyBottomPadding(View rootView)
    {
        // Replaces all existing padding: left, top and right become zero and only the bottom keeps
        // the dimension.
        int bottomPadding = (int) FxApplication.appContext.getResources().getDimension(R.dimen.eb);
        rootView.setPadding(0, 0, 0, bottomPadding);
    }

    @Override
    public void onLoginSuccess()
    {
        // Skipped until a location is known, because search results depend on it.
        if (pager != null && locationReady)
            pager.refresh(true);
    }

    @Override
    public void onLogout()
    {
        SearchFilterDialog.getInstance(getActivity()).resetAll();
    }





    /**
     * The button opens the app settings, and the placeholder click is removed so tapping the empty
     * area does not retry.
     */
    private void showLocationError()
    {

        emptyView.setEmptyText("获取地理信息位置失败，请启动地理设置后重试");
        emptyView.setEmptyIconRes(R.drawable.a9n);
        emptyView.setButtonText(this.getActivity().getString(R.string.acg));
        emptyView.showEmptyState();
        emptyView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //授权地理位置
                AppNavigator.openAppSettings(UserSearchFragment.this.getActivity());
            }
        });
        emptyView.setPlaceholderClickListener(( View.OnClickListener) null);


    }

    private void showEmptyState()
    {
        emptyView.setEmptyText("没有相应的结果哦，换个条件再试试吧！");
        emptyView.setEmptyIconRes(R.drawable.a_8);
        emptyView.setButtonText("");

        // Tapping the placeholder retries from the first page only when a network is connected;
        // otherwise a toast is shown.
        emptyView.setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                    ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                } else {
                    pager.refresh(true);
                }
            }
        });
    }


    /**
     * Only the button text and the click listeners are changed here. The message and icon come
     * from the pager's own error handling through onNoNetwork or onLoadError.
     */
    private void showNetworkError()
    {
        emptyView.setButtonText("");
        emptyView.setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                    ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                } else {
                    pager.refresh(true);
                }
            }
        });
        emptyView.setButtonClickListener(( View.OnClickListener) null);
    }

    /**
     * Each active filter shows its chip and clears hide; the whole bar is hidden when none is
     * active. For example, with school empty, city set, empty grade value, gender 2 and no label,
     * every chip is gone, the bar is hidden and the parent's icon is cleared.
     */
    private void updateFilterBar()
    {
        boolean hide = true;
        if (!TextUtils.isEmpty(school))
        {
            regionText.setText(school);
            regionText.setVisibility(View.VISIBLE);
            hide = false;
        } else
        {
            // An empty city with no school means no region restriction, shown as a nationwide
            // chip. A non-empty city hides the region chip.
            if (TextUtils.isEmpty(city))
            {
                regionText.setText("全国");
                regionText.setVisibility(View.VISIBLE);
                hide = false;
            } else
            {
                regionText.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(grade.getValue()))
        {
            gradeText.setText(grade.getName());
            gradeText.setVisibility(View.VISIBLE);
            hide = false;
        } else
        {
            gradeText.setVisibility(View.GONE);
        }

        if (gender == 2)
        {
            genderText.setVisibility(View.GONE);
        } else
        {
            genderText.setText(gender == 0 ? "女生" : "男生");
            genderText.setVisibility(View.VISIBLE);
            hide = false;
        }

        if (label == null)
        {
            labelText.setVisibility(View.GONE);
        } else
        {
            labelText.setText(label.getName());
            labelText.setVisibility(View.VISIBLE);
            hide = false;
        }


        filterBar.setVisibility(hide ? View.GONE : View.VISIBLE);
        updateFilterIcon(!hide);
    }

    /**
     * Does something only when the parent is a DiscoveryFragment that returns a button. The button
     * is tinted while any filter is active and its tint is cleared otherwise.
     */
    private void updateFilterIcon(boolean fill)
    {
        if (getParentFragment() instanceof DiscoveryFragment)
        {
            ImageView btn = ((DiscoveryFragment) getParentFragment()).showRefreshDialog();
            if (btn != null)
            {
                if (fill)
                {
                    btn.setColorFilter(0xff0bd3e6);
                } else
                {
                    btn.clearColorFilter();
                }
            }
        }
    }

    public void onEventMainThread(FilterCondition event)
    {
        // Maps the range to city and school. CITY copies currentCity, which is still null before
        // any location arrives. A range matching none of the branches leaves city and school
        // unchanged.
        if (event.range == SearchFilterDialog.Range.COUNTRY)
        {
            city = "";
            school = "";
        } else if (event.range == SearchFilterDialog.Range.CITY)
        {
            city = currentCity;
            school = "";
        } else if (event.range == SearchFilterDialog.Range.SCHOOL)
        {
            city = "";
            school = UserSession.getCurrentUser() != null ? UserSession.getCurrentUser().getSchoolName() : "";
        } else if (event.range == SearchFilterDialog.Range.CUSTOM_SCHOOL)
        {
            city = "";
            school = SearchFilterDialog.getInstance(getActivity()).getCustomSchool();
        }
        grade = event.grade;
        gender = event.gender;
        label = event.label;
        // The list is cleared at once. Without a location the new values are only stored and are
        // used by the first refresh after the location arrives.
        if (adapter != null) adapter.clear();
        if (pager != null && locationReady)
            pager.refresh(true);
    }

    @Override
    public void onClick(View v)
    {

        // Each chip calls a reset method on the shared dialog. The fragment's own filter fields
        // change only when onEventMainThread runs.
        switch (v.getId())
        {
            case R.id.o8:

                SearchFilterDialog.getInstance(getActivity()).reset();
                break;
            case R.id.o9:

                SearchFilterDialog.getInstance(getActivity()).resetRange();
                break;
            case R.id.o_:

                SearchFilterDialog.getInstance(getActivity()).resetGrade();
                break;
            case R.id.oa:

                SearchFilterDialog.getInstance(getActivity()).resetLabel();
                break;
        }
    }

    private class ResultPager extends AbsPageDelegate
    {
        public ResultPager(Activity activity)
        {
            // The constant passed to the base delegate is used as given here.
            super(activity, 5);
        }

        private UserSearchRequest currentRequest;

        @Override
        public void refresh(boolean isFirstPage)
        {
            // A first-page load updates the filter bar and sets refreshing, so that appendResults
            // replaces the list instead of appending to it.
            if (isFirstPage)
            {
                updateFilterBar();
                setLoadingMore(true);
                refreshing = true;
            }
            super.refresh(isFirstPage);
        }

        @Override
        public void onLoadMore()
        {
            BiController.getInstance().dispatch(TrackEvent.event14235);
            super.onLoadMore();
        }


        @Override
        protected void reloadFirstPage()
        {
            BiController.getInstance().dispatch(TrackEvent.event14236);
            super.reloadFirstPage();
        }

        @Override
        protected void loadData(PageItem pageItem)
        {
            // Any request still in flight is cancelled, so a response for an older filter or page
            // cannot reach the adapter after a newer request starts.
            if (currentRequest != null)
            {
                currentRequest.cancel();
                currentRequest = null;
            }
            currentRequest = new UserSearchRequest(getActivity());
            int pageIdx = pageItem.getPage();
            // The filter fields are read when the request is sent. A null label is passed as a
            // one-element list that contains null.
            currentRequest.search(city, school, gender, Collections.singletonList(label), grade.getValue(), pageIdx,
                    new HttpProtocol.RawStringCallback()
                    {

                        @Override
                        public void onFinish()
                        {
                            // Clears refreshing when the request ends, so only the response to a
                            // first-page load replaces the adapter data.
                            refreshing = false;
                        }

                        @Override
                        public void onSuccess(String jsonString)
                        {
                            try
                            {
                                JSONObject ret = new JSONObject(jsonString);
                                int status = ret.optInt("status");
                                if (status == 1)
                                {
                                    JSONArray user_list = ret.optJSONArray("data");
                                    List<UserMatcherEntity> list = new ArrayList<>();
                                    if (user_list != null)
                                    {
                                        for (int i = 0; i < user_list.length(); i++)
                                        {
                                            UserMatcherEntity user = UserMatcherEntity.parse(user_list.getJSONObject(i));
                                            // The gender filter is also applied on the client.
                                            // With gender 0, a returned user with gender 1 is
                                            // skipped; with gender 2 every user is kept.
                                            if (UserSearchFragment.this.gender < 2 && user.gender != UserSearchFragment.this.gender)
                                            {
                                                continue;
                                            }
                                            list.add(user);
                                        }
                                    }
                                    appendResults(list);
                                    // The count reported to the pager is the number of users left
                                    // after the client-side gender filter, not the number the
                                    // server returned.
                                    onLoadingSuccess(list.size(), isFromCache(), getLastUpdateTime());
                                } else
                                {
                                    // Any status other than 1, like a parse exception below, goes
                                    // through onFail, which reports the error and shows the retry
                                    // state.
                                    onFail(0, "状态码为0");
                                }
                            } catch (Exception e)
                            {
                                onFail(0, "解析错误");
                            }
                        }

                        @Override
                        public void onNetworkError()
                        {
                            onNoNetwork();
                            showNetworkError();
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMessage)
                        {
                            onLoadError(isFromCache(), errorCode, errorMessage);
                            showNetworkError();
                        }
                    });
        }


        boolean refreshing = false;

        /**
         * While refreshing, the page replaces the adapter data. Otherwise an empty page adds the
         * placeholder, and a non-empty page is passed through removeDuplicateExcluding against the
         * current list before it is appended.
         */
        private void appendResults(List<UserMatcherEntity> list)
        {
            if (adapter == null) return;

            if (refreshing)
            {
                adapter.setData(list);
            } else
            {
                if (list.isEmpty())
                {
                    adapter.addPlaceholderIfAbsent();
                } else
                {
                    adapter.addData(AndroidUtils.removeDuplicateExcluding(adapter.getDataList(), list));
                }
            }
            // A non-empty page removes the placeholder and reopens paging, even when the page
            // before it was empty.
            if (!list.isEmpty())
            {
                adapter.removeItem(MatcherAdapter.placeholder);
                setHasNextPage(true);
                setLoadMoreEnabled(true);
            }
        }

        @Override
        protected boolean isDataEmpty()
        {
            return adapter == null || adapter.isEmpty();
        }

        @Override
        protected void setRefreshing(boolean refresh)
        {
            // Because && binds tighter than ||, this reads as (refresh with existing data) or
            // (placeholder present). In either case loading more is turned off and the placeholder
            // is ensured. It needs a non-null adapter, so it relies on initViews having run.
            if (refresh && !isDataEmpty() || adapter.getDataList().contains(MatcherAdapter.placeholder))
            {
                setLoadMoreEnabled(false);
                adapter.addPlaceholderIfAbsent();
            } else
            {
                setHasNextPage(true);
            }
        }

        @Override
        protected void showEmptyState()
        {
            // The fragment's empty message and retry click are set first, then paging is reset
            // before the base class shows the state.
            UserSearchFragment.this.showEmptyState();
            resetPaging();
            super.showEmptyState();
        }
    }

}
