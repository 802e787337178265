/*
 * Runs a search panel inside the attached root view that switches between a history list and a
 * paged list of audio results, each inflated from a ViewStub the first time it is shown. A search
 * goes from search() through resetPaging() into loadPage(). loadPage() sends a SearchRequest, and
 * its callbacks fill the AudioAdapter, advance nextPage or clear hasMore, and choose a Stage. Each
 * Stage shows exactly one of four views: the result list, the loading view, the no-data view or
 * the no-network view. Loading resumes from the stored keyword and page when the list comes to
 * rest on its last row, or when the no-network view is tapped. History keywords are kept
 * most-recent-first and, after every change, are saved to PrefsStore as one joined string.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.DkLoadingView;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.search.api.SearchRequest;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.adapter.StringListAdapter;
import com.zaltatro.fanxing.shortvideo.song.model.SongSelection;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ToastUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索面板控制对象
 */
public class SearchContentDelegate extends BasePresenter {

    /**
     * 最多显示的历史记录个数
     */
    private static final int MAX_HISTORY_COUNT = 5;

    /**
     * 历史记录存储字段
     */
    private static final String KEY_STORE_SEARCH_HISTORY = "keywords_search_history";

    /**
     * 历史记录分割符
     */
    private static final String ITEM_BREAKER = "/a";

    /**
     * tag
     */
    private static final String TAG = SearchContentDelegate.class
            .getSimpleName();

    /**
     * 历史记录操作面板
     */
    private View historyView;

    /**
     * 删除历史记录
     */
    private View clearHistoryView;

    private RecyclerView historyRecyclerView;

    /**
     * Created on the first showHistoryPanel() and null until then, which is why search() checks it
     * before notifying.
     */
    private StringListAdapter historyAdapter;

    /**
     * 历史记录数组
     */
    private List<String> searchHistory = new ArrayList<String>();

    /**
     * 搜索结果面板
     */
    private View resultView;

    private SwipeListView resultListView;

    /**
     * Null until the result panel is first inflated; onPause, onResume, resetPaging and
     * onEventMainThread all check for that.
     */
    private AudioAdapter resultAdapter;

    /**
     * 搜索失败
     */
    private View noNetworkView;

    /**
     * 搜索无数据
     */
    private View noDataView;

    private View loadingView;

    private DkLoadingView loadingProgress;

    /**
     * Spinner row used instead of the full loading view when a later page loads below existing
     * results.
     */
    private LoadingFooter loadingFooter;

    /**
     * End-of-list footer, inflated once in onFinish and removed again on every paging reset and
     * every show or hide of the result panel.
     */
    private View footerView;

    /**
     * Only the latest request is kept; starting a new one, resetting paging or onDestroy cancels
     * the previous one.
     */
    private SearchRequest searchTask;

    /**
     * Set when a request starts and cleared in onFinish or resetPaging; while true, loadPage()
     * sends nothing.
     */
    private boolean isLoading = false;

    /**
     * 是否有更多数据
     */
    private boolean hasMore = true;

    /**
     * Page to request next: it starts at 1, resetPaging() sets it back to 1, and a non-empty page
     * sets it to page + 1, so results for page 2 make it 3.
     */
    private int nextPage = 1;

    /**
     * Receives a tapped history keyword so the search bar shows the same text as the search that
     * runs.
     */
    private SongSearchBar keywordListener;

    /**
     * Keyword from the latest loadPage() call, reused by scroll paging and by the no-network
     * retry; cleared when the result panel becomes visible.
     */
    private String currentKeyword;

    /**
     * Passed unchanged to the AudioAdapter when the result panel is built.
     */
    private int mode;

    /**
     * 右边视图的宽度
     */
    private int rightViewWidth;

    /**
     * History is read from PrefsStore before the root view is attached, and rightViewWidth is the
     * dimension resource in pixels cut to an int; mode is only read later, when showResultPanel()
     * creates the result adapter.
     */
    public SearchContentDelegate(Activity activity, View root,
            SongSearchBar delegate, int mode) {
        super(activity);
        keywordListener = delegate;
        loadHistory();
        rightViewWidth = (int) activity.getResources()
                .getDimension(R.dimen.fa);
        attachView(root);
        this.mode = mode;
    }

    /**
     * Always opens on the history list, inflating it the first time.
     */
    public void show() {
        attachedView.setVisibility(View.VISIBLE);
        showHistoryPanel();
        hideResultPanel();
    }

    /**
     * Also switches the inner panels back to history, which clears the result rows if they were
     * showing, so the next show() starts with no results.
     */
    public void hide() {
        attachedView.setVisibility(View.GONE);
        showHistory();
    }

    public void showResult() {
        hideHistoryPanel();
        showResultPanel();
    }

    public void showHistory() {
        showHistoryPanel();
        hideResultPanel();
    }

    private void showHistoryPanel() {
        // The stub is inflated only once; later calls only change visibility.
        if (historyView == null) {
            historyView = ((ViewStub) attachedView.findViewById(R.id.ajv))
                    .inflate();

            clearHistoryView = historyView.findViewById(R.id.pt);
            clearHistoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving an empty list stores an empty string, and the data observer
                    // registered below then hides this button.
                    searchHistory.clear();
                    saveHistory();
                    historyAdapter.notifyDataSetChanged();
                }
            });
            // Set directly here because the observer is registered afterwards and only reacts to
            // later changes.
            clearHistoryView
                    .setVisibility(searchHistory.isEmpty() ? View.GONE
                            : View.VISIBLE);

            historyRecyclerView = (RecyclerView) historyView.findViewById(R.id.ja);
            historyAdapter = new StringListAdapter();
            // Runs on every notifyDataSetChanged() and keeps the clear button visible only while
            // rows exist.
            historyAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    clearHistoryView.setVisibility(historyAdapter.getItemCount() > 0 ? View.VISIBLE
                            : View.GONE);
                }
            });
            historyAdapter.setItems(searchHistory);
            historyAdapter.setOnItemClickListener(new StringListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A tapped history entry fills the search bar and searches with
                    // needAddToHistory false, so the history order stays as it is.
                    String keyword = historyAdapter.getItem(position);
                    if (keywordListener != null) {
                        keywordListener.setSearchText(keyword);
                    }
                    search(keyword, false);
                    AndroidUtils.hideKeyboardForFocus(getActivity());
                }

                @Override
                public void onActionClick(int position) {
                    // Removes the first entry equal to the tapped keyword, then saves and redraws.
                    searchHistory.remove(historyAdapter.getItem(position));
                    saveHistory();
                    historyAdapter.notifyDataSetChanged();
                }
            });
            historyRecyclerView.setAdapter(historyAdapter);
            historyRecyclerView.setLayoutManager(new LinearPagerLayoutManager(getActivity()));
        }

        if (historyView.getVisibility() != View.VISIBLE) {
            historyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideHistoryPanel() {
        if (historyView != null && historyView.getVisibility() == View.VISIBLE) {
            historyView.setVisibility(View.GONE);
        }
    }

    private void showResultPanel() {
        // Inflated once; every later call only resets visibility, rows and the footer.
        if (resultView == null) {
            resultView = ((ViewStub) attachedView.findViewById(R.id.ajw))
                    .inflate();

            resultListView = (SwipeListView) resultView
                    .findViewById(R.id.pv);
            noNetworkView = resultView.findViewById(R.id.pw);
            noDataView = resultView.findViewById(R.id.px);
            loadingView = resultView.findViewById(R.id.y9);
            loadingProgress = (DkLoadingView) loadingView.findViewById(R.id.y_);
            // resultView is already assigned here, so the null check in updateStage() does not
            // call back into this method.
            updateStage(Stage.NORMAL);

            loadingFooter = new LoadingFooter(resultView.findViewById(R.id.an));

            resultListView.setRightViewWidth(rightViewWidth);
            resultListView.setStackFromBottom(false);
            resultAdapter = new AudioAdapter(getActivity(), mode);
            resultAdapter.setFromType(2);
            resultAdapter.setListView(resultListView);
            resultListView.setAdapter(resultAdapter);
            resultListView.setSwipeStateListener(new SwipeListView.OnSwipeListener() {
                @Override
                public void onSwipe(View itemView, int position) {
                    // On each swipe, sets the info view's right padding to rightViewWidth.
                    if(itemView != null && position >= 0) {
                        View infoView = itemView.findViewById(R.id.ad9);
                        infoView.setPadding(infoView.getPaddingLeft(), infoView.getPaddingTop(),
                                rightViewWidth, infoView.getPaddingBottom());
                    }
                }
            });
            resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            // True only when the final row is on screen; with 20 rows and nothing
                            // added below them, the last visible index must be 19.
                            boolean isFooterVisible = view.getLastVisiblePosition() == view.getCount() - 1;
                            // hasMore stops requests once an empty page has come back; loadPage()
                            // also checks isLoading itself.
                            if (hasMore && isFooterVisible) {
                                loadPage(currentKeyword, nextPage);
                            }
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }

            });

            noNetworkView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retries the page that failed, and only after a keyword has been searched.
                    if (!TextUtils.isEmpty(currentKeyword)) {
                        loadPage(currentKeyword, nextPage);
                    }
                }
            });
        }

        // Becoming visible resets the panel: old rows and the stored keyword are dropped and
        // NORMAL is restored.
        if (resultView.getVisibility() != View.VISIBLE) {
            resultView.setVisibility(View.VISIBLE);
            resultAdapter.clear();
            currentKeyword = null;
            updateStage(Stage.NORMAL);
        }

        // The end footer is removed on every call, so it returns only when a new search reaches
        // its last page.
        if (footerView != null) {
            resultListView.removeFooterView(footerView);
        }
    }

    private void hideResultPanel() {
        if (resultView != null && resultView.getVisibility() == View.VISIBLE) {
            resultView.setVisibility(View.GONE);
            // Rows are cleared only when the panel was actually visible.
            resultAdapter.clear();
        }
        if (footerView != null) {
            resultListView.removeFooterView(footerView);
        }
    }

    /**
     * Which of the four views in the result area is shown.
     */
    enum Stage {
        NORMAL, NO_NETWORK, NO_DATA, LOADIG
    }

    /**
     * If the result panel does not exist yet, it is inflated first; that inflation calls back here
     * with NORMAL, and the requested stage is then applied on top. Outside NORMAL the list is
     * INVISIBLE rather than GONE.
     */
    private void updateStage(Stage stage) {
        if (resultView == null) {
            showResultPanel();
        }

        switch (stage) {
            case NO_DATA:
                resultListView.setVisibility(View.INVISIBLE);
                noDataView.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                loadingProgress.hideLoading();
                break;
            case NO_NETWORK:
                resultListView.setVisibility(View.INVISIBLE);
                noDataView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                loadingProgress.hideLoading();
                break;
            case LOADIG:
                resultListView.setVisibility(View.INVISIBLE);
                noDataView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingProgress.showLoading();
                break;
            case NORMAL:
                resultListView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                loadingProgress.hideLoading();
                break;
            default:
                break;
        }
    }

    /**
     * Null or empty keywords are ignored. With needAddToHistory, the keyword moves to the front of
     * the history before the search starts.
     */
    public void search(String keyword, boolean needAddToHistory) {
        if (!TextUtils.isEmpty(keyword)) {
            if (needAddToHistory) {
                // For example, [a, b, c, d, e] plus f drops index 4 and gives [f, a, b, c, d];
                // searching c afterwards gives [c, f, a, b, d].
                if (!searchHistory.contains(keyword)) {
                    if (searchHistory.size() >= MAX_HISTORY_COUNT) {
                        searchHistory.remove(MAX_HISTORY_COUNT - 1);
                    }
                    searchHistory.add(0, keyword);
                } else {
                    searchHistory.remove(keyword);
                    searchHistory.add(0, keyword);
                }
                saveHistory();
                // The history adapter is null until the history panel is first shown; the saved
                // list is still updated.
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
            }
            // Every search, new or repeated, restarts from page 1 with the old rows cleared.
            resetPaging();
            loadPage(keyword, nextPage);
        }
    }

    /**
     * Clears isLoading after cancelling so that the loadPage() that follows is not skipped, and
     * scrolls back to the top.
     */
    private void resetPaging() {
        nextPage = 1;
        hasMore = true;
        if (searchTask != null) {
            searchTask.cancel();
        }
        isLoading = false;
        if (resultAdapter != null) {
            resultAdapter.clear();
        }
        if (resultListView != null) {
            if (footerView != null) {
                resultListView.removeFooterView(footerView);
            }
            resultListView.smoothScrollToPosition(0);
        }
    }

    private void loadPage(final String keyword, final int page) {
        currentKeyword = keyword;
        // With no connection nothing is sent: an empty list shows the no-network view, otherwise a
        // short toast appears and the existing rows stay.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            if (resultAdapter.isEmpty()) {
                updateStage(Stage.NO_NETWORK);
            } else {
                ToastUtils.makeToastFromRes(activity, R.string.bj, Toast.LENGTH_SHORT);
            }
        } else if (!isLoading && hasMore) {
            isLoading = true;
            // The first page uses the full loading view; later pages use the footer spinner.
            if (resultAdapter.isEmpty()) {
                updateStage(Stage.LOADIG);
            } else {
                loadingFooter.startLoading();
            }

            if (searchTask != null) {
                searchTask.cancel();
            }

            searchTask = new SearchRequest(getActivity().getApplicationContext());
            // The search answers {hasNext, list}, as the search page (SearchPresenter) reads it.
            searchTask.requestSearch(keyword, page,
                    new HttpProtocol.HasNextListCallback<AudioEntity>() {
                        @Override
                        public void onFinish() {
                            isLoading = false;
                            loadingFooter.stopLoading();

                            // hasMore is cleared only in onPage, after a page comes back empty.
                            // The end-of-list footer is added only when results exist.
                            if (!hasMore && !resultAdapter.isEmpty()) {
                                if (footerView == null) {
                                    footerView = LayoutInflater.from(getActivity()).inflate(
                                            R.layout.af,
                                            resultListView, false);
                                }
                                resultListView.addFooterView(footerView);
                            }
                        }

                        @Override
                        public void onPage(boolean next, List<AudioEntity> list) {
                            // Each entry is converted with transform(), then rows are either
                            // replaced, for the first page, or appended, tagged with the keyword.
                            if (list != null && !list.isEmpty()) {
                                updateStage(Stage.NORMAL);
                                for (AudioEntity audio : list) {
                                    audio.transform();
                                }
                                if (resultAdapter.isEmpty()) {
                                    resultAdapter.replaceWithKeyword(keyword, list);
                                } else {
                                    resultAdapter.appendWithKeyword(keyword, list);
                                }
                                nextPage = page + 1;
                            } else {
                                // An empty first page shows the no-data view; an empty later page
                                // ends paging.
                                if (resultAdapter.isEmpty()) {
                                    updateStage(Stage.NO_DATA);
                                } else {
                                    hasMore = false;
                                }
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            // Errors change the view only when no rows are shown; rows that are
                            // already loaded stay visible.
                            if (resultAdapter.isEmpty()) {
                                updateStage(Stage.NO_NETWORK);
                            }
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMessage) {
                            if (resultAdapter.isEmpty()) {
                                updateStage(Stage.NO_NETWORK);
                            }
                            DebugLog.errorTag(TAG, "errorCode:" + errorCode + " errorMessage:" +
                                    errorMessage);
                        }
                    });
        }
    }

    /**
     * Every keyword is followed by the separator, so [x, y] is stored as x/ay/a.
     */
    private void saveHistory() {
        StringBuilder sb = new StringBuilder();
        for (String keyword : searchHistory) {
            sb.append(keyword).append(ITEM_BREAKER);
        }
        PrefsStore.putString(KEY_STORE_SEARCH_HISTORY, sb.toString());
    }

    /**
     * String.split drops the trailing empty piece and the loop skips any other empty ones, so
     * x/ay/a reads back as [x, y] and an empty preference gives an empty list.
     */
    private void loadHistory() {
        String history = PrefsStore.getString(KEY_STORE_SEARCH_HISTORY, "");
        String[] list = history.split(ITEM_BREAKER);
        searchHistory.clear();
        for (String item : list) {
            if (!TextUtils.isEmpty(item)) {
                searchHistory.add(item);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (resultAdapter != null) {
            // Playback is paused only once the result panel has been built.
            resultAdapter.pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resultAdapter != null) {
            resultAdapter.restorePlayingAudio();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending search request.
        if (searchTask != null) {
            searchTask.cancel();
        }
        // the footer only exists once the result panel has been inflated
        if (loadingFooter != null) {
            loadingFooter.stopLoading();
        }
    }

    /**
     * Shows a container whose icon is spun by a ValueAnimator; startLoading() and stopLoading()
     * may each be called repeatedly.
     */
    private final class LoadingFooter {
        View container;

        View spinnerIcon;

        private ValueAnimator animator;

        /**
         * Each animated value, from 0 to 360 degrees, becomes the icon's rotation.
         */
        private ValueAnimator.AnimatorUpdateListener rotationListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float rotation = (Float) animation.getAnimatedValue();
                spinnerIcon.setRotation(rotation);
            }
        };

        public LoadingFooter(View root) {
            container = root;
            spinnerIcon = root.findViewById(R.id.ao);
        }

        void startLoading() {
            container.setVisibility(View.VISIBLE);
            // Built once on the first start: one full turn every 1000 ms at constant speed,
            // repeating until cancelled.
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0, 360).setDuration(1000);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.addUpdateListener(rotationListener);
            }
            animator.start();
        }

        void stopLoading() {
            container.setVisibility(View.GONE);
            // Cancels only a running animator; the container is hidden either way.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
        }
    }

    /**
     * Updates every result row whose audio id and source both match the event: isLike true sets
     * is_love to 1, false sets it to 0, and that row is redrawn. Nothing happens before the result
     * panel exists.
     */
    public void onEventMainThread(SongSelection event) {
        if(event != null && resultAdapter != null) {
            for(int i = 0; i < resultAdapter.getCount(); i++) {
                AudioEntity entity = resultAdapter.getItem(i);
                if(TextUtils.equals(event.audioId, entity.audio_id) &&
                        event.audioSource == entity.audio_source) {
                    entity.is_love = event.isLike ? 1 : 0;
                    resultAdapter.refreshItem(i);
                }
            }
        }
    }
}
