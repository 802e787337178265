/*
 * Lets the user pick a topic from a paged list and returns it to the host activity.
 * TopicListController, a paging delegate, decides when to load and calls loadData, which sends
 * SchoolHotTopicRequest with topicCallback. The callback fills TopicAdapter, replacing its list on
 * the first page and appending after that, then reports the item count back to the controller. A
 * topic passed in the arguments is highlighted and pinned to the front of the first page. Tapping
 * a row puts its topic in the result Intent under "topic" and finishes the activity.
 */
package com.zaltatro.collegeshortvideo.module.topic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.collegeshortvideo.module.topic.request.SchoolHotTopicRequest;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class TopicSelectFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TopicSelectFragment.class.getSimpleName();

    View contentContainer;
    View closeButton;
    View confirmButton;

    RecyclerView recyclerView;
    LinearPagerLayoutManager layoutManager;
    TopicAdapter adapter;

    private TopicListController listController;

    /**
     * Owned by this fragment; onDestroy cancels and clears it.
     */
    private SchoolHotTopicRequest topicRequest;
    private TopicEntity selectedTopic;
    /**
     * Set by loadTopics and cleared only in the callback's onFinish. It blocks repeat refreshes
     * but not next-page loads started by scrolling.
     */
    private boolean isLoading = false;
    /**
     * Limits the end-of-list toast to once per arrival at the bottom; it is cleared when the list
     * can scroll down again.
     */
    private boolean endToastShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicRequest = new SchoolHotTopicRequest(getActivity().getApplicationContext());
        // Created here, before the views, because initViews configures it. Its hooks read adapter,
        // which exists only after initViews.
        listController = new TopicListController(getActivity());
        if (getArguments() != null) {
            selectedTopic = getArguments().getParcelable("extra_select_topic");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ci, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Runs after initViews so the adapter and status view exist when results arrive.
        loadTopics();
    }

    private void initViews(View parent) {
        contentContainer = parent.findViewById(R.id.jv);
        closeButton = parent.findViewById(R.id.jw);
        confirmButton = parent.findViewById(R.id.qo);
        confirmButton.setOnClickListener(this);

        recyclerView = (RecyclerView) parent.findViewById(R.id.ac);
        layoutManager = new LinearPagerLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // With enableCustom false, no custom row is added, so each position maps straight to a
        // loaded topic.
        adapter = new TopicAdapter(getActivity().getApplicationContext(), false, new TopicAdapter.ItemClickListener() {
            @Override
            public void onCustomClick() {

            }

            @Override
            public void onItemClick(int position) {
                returnResult(adapter.getTopic(position));
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int itemCount = recyclerView.getLayoutManager().getItemCount();
                int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Checked on every scroll state change. The strategy weighs the last visible
                // position against the item count and whether a next page exists before loadPage
                // asks for more.
                if (listController != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(findLastVisibleItemPosition,
                        itemCount, listController.hasNextPage())) {
                    listController.loadPage(true);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Once the list is at rest with nothing further below and no next page, the
                    // toast shows once until the user scrolls back up.
                    if (!TopicSelectFragment.this.recyclerView.canScrollVertically(1)) {
                        if (listController != null) {
                            if (!listController.hasNextPage()) {
                                if (!endToastShown) {
                                    endToastShown = true;
                                    ToastUtils.makeTextForResource(getActivity(), R.string.abt, Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    } else {
                        endToastShown = false;
                    }
                }
            }
        });
        // Must be set before the first setTopics, which uses it to pin the preselected topic.
        adapter.setSelectedTopic(selectedTopic);
        listController.setNormalViewId(R.id.ja);
        listController.onViewEvent(parent);
        listController.getStatusView().setEmptyText(getString(R.string.bx));
        listController.getStatusView().setEmptyIconRes(R.drawable.a_8);
        listController.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the placeholder retries through loadTopics, so nothing happens while a
                // refresh is still running.
                loadTopics();
            }
        });

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        // Sizes the content container to the status bar height; the cast needs a LinearLayout
        // parent.
        lp.height = AndroidUtils.getStatusBarHeightFromWindow(mActivity);
        contentContainer.setLayoutParams(lp);
        closeButton.setOnClickListener(this);
    }

    private void returnResult(TopicEntity topic) {
        Intent intent = new Intent();
        intent.putExtra("topic", topic);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Logs every call but starts a refresh only when none is in progress.
     */
    private void loadTopics() {
        DebugLog.infoTag(TAG, "pull topic");
        if (!isLoading) {
            isLoading = true;
            listController.refresh(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The confirm case falls through: it sets RESULT_OK with an empty Intent and then
        // finishes. The close button only finishes, leaving whatever result was already set, which
        // by default is RESULT_CANCELED.
        case R.id.qo:
            getActivity().setResult(Activity.RESULT_OK, new Intent());
        case R.id.jw:
            getActivity().finish();
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (topicRequest != null) {
            // Cancels any request still in flight when the fragment goes away.
            topicRequest.cancel();
            topicRequest = null;
        }
    }

    @Override
    protected String getPageName() {
        return "\u5730\u6807\u9009\u62e9\u9875";
    }

    /**
     * Backs the list. When enableCustom is true, an extra entry of view type 1 sits at position 0,
     * ahead of the loaded topics.
     */
    private static final class TopicAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final boolean enableCustom;
        private final ItemClickListener listener;
        private List<TopicEntity> topics = new ArrayList<TopicEntity>();
        private TopicEntity selectedTopic;

        public TopicAdapter(Context context, Boolean enableCustom, ItemClickListener listener) {
            this.context = context;
            this.enableCustom = enableCustom;
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            if (enableCustom && position == 0) {
                return 1;
            } else {
                return 0;
            }
        }

        public boolean hasNoTopics() {
            return topics.isEmpty();
        }

        void setSelectedTopic(TopicEntity topic) {
            selectedTopic = topic;
        }

        /**
         * Rebuilds the list from a first page. When the selected topic is not already in data, it
         * is inserted at the front of data itself, so data must be mutable. With selected id "7"
         * and data ids [3, 5], the list becomes [7, 3, 5]; if 7 is already present, nothing moves.
         */
        void setTopics(List<TopicEntity> data) {
            topics.clear();
            if (enableCustom) {
                TopicEntity customTopic = new TopicEntity();
                customTopic.setTopic_title(context.getString(R.string.bw));
                topics.add(customTopic);
            }
            if (selectedTopic != null && !data.contains(selectedTopic)) {
                data.add(0, selectedTopic);
            }
            topics.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Adds a later page as it comes, with no duplicate check against the pinned topic or
         * earlier pages.
         */
        void appendTopics(List<TopicEntity> data) {
            topics.addAll(data);
            notifyDataSetChanged();
        }

        public interface ItemClickListener {
            void onCustomClick();

            void onItemClick(int position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateItemHolder(parent, viewType);
        }

        public ItemViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            // Both view types inflate the same row layout.
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.cj, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder(((ItemViewHolder) holder), position);
        }

        public void bindItemHolder(ItemViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.pj));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCustomClick();
                    }
                });
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.pb));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position from the layout params at click time, so the index
                        // stays correct after rows shift without a rebind.
                        int position = ((RecyclerView.LayoutParams) v.getLayoutParams()).getViewLayoutPosition();
                        listener.onItemClick(position);
                    }
                });
            }
            // The selection check runs last, so its colors decide the title's final color. The row
            // matched by id through TopicEntity.equals gets a tinted cover and title; every other
            // row gets a cleared filter and a white title.
            TopicEntity topic = topics.get(position);
            if (selectedTopic != null && topic.equals(selectedTopic)) {
                holder.coverImage.setColorFilter(context.getResources().getColor(R.color.z));
                holder.titleView.setTextColor(context.getResources().getColor(R.color.z));
            } else {
                holder.coverImage.clearColorFilter();
                holder.titleView.setTextColor(0xFFFFFFFF);
            }
            holder.titleView.setText(topic.getTopic_title());
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        TopicEntity getTopic(int position) {
            return topics.get(position);
        }

    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.qp);
            titleView = (TextView) itemView.findViewById(R.id.jy);
        }
    }

    /**
     * Supplies the paging base class with its hooks: emptiness comes from the adapter, liveness
     * from the host activity, and each page is fetched by loadData.
     */
    private class TopicListController extends AbsPageDelegate {
        public TopicListController(Activity mActivity) {
            super(mActivity, 0);
        }

        @Override
        public boolean isDataEmpty() {// 判断标签页是否为空
            return adapter.hasNoTopics();
        }

        @Override
        public boolean isActivityAlive() {// 判断标签页是否有效
            return getActivity() != null && !getActivity().isFinishing();
        }

        @Override
        public void onLoadMore() {
            // With no next page, it ends the loading state and shows the end-of-list toast instead
            // of loading.
            if (!hasNextPage()) {
                finishLoading();
                ToastUtils.makeTextForResource(this.getActivity(), R.string.abt, Toast.LENGTH_SHORT);
            } else {
                super.onLoadMore();
            }
        }

        @Override
        protected void loadData(AbsPageDelegate.PageItem pageItem) {
            // Passes null as the first argument and the page number from the delegate; all results
            // come back through topicCallback.
            topicRequest.requestTopics(null, pageItem.getPage(), topicCallback);
        }
    }

    private HttpProtocol.TypedListCallback<TopicEntity> topicCallback = new HttpProtocol.TypedListCallback<TopicEntity>() {

        @Override
        public void onNetworkError() {
            listController.onNoNetwork();
        }

        @Override
        public void onFail(Integer errorCode, String msg) {
            // 错误码 20006 按空列表处理
            if (errorCode == 20006) {
                // Going through onItems means the controller sees a successful load of 0 items. On
                // an empty adapter, setTopics still pins the selected topic.
                onItems(new ArrayList<TopicEntity>());
            } else {
                listController.onLoadError(isFromCache(), errorCode, msg);
            }
        }

        @Override
        public void onItems(List<TopicEntity> data) {
            // A null list updates neither the adapter nor the controller.
            if (data != null) {
                // An empty adapter means this is the first page to arrive, so it replaces the
                // list. A first page with no items and no selected topic leaves the adapter empty,
                // so the next page also goes through setTopics.
                if (adapter.hasNoTopics()) {
                    adapter.setTopics(data);
                } else {
                    adapter.appendTopics(data);
                }
                listController.onLoadingSuccess(data.size(), isFromCache(), this.getLastUpdateTime());
            }
        }

        @Override
        public void onFinish() {
            // Clears the guard so loadTopics can start another refresh.
            isLoading = false;
        }
    };
}
