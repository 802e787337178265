/*
 * Shows a paged list of users who signed up for the activity tied to one media item, which is
 * identified by the media id and type in the fragment arguments. onViewCreated reads those
 * arguments, creates the JoinListLoader, wires the views and starts the first refresh. The
 * loader's loadData requests each page through MediaListProtocol and turns the JSON array into
 * follow-list entities. It then replaces or extends the adapter's data and switches the status
 * view between content, empty and retry states. Follow taps go through FollowHelper, and each
 * FollowEvent rewrites the follow flag of the matching rows.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.FansFollowBaseAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.MineFansFollowAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.MediaListProtocol;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.list.DefaultListStatusView;
import com.zaltatro.fanxing.core.common.list.ListStatusView;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.colloge.CollegeVideoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinListFragment extends DelegateFragment {
    private RecyclerView recyclerView;
    private JoinListLoader loader;
    private ListStatusView statusView;
    private MineFansFollowAdapter adapter;
    private String mediaId;
    private String mediaType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.az, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleDelegate().setTitle("活动报名");
        // With no arguments both values become empty strings; with arguments that lack a key,
        // getString yields null. Either value is sent unchanged with every page request.
        mediaId = getArguments() != null ? getArguments().getString("KEY_TARGET_MEDIA_ID") : "";
        mediaType = getArguments() != null ? getArguments().getString("KEY_TARGET_MEDIA_TYPE") : "";
        // The loader must exist before initViews, which sets its view ids, and both must be ready
        // before refreshList asks the loader for the first page.
        loader = new JoinListLoader(getActivity());
        initViews(view);
        refreshList();
    }

    private void initViews(View root) {
        statusView = new DefaultListStatusView();
        statusView.bindViews(root);
        // The same view id serves as both the pull-to-refresh view and the normal view. The
        // inflated root is then handed to the loader, so this must run after onCreateView.
        loader.setPullRefreshViewId(R.id.y3);
        loader.setNormalViewId(R.id.y3);
        loader.onViewEvent(root);

        recyclerView = (RecyclerView) ViewUtils.findView(root, R.id.ac);
        recyclerView.setLayoutManager(new LinearPagerLayoutManager(getActivity().getApplicationContext()));
        adapter = new MineFansFollowAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new FansFollowBaseAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A null item from getItem is ignored; otherwise the tap opens that user's home
                // page with this list's source label.
                SVMineFansFollowListEntity.SVMineFansFollowEntity entity = adapter.getItem(position);
                if (entity != null) {
                    AppNavigator.openMineHome(getActivity(), entity.userid, "活动报名列表");
                }
            }

            @Override
            public void onSchoolClick(String school, int position) {
                // The school string comes from the tapped row and opens the college video screen
                // with an empty extras bundle; position is not used.
                CollegeVideoActivity.launch(getBaseActivity(), school, new Bundle());
            }

            @Override
            public void onFollowClick(boolean isFollowed, int position) {
                SVMineFansFollowListEntity.SVMineFansFollowEntity entity = adapter.getItem(position);
                if (entity != null) {
                    // Checks run in order: a logged-out user goes to the login page and tapping
                    // one's own row does nothing. An unfollowed user is followed at once, while an
                    // already followed one is unfollowed only after the dialog's positive button.
                    if (!UserSession.isLoggedIn()) {
                        AppNavigator.openLoginPage(getActivity());
                        return;
                    }
                    // userId is final so the dialog callback can still use it after this method
                    // has returned.
                    final long userId = entity.userid;
                    if (userId == UserSession.getUserId()) {
                        return;
                    }
                    if (!isFollowed) {
                        FollowHelper.follow(getActivity(), userId, true);
                    } else {
                        DialogUtils.showConfirmDialog(getActivity(), "",
                                "确定要取消关注吗",
                                "确认", "取消", new DialogUtils.DialogButtonListener() {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialog) {
                                        dialog.dismiss();
                                        FollowHelper.unfollow(getActivity(), userId, true);
                                    }

                                    @Override
                                    public void onNegativeClick(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                    }

                }
            }
        });

    }

    /**
     * Each FollowEvent delivered here is applied to the visible rows through updateFollowState.
     */
    public void onEventMainThread(FollowEvent event) {
        updateFollowState(event);
    }

    /**
     * 更新关注状态
     */
    protected void updateFollowState(FollowEvent followChange) {
        // Every row whose userid equals the event's userId is changed, so repeated rows for one
        // user all update. A followState of 1 marks the row followed, and any other value marks it
        // unfollowed. The adapter is redrawn after each match.
        if (adapter != null) {
            int length = adapter.getDataList().size();
            for (int i = 0; i < length; i++) {
                SVMineFansFollowListEntity.SVMineFansFollowEntity entity = adapter.getDataList().get(i);
                if (entity != null && entity.userid == followChange.userId) {
                    if (followChange.followState == 1) {
                        entity.isFollow = 1;
                    } else {
                        entity.isFollow = 0;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Shared by the empty and error states. With no network connection it only shows a toast and
     * keeps the current state; otherwise it reloads from the first page.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = FxApplication.appContext;
            if (!NetworkUtils.isNetworkConnected(context)) {
                ToastUtils.makeText(context, context.getResources().getString(R.string.vw));
            } else {
                refreshList();
            }
        }
    };

    /**
     * Used both for the first load in onViewCreated and by retryListener.
     */
    private void refreshList() {
        loader.refresh(true);
    }

    /**
     * Paging delegate for this list; it reads mediaId, mediaType, adapter and statusView from the
     * enclosing fragment, so it works only after onViewCreated has set them.
     */
    private class JoinListLoader extends AbsPageDelegate {
        public JoinListLoader(Activity activity) {
            super(activity, 0);
        }

        @Override
        protected void loadData(final PageItem page) {
            MediaListProtocol protocol = new MediaListProtocol(FxApplication.appContext);
            protocol.requestMediaList(mediaId, mediaType, page.getPage(), new HttpProtocol.JsonArrayCallback() {
                @Override
                public void onArray(JSONArray array) {
                    List<SVMineFansFollowListEntity.SVMineFansFollowEntity> entities = new ArrayList<>();
                    try {
                        // On the first page, a null or empty array produces an empty list and the
                        // same empty state as onEmpty.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                SVMineFansFollowListEntity.SVMineFansFollowEntity entity = new SVMineFansFollowListEntity.SVMineFansFollowEntity();
                                // Missing fields fall back to zero from optLong/optInt and to
                                // empty text from optString. school uses getString instead, so an
                                // item without a school throws JSONException and sends the whole
                                // page to the catch block.
                                entity.userid = item.optLong("userid");
                                entity.nickname = item.optString("nickname");
                                entity.school = item.getString("school");
                                entity.pic = item.optString("pic");
                                entity.gender = item.optInt("gender");
                                entity.sign = item.optString("sign");
                                entity.isFollow = item.optInt("is_attention");
                                entities.add(entity);
                            }

                        }
                        // Example: a first page with 5 entities replaces the adapter data, and a
                        // second page with 5 appends them. A later page with none leaves both the
                        // rows and the status view unchanged, and success is still reported with
                        // size 0.
                        if (!entities.isEmpty()) {
                            if (page.isFirstPage()) {
                                adapter.setData(entities);
                            } else {
                                adapter.addData(entities);
                            }
                            statusView.showContent();
                        } else if (page.isFirstPage()) {
                            statusView.showActionState(R.drawable.a_8, "还没有人报名活动～", retryListener);
                        }
                        onLoadingSuccess(entities.size(), false, getLastUpdateTime());
                    } catch (JSONException e) {
                        // A parse failure discards the whole page, shows the retry state and
                        // reports an error with code 0 and an empty message.
                        statusView.showRetryState(R.drawable.a_r, "加载失败，点击重试", retryListener);
                        onLoadError(false, 0, "");
                    }
                }

                @Override
                public void onEmpty() {
                    // onEmpty shows the empty state whatever the page number, while onArray does
                    // so only on the first page.
                    statusView.showActionState(R.drawable.a_8, "还没有人报名活动～", retryListener);
                    onLoadingSuccess(0, false, getLastUpdateTime());
                }

                @Override
                public void onNetworkError() {
                    // Network and server failures both show the retry state; only onFail passes
                    // the server's error code and message on to the base class.
                    statusView.showRetryState(R.drawable.a_r, "网络错误", retryListener);
                    onLoadError(false, 0, "");
                }

                @Override
                public void onFail(Integer errorCode, String msg) {
                    statusView.showRetryState(R.drawable.a_r, "加载失败，点击重试", retryListener);
                    onLoadError(false, errorCode, msg);
                }
            });
        }

        @Override
        protected boolean isDataEmpty() {
            // Reports empty when the adapter has not been created yet or holds no rows.
            return adapter == null || adapter.getDataList().isEmpty();
        }

        @Override
        public void onLoadMore() {
            // Without a next page, loading finishes at once and a toast is shown instead of the
            // next page.
            if (!hasNextPage()) {
                finishLoading();
                ToastUtils.makeTextForResource(JoinListFragment.this.getContext(), R.string.abt,
                        Toast.LENGTH_SHORT);
            } else {
                super.onLoadMore();
            }
        }
    }

    @Override
    protected String getPageName() {
        return "加入人列表";
    }
}
