/*
 * Shows the list through the inherited list fragment with a FocusListPresenter. When that list
 * turns out empty, it fetches a page from VideoPageProtocol and shows those users as suggestions
 * in a second RecyclerView with a header. hasData records that the suggestion list holds data:
 * onDataLoaded hides that list again, reportEmptyState skips refetching while the flag is set, and
 * onFollowStateChanged updates the suggestion entries instead of deferring to the base class.
 * FollowRecord events are stored, and onResume applies them by removing that user from the main
 * list.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.list;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.FansAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.FansFollowAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.FansFollowBaseAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.FollowRecord;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.VideoPageProtocol;
import com.zaltatro.collegeshortvideo.widget.HeaderFooterAdapter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowStateEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.colloge.CollegeVideoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SVMineFocusListFragment extends SVMineFasListFragment {

    /**
     * Bound lazily on the first showData call and null until suggestions have been shown once.
     */
    private RecyclerView recyclerView2;
    private HeaderFooterAdapter headerAdapter;
    /**
     * Set by the latest FollowRecord event and consumed in onResume. A value of -1 means nothing
     * is pending, and only state 0 causes a removal.
     */
    private long pendingUserId;
    private int pendingAction = -1;
    private ViewHolderAdapter<SVMineFansFollowListEntity.SVMineFansFollowEntity, BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity>> listAdapter;

    /**
     * True while the suggestion list holds at least one entry. showData sets it and onDataLoaded
     * clears it.
     */
    private boolean hasData = false;


    @Override
    public void showEmptyState(boolean active) {
        super.showEmptyState(active);
        if(isEnableEmptyDelegate()) {
            // After the base class sets up the empty state, the title is replaced and the button
            // hidden.
            getEmptyDelegate().setTitleRes(R.string.cc);
            getEmptyDelegate().setButtonVisible(false);
        }
    }

    @Override
    protected LikeMeContract.PresenterContract createPresenter() {
        // Using FocusListPresenter makes the list request use 1 as its second argument.
        return new FocusListPresenter(this, getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleDelegate().setTopBarBackground(R.color.si);
    }

    @Override
    protected int getEmptyType() {
        return 0;
    }

    @Override
    public ViewHolderAdapter<SVMineFansFollowListEntity.SVMineFansFollowEntity, BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity>> createAdapter() {
        // The inherited adapter is cast to FansAdapter to switch its header off. The reference is
        // kept so that removeUser can edit its data.
        listAdapter =  super.createAdapter();
        ((FansAdapter)listAdapter).setHeaderEnabled(false);
        return listAdapter;
    }

    /**
     * Only stores the record. A second event before onResume overwrites the first, so only the
     * last one is applied.
     */
    public void onEventMainThread(FollowRecord followRecord) {
        pendingUserId = followRecord.userId;
        pendingAction = followRecord.followState;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Other states are left pending and have no effect here.
        if(pendingAction == 0) {
            removeUser(pendingUserId);
            pendingAction = -1;
        }
    }

    private void removeUser(long userId) {
        if(listAdapter != null) {
            // Only the first matching entry is removed. The break matters because size was read
            // before the removal, and continuing would index past the shortened list.
            int size = listAdapter.getDataList().size();
            for (int i = 0; i < size; i++) {
                SVMineFansFollowListEntity.SVMineFansFollowEntity temp = listAdapter.getDataList().get(i);
                if(temp != null && temp.userid == userId) {
                    listAdapter.getDataList().remove(temp);
                    listAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // If that removal emptied the list, the empty path runs and loads suggestions.
            if(listAdapter.getDataList() != null && listAdapter.getDataList().size() <= 0) {
                reportEmptyState();
            }
        }
    }

    @Override
    protected void onDataLoaded() {
        // Regular data has arrived, so the suggestion list is hidden and hasData is cleared, which
        // lets a later empty state fetch suggestions again.
        if(recyclerView2 != null && hasData) {
            recyclerView2.setVisibility(View.GONE);
            hasData = false;
        }
    }

    @Override
    protected void reportEmptyState() {
        // Suggestions are already on screen, so only the loading indicator is stopped and no new
        // request is made.
        if(recyclerView2 != null && hasData) {
            if(isEnableLoadDelegate()) {
                getLoadingDelegate().setLoading(false);
            }
            return;
        }
        // 关注列表为空时加载推荐的用户
        VideoPageProtocol protocol = new VideoPageProtocol(getActivity());
        protocol.loadPage(1, new HttpProtocol.JsonArrayCallback() {
            @Override
            public void onArray(JSONArray array) {
                // A null or empty array falls back to the plain empty state.
                if(array != null && array.length() != 0) {
                    int size = array.length();
                    List<SVMineFansFollowListEntity.SVMineFansFollowEntity> dataList = new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>(size);
                    for (int i = 0; i < size; i++) {
                        SVMineFansFollowListEntity.SVMineFansFollowEntity temp = new SVMineFansFollowListEntity.SVMineFansFollowEntity();
                        JSONObject obj = null;
                        // An element that is not a JSON object leaves obj null and is skipped,
                        // while the rest are still used.
                        try {
                            obj = array.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(obj != null) {
                            // userid is read as a long here. Missing fields fall back to 0 or "".
                            temp.userid = obj.optLong("userid", 0);
                            temp.master_status = obj.optInt("master_status", 0);
                            temp.nickname = obj.optString("nickname", "");
                            temp.pic = obj.optString("pic", "");
                            temp.sign = obj.optString("sign", "");
                            temp.school = obj.optString("school", "");
                            dataList.add(temp);
                        }
                    }
                    // If every element was skipped, the plain empty state is shown.
                    if(dataList.size() > 0) {
                        if(isEnableLoadDelegate()) {
                            getLoadingDelegate().setLoading(false);
                        }
                        showData(dataList);
                    } else {
                        showEmpty();
                    }
                } else {
                    showEmpty();
                }
            }

            @Override
            public void onEmpty() {
                // An empty response, a failure and a network error all fall back to
                // showEmptyState(true).
                showEmpty();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                showEmpty();
            }

            @Override
            public void onNetworkError() {
                showEmpty();
            }
        });
    }

    private void showEmpty() {
        showEmptyState(true);
    }

    public void showData(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
        // The tracking event is sent on every call, not only on the first.
        BiController.getInstance().dispatch(TrackEvent.event13588);
        // The first call needs getView() to be non-null. It builds the view, the layout manager,
        // the header and a FansFollowAdapter wrapped in a HeaderFooterAdapter, and later calls
        // only replace the data.
        if(recyclerView2 == null) {
            recyclerView2 = (RecyclerView) getView().findViewById(R.id.a8y);
            recyclerView2.setLayoutManager(new LinearPagerLayoutManager(recyclerView2.getContext(), LinearLayoutManager.VERTICAL, false));
            final View headerView = LayoutInflater.from(recyclerView2.getContext()).inflate(R.layout.hf, recyclerView2, false);
            TextView  textView = (TextView) headerView.findViewById(R.id.qs);
            textView.setText("关注你感兴趣的人");

            final FansFollowAdapter realAdapter = new FansFollowAdapter();
            headerAdapter = new HeaderFooterAdapter(realAdapter);
            headerAdapter.addHeaderView(headerView);
            recyclerView2.setAdapter(headerAdapter);
            realAdapter.setItemClickListener(new FansFollowBaseAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Positions from the wrapper count header rows: with one header, a click at
                    // position 1 maps to item 0.
                    position = position - headerAdapter.getHeaderCount();
                    final SVMineFansFollowListEntity.SVMineFansFollowEntity entity = realAdapter.getItem(position);
                    if(entity != null) {
                        long user_id = entity.userid;
                        AppNavigator.openMineHome(getActivity(), user_id, "关注/感兴趣的人");
                        BiController.getInstance().dispatch(TrackEvent.event13587);
                    }
                }

                @Override
                public void onSchoolClick(String school, int position) {
                    Bundle bundle = new Bundle();
                    CollegeVideoActivity.launch(getBaseActivity(), school, bundle);
                }

                @Override
                public void onFollowClick(boolean followMore, int position)
                {
                    // Applies the same header offset as item clicks before looking up the entry.
                    position = position - headerAdapter.getHeaderCount();
                    SVMineFansFollowListEntity.SVMineFansFollowEntity entity = realAdapter.getItem(position);
                    if(entity == null)
                    {
                        return;
                    }
                    // A logged-out user is sent to the login page and nothing is followed.
                    if (!UserSession.isLoggedIn())
                    {
                        AppNavigator.openLoginPage(getActivity());
                    } else {
                        final long user_id = entity.userid;
                        // Tapping follow on the current user's own entry does nothing.
                        if(user_id == UserSession.getUserId())
                        {
                            return;
                        }
                        // When followMore is false, the user is followed at once and a refresh
                        // button is offered. When it is true, a confirmation is asked before
                        // unfollowing.
                        if (!followMore)
                        {
                            FollowHelper.follow(getActivity(), user_id, true);
                            showRefreshButton();
                        } else {
                            DialogUtils.showConfirmDialog(getActivity(), "", "确定要取消关注吗", "确认", "取消",
                                    new DialogUtils.DialogButtonListener() {
                                        @Override
                                        public void onPositiveClick(DialogInterface dialog) {
                                            dialog.dismiss();
                                            FollowHelper.unfollow(getActivity(), user_id, true);
                                        }
                                        @Override
                                        public void onNegativeClick(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                }

                // Reuses the title bar's extra text view as a refresh button. When a network is
                // connected, a click hides the button and reloads the first page through the
                // presenter; otherwise it only shows a toast.
                private void showRefreshButton() {
                    TextView button = getTitleDelegate().getMoreTextView();
                    button.setVisibility(View.VISIBLE);
                    button.setText("立即刷新");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(mActivity != null) {
                                if(NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                                    hideRefreshButton();
                                    presenter.setLoading(true);
                                } else {
                                    ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                                }
                            }
                        }
                    });
                }

            });
        }
        // hasData follows whether the new list is non-empty, so an empty list still makes the view
        // visible but lets reportEmptyState fetch again.
        if(list != null && list.size() > 0) {
            hasData = true;
        } else {
            hasData = false;
        }
        // Data goes to the wrapped adapter, but the wrapper is the one notified, so positions
        // shifted by the header are rebound.
        getFansFollowAdapter().setData(list);
        headerAdapter.notifyDataSetChanged();
        recyclerView2.setVisibility(View.VISIBLE);
    }

    private void hideRefreshButton() {
        TextView button = getTitleDelegate().getMoreTextView();
        button.setVisibility(View.GONE);
    }

    public FansFollowAdapter getFansFollowAdapter() {
        // Only valid after showData has created headerAdapter.
        return (FansFollowAdapter) headerAdapter.getWrappedAdapter();
    }

    @Override
    protected void onFollowStateChanged(FollowStateEvent event) {
        // Without suggestions on screen, the base class handles the event. With them, each
        // suggestion entry whose userid matches gets isMutualAttention 1 for followType 1 and 0
        // for any other type.
        if(!hasData) {
            super.onFollowStateChanged(event);
        }
        if(hasData) {
            if(headerAdapter != null) {
                final int size = getFansFollowAdapter().getDataList().size();
                for (int i = 0; i < size; i++) {
                    SVMineFansFollowListEntity.SVMineFansFollowEntity temp = getFansFollowAdapter().getDataList().get(i);
                    if(temp != null) {
                        // The loop does not stop at a match, so duplicate ids are all updated,
                        // each one followed by a notify.
                        if(temp.userid == event.userId) {
                            if(event.followType == 1) {
                                temp.isMutualAttention = 1;
                            } else {
                                temp.isMutualAttention = 0;
                            }
                            getFansFollowAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getPageName() {
        return "关注列表";
    }
}
