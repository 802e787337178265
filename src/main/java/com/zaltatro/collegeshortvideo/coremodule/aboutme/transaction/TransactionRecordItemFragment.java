/*
 * Shows a paged list of either income award records or withdrawal records, chosen by the int
 * stored under typeArgKey. onViewCreated reads the type, builds the request model and adapter from
 * it, then starts the first load through RecordPageLoader. The loader keeps one request in flight,
 * counts the pages received so far and requests the next one. When a reload is asked for while a
 * request is outstanding, the reply is dropped and page 1 is requested instead. The loader's
 * status view shows loading, empty and error states. Its retry button and list scrolling both feed
 * back into the same loader.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.adapter.AwardRecordAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.protocol.TransactionRecordRequest;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.entiry.TransactionAwardRecord;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.entiry.TransactionRecord;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.List;

public class TransactionRecordItemFragment extends DelegateFragment {
    private AwardRecordAdapter adapter;
    private RecyclerView recyclerView;
    private RecordPageLoader pager;
    private LinearLayoutManager layoutManager;
    private TransactionRecordRequest model;
    private View emptyView;

    /**
     * Set from the arguments before any view is built; the adapter, request model, empty view and
     * empty-state text all depend on it.
     */
    private int type = TransactionRecordItemFragment.TYPE_INCOME;
    public static String typeArgKey = "key_type";
    public static int TYPE_INCOME = 1;
    public static int TYPE_WITHDRAW = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This order matters: the type must be read before the adapter and empty view use it, and
        // the pager must exist before reloadData calls it.
        readArguments();
        initRecycler(view);
        initEmptyView(view);
        initPager(view);
        reloadData();
    }

    private void initPager(View rootView) {
        pager = new RecordPageLoader(getActivity());
        // The same view is used both as the normal content view and as the pull-to-refresh view.
        pager.setNormalViewId(R.id.y3);
        pager.setPullRefreshViewId(R.id.y3);
        pager.onViewEvent(rootView.findViewById(R.id.qw));
        // The status view is shown before the first reply, which then switches it to content,
        // empty or error.
        pager.getStatusView().show();
    }


    private void readArguments() {
        // Falls back to the income list when no type is given.
        type = getArguments().getInt(typeArgKey, TYPE_INCOME);
        model = new TransactionRecordRequest(FxApplication.appContext, type);
    }

    private void initRecycler(View view) {
        adapter = new AwardRecordAdapter(type);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView = ViewUtils.findView(view, R.id.ac);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void initEmptyView(View view) {
        emptyView = ViewUtils.findView(view, R.id.r2);
        // The view is shown only for the income list. Clicking it opens the wallet when the
        // student status is 2; otherwise a dialog offers the student-auth page.
        if (type == TYPE_INCOME) {
            ViewUtils.showView(emptyView);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserSession.getStudentStatus() == 2) {
                        AppNavigator.openWalletPage(getBaseActivity(), false);
                    } else {
                        DialogUtils.showOkCancelDialogCancelable(getBaseActivity(),
                                "认证学生身份，即刻提现", "去认证", null, true,
                                new DialogUtils.DialogButtonListener() {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialog) {
                                        AppNavigator.openStudentAuthWeb(getBaseActivity());
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegativeClick(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
        } else {
            ViewUtils.hideView(emptyView);
        }
    }

    private class RecordPageLoader extends AbsPageDelegate {
        /**
         * Number of pages received since the last reset; the next request asks for pageIndex + 1,
         * so pages are 1-based.
         */
        private int pageIndex = 0;
        /**
         * True while a request is outstanding; loadData ignores calls while it is set.
         */
        private boolean loading;
        /**
         * Set when page 1 is asked for while another request is outstanding. That reply is then
         * dropped and page 1 is requested in its place.
         */
        private boolean reloadPending;

        public RecordPageLoader(Activity activity) {
            super(activity);
        }

        /**
         * Shows the retry error only when nothing is listed yet; on a failed load-more the rows
         * already shown stay.
         */
        private void startLoadMoreRotation() {
            if (isDataEmpty()) {
                showError("加载失败，点击重试", R.drawable.a_r);
                showLoadFailed();
            }
        }

        private <T extends TransactionRecord> void onDataLoaded(List<T> list) {
            // An empty page ends paging, but a null list leaves hasNextPage true.
            setHasNextPage(list == null || list.size() > 0);
            pageIndex++;
            if (pageIndex == 1) {
                // The old rows are cleared only when page 1 arrives, so they stay visible while a
                // reload is running.
                adapter.clear();
            }
            // The empty state appears only when the adapter had no rows and this page brought
            // none; its text depends on the type.
            if (!isDataEmpty() || (list != null && list.size() > 0)) {
                showContent();
                adapter.addData(list);
            } else {
                showError(type == TYPE_INCOME ? "你还没有获得任何现金红包，快去参加活动吧" : "您还没有任何提现操作", R.drawable.a_8);
                showEmptyState();
            }

        }

        public void resetPageIndex() {
            pageIndex = 0;
            if (loading) {
                // The outstanding reply belongs to the old paging and will be discarded in
                // consumeStaleReply.
                reloadPending = true;
            }
        }

        /**
         * Always clears loading. When a reload is pending it requests page 1 (pageIndex is still
         * 0) and returns true, so the caller skips the stale reply. For example, page 3 is in
         * flight, the user refreshes, and loadData does nothing; when the page-3 reply arrives it
         * is dropped and page 1 is requested.
         */
        private boolean consumeStaleReply() {
            loading = false;
            if (!reloadPending) {
                return false;
            }
            reloadPending = false;
            loadData(null);
            return true;
        }

        @Override
        public void loadData(PageItem currentPage) {
            // currentPage is not read; the page number comes only from pageIndex.
            if (!loading) {
                loading = true;
                if (type == TYPE_INCOME) {
                    // Income uses requestPage and withdrawals use requestRecords; both get the
                    // same 1-based page number.
                    model.requestPage(pageIndex + 1, awardCallback);
                } else {
                    model.requestRecords(pageIndex + 1, recordCallback);
                }
            }
        }

        private HttpProtocol.TypedListCallback<TransactionAwardRecord> awardCallback = new HttpProtocol.TypedListCallback<TransactionAwardRecord>() {

            @Override
            public void onNetworkError() {
                // This goes through onFail so a pending reload is still honoured; onFail does not
                // read the code or the text.
                onFail(404, "加载失败，点击重试");
                finishLoading();
            }

            @Override
            public void onFail(Integer error, String msg) {
                // A stale reply ends here without calling finishLoading, since a new page-1
                // request is already in flight.
                if (consumeStaleReply()) {
                    return;
                }
                startLoadMoreRotation();
                finishLoading();
            }

            @Override
            public void onItems(List<TransactionAwardRecord> items) {
                if (consumeStaleReply()) {
                    return;
                }
                onDataLoaded(items);
                finishLoading();
            }
        };

        /**
         * Same flow as awardCallback, for the withdrawal record type.
         */
        private HttpProtocol.TypedListCallback<TransactionRecord> recordCallback = new HttpProtocol.TypedListCallback<TransactionRecord>() {

            @Override
            public void onNetworkError() {
                onFail(404, "加载失败，点击重试");
                finishLoading();
            }

            @Override
            public void onFail(Integer error, String msg) {
                if (consumeStaleReply()) {
                    return;
                }
                startLoadMoreRotation();
                finishLoading();
            }

            @Override
            public void onItems(List<TransactionRecord> items) {
                if (consumeStaleReply()) {
                    return;
                }
                onDataLoaded(items);
                finishLoading();
            }
        };

        @Override
        protected boolean isDataEmpty() {
            // A null adapter counts as empty, so the error and empty states can show before the
            // recycler exists.
            return adapter == null || adapter.getItemCount() == 0;
        }


        @Override
        public void onLoadMore() {
            // When hasNextPage returns false, load-more ends here with a toast and sends
            // no request.
            if (!hasNextPage()) {
                finishLoading();
                ToastUtils.makeTextForResource(TransactionRecordItemFragment.this.getContext(), R.string.abt, 0);
                return;
            }
            // Marks the loader as loading more, then requests the next page number.
            super.onLoadMore();
            setLoadingMore(true);
            loadData(null);
        }

        @Override
        public void reloadFirstPage() {
            // Pull-to-refresh path: paging is reopened, and resetPageIndex comes before loadData
            // so the request is for page 1.
            setHasNextPage(true);
            startRefreshing();
            resetPageIndex();
            loadData(null);
        }

        public void reloadPage() {
            // Differs from reloadFirstPage by showing the full loading state instead of the
            // refresh indicator.
            showLoading();
        }


    }

    /**
     * Sets the status view's text and icon and clears its button text. Its click listener retries
     * only while the fragment has an activity and the network is connected; otherwise it shows a
     * toast.
     */
    private void showError(String errMsg, int errIcon) {
        pager.getStatusView().setEmptyText(errMsg);
        pager.getStatusView().setEmptyIconRes(errIcon);
        pager.getStatusView().setButtonText("");
        pager.getStatusView().setButtonListener(null);
        pager.getStatusView().setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (!NetworkUtils.isNetworkConnected(FxApplication.appContext)) {
                        ToastUtils.makeText(FxApplication.appContext, FxApplication.appContext
                                .getResources().getString(R.string.vw));
                    } else {
                        reloadData();
                    }
                }
            }
        });
    }

    /**
     * Used for the first load and for retry: it shows the loading state, resets to page 1 and
     * requests it.
     */
    private void reloadData() {
        pager.setHasNextPage(true);
        pager.reloadPage();
        pager.resetPageIndex();
        pager.loadData(null);
    }

    private RecyclerView.OnScrollListener scrollListener = new SVImageScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // load more
                if (pager != null && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    pager.setLoadingMore(true);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
}
