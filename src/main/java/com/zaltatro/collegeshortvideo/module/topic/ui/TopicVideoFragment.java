/*
 * Lists a topic's videos in a grid and loads them page by page. Arguments fix the topic, school,
 * sort type and page type in onCreate, and a missing topic finishes the activity, since every
 * request needs the topic id. TopicPageLoader decides when to load, its loadData sends a
 * TopicListRequest, and the shared dataCallback fills OpusAdapter and reports counts and errors
 * back to the loader. Loading starts the first time the fragment becomes visible with an empty
 * list, and continues as scrolling nears the end.
 */
package com.zaltatro.collegeshortvideo.module.topic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.topic.adapter.OpusAdapter;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.collegeshortvideo.module.topic.request.TopicListRequest;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.decoration.ThreeColumnSpacingDecoration;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * 话题视频列表，分页加载
 *
 */
public class TopicVideoFragment extends BaseFragment {
    private static final String TAG = TopicVideoFragment.class.getSimpleName();

    RecyclerView recyclerView;

    /**
     * 1时不按学校筛选
     */
    private int pageType = 1;

    /**
     * 1为最热，否则为最新
     */
    private int sortType = 1;

    /**
     * 话题
     */
    private TopicEntity topic;

    /**
     * 大学名称
     */
    private String school;

    /**
     * 视频列表数据
     */
    private OpusAdapter adapter;

    /**
     * 视频列表布局
     */
    private GridLayoutManager layoutManager;

    /**
     * 分页加载控制器
     */
    private TopicPageLoader pageLoader;

    /**
     * 话题列表的请求
     */
    private TopicListRequest topicLoader;

    @Override
    protected String getPageName() {
        // Names the page by sort type: 1 gives "最热", any other value gives "最新".
        return sortType == 1 ? "最热" : "最新";
    }

    @Override
    protected boolean recordBySetUserVisibleHint() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fields are filled from arguments before super.onCreate runs. Without arguments the
        // defaults stand: page type 1, sort type 1, a null topic and a null school, and the null
        // topic then finishes the activity below.
        if (getArguments() != null) {
            pageType = getArguments().getInt("extra_page_type", 1);
            sortType = getArguments().getInt("extra_sort_type", 1);
            topic = getArguments().getParcelable("extra_topic");
            // A missing school becomes an empty string instead of null.
            school = getArguments().getString("school", "");
        }

        super.onCreate(savedInstanceState);
        topicLoader = new TopicListRequest(getActivity().getApplicationContext());
        pageLoader = new TopicPageLoader(getActivity());
        adapter = new OpusAdapter(this) {
            @Override
            public void bindOpus(OpusAdapter.OpusViewHolder holder, int position) {
                super.bindOpus(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the clicked view's layout params at click
                        // time, not captured at bind time.
                        int p = ((RecyclerView.LayoutParams) v.getLayoutParams()).getViewLayoutPosition();
                        Bundle bundle = new Bundle();
                        // 传入点击视频Adapter中的位置
                        bundle.putInt("key.position", p);
                        // 传入点击来源
                        bundle.putInt("key.from", 135);
                        // 传入页面来源
                        bundle.putString("key.player.activity.fo", "话题详情页");
                        // Hands the player the adapter's full list together with the clicked index
                        // and the two source markers.
                        AppNavigator.openPlayer(TopicVideoFragment.this.getActivity(), bundle, adapter.getOpusList());
                    }
                });
            }
        };
        adapter.setDemoMode(true);

        // finish does not stop this method, so onCreate still returns normally; loadData later
        // depends on topic being set.
        if (topic == null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ck, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (pageLoader.isDataEmpty()) { // 列表为空时加载数据
                        pageLoader.refresh(true);
                    }
                }
            };
            // waitUntilOnResume may defer the check under the "refresh" key; when it returns false
            // the check runs at once.
            if (!waitUntilOnResume("refresh", r)) {
                r.run();
            }
        }
    }

    private void initViews(View view) {
        recyclerView = ((RecyclerView) view.findViewById(R.id.ja));
        recyclerView.setAdapter(adapter);
        // The grid's column count comes from the adapter, so layout and adapter agree on columns.
        recyclerView.setLayoutManager(layoutManager = new FixGridLayoutManager(getActivity()
                .getApplicationContext(), adapter.getColumnCount()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ThreeColumnSpacingDecoration(AndroidUtils.getOneDpInPx(getActivity().getApplicationContext())));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int status) {
                // Each scroll state change asks the refresh strategy whether to load the next
                // page, using the last visible position, the item count and whether a next page
                // exists.
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (pageLoader != null
                        && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisibleItem, totalItemCount, pageLoader.hasNextPage())) {
                    pageLoader.loadPage(true);
                }

                // Once scrolling stops at the bottom with no next page, the toast shows once.
                // toastShown stays true until the list comes to rest where it can still scroll
                // down, so repeated flings at the bottom do not repeat it.
                if (status == RecyclerView.SCROLL_STATE_IDLE && !TopicVideoFragment.this.recyclerView.canScrollVertically(1)) {
                    if (pageLoader == null || pageLoader.hasNextPage() || toastShown) {
                        return;
                    }
                    toastShown = true;
                    ToastUtils.makeTextForResource(getActivity(), R.string.abt, Toast.LENGTH_SHORT);

                } else if (status == RecyclerView.SCROLL_STATE_IDLE) {
                    toastShown = false;
                }
            }
        });

        // The loader is told which view id holds the normal content before onViewEvent binds it to
        // this layout.
        pageLoader.setNormalViewId(R.id.ja);
        pageLoader.onViewEvent(view);

        pageLoader.getStatusView().setEmptyText(getString(R.string.ax));
        pageLoader.getStatusView().setEmptyIconRes(R.drawable.a_8);
        pageLoader.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks repeat taps on the placeholder until dataCallback.onFinish clears the
                // flag.
                if (!loading) {
                    loading = true;
                    pageLoader.refresh(true);
                }
            }
        });
    }

    private boolean toastShown = false;
    /**
     * Set only by the placeholder click, so scroll and visibility loads neither set nor check it.
     */
    private boolean loading = false;

    private HttpProtocol.JsonArrayCallback dataCallback = new HttpProtocol.JsonArrayCallback() {
        @Override
        public void onArray(JSONArray jsonArray) {
            List<OpusInfo> list = OpusInfoParser.parseOpusArrayNullable(jsonArray);

            // Each page's rows go to updateData with false, and the loader gets the row count
            // along with the cache flag and last update time.
            adapter.updateData(list, false);
            pageLoader.onLoadingSuccess(list.size(), isFromCache(), getLastUpdateTime());
        }

        @Override
        public void onEmpty() {
            // An empty reply is reported to the loader as a success with zero rows, not as an
            // error.
            pageLoader.onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
        }

        @Override
        public void onNetworkError() {
            Log.i(TAG, "onNetworkError");
            pageLoader.onNoNetwork();
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            Log.i(TAG, "onFail errorCode:" + errorCode + " errorMessage:" + errorMessage);
            pageLoader.onLoadError(isFromCache(), errorCode, errorMessage);
        }

        @Override
        public void onFinish() {
            // Clears the placeholder guard when the request finishes.
            loading = false;
        }
    };

    /**
     * 分页加载控制器
     */
    private class TopicPageLoader extends AbsPageDelegate {

        public TopicPageLoader(Activity activity) {
            super(activity, 0);
        }

        @Override
        public boolean isDataEmpty() {
            // Empty means the adapter holds no videos; setUserVisibleHint uses this to load only
            // when nothing is shown yet.
            return adapter.isOpusListEmpty();
        }

        @Override
        public boolean isActivityAlive() {
            // Guards UI work once the fragment has no activity or its activity is finishing.
            return getActivity() != null && !getActivity().isFinishing();
        }

        @Override
        protected void setRefreshing(boolean isFirstPage) {
            // On pages after the first it shows the same R.string.abt toast used when no next page
            // remains.
            if (isActivityAlive() && !isFirstPage) {
                ToastUtils.makeTextForResource(getActivity(), R.string.abt, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onLoadMore() {
            // With no next page the loader is finished without sending a request.
            if (!hasNextPage()) {
                finishLoading();
                ToastUtils.makeTextForResource(getActivity(), R.string.abt, Toast.LENGTH_SHORT);
            } else {
                super.onLoadMore();
            }
        }

        @Override
        protected void loadData(PageItem page) {
            // For pageType 1 the school is replaced by an empty string, so school "A" with
            // pageType 1 sends an empty school. The page number comes from the loader's PageItem.
            topicLoader.requestTopicList(topic.getTopic_id(), pageType == 1 ? ""
                            : school, sortType, page.getPage(),
                    dataCallback);
        }
    }
}
