/*
 * Shows a moments list on a base sub-page. A MomentListPresenter is held as presenter3 and also
 * registered as the base presenter, so the base lazyLoad and refreshDrafts drive it. The base
 * setupRecyclerView takes a lazily made MomentAdapter from createPageAdapter, together with a
 * LinearPagerLayoutManager. The adapter requests further pages while scrolling, and the presenter
 * reports back through showItems, showResult and addItem. Moments being published arrive through
 * attachPublishTask, and its upload listener updates their status in the list. Deletion goes
 * through a reused confirm dialog. Lifecycle and visibility changes are forwarded to the adapter,
 * and count and picture changes are posted on EventBus.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.UpdateCountEvent;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.MomentPictureChangedEvent;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter.MomentListPresenter;
import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.MomentAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.moment.publish.task.MomentUploadTask;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.model.CodeLabel;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SVMomentFragment extends SVMineSubNestScrollFragment implements LikeMeContract.ViewContract,
        MomentAdapter.OnMomentClickListener {
    /**
     * Created by the first createPageAdapter call, which the base view setup makes, and reused
     * after that.
     */
    private MomentAdapter momentAdapter;
    private MomentListPresenter presenter3;
    /**
     * Built on first use and kept. The moment to delete travels in the tag of its decor view, and
     * that tag is reset on each selection.
     */
    private Dialog deleteDialog;

    public static SVMomentFragment newInstance(int type, int offset, Bundle args) {
        Bundle bundle = SVMineSubNestScrollFragment.createArguments(type, offset, args);
        SVMomentFragment fragment = new SVMomentFragment();
        fragment.setArguments(bundle);
        // The host's pager tells a new page its visibility before onCreate, and
        // setUserVisibleHint reads presenter3, so the presenter comes with the page.
        fragment.presenter3 = new MomentListPresenter(fragment, bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, because createPageAdapter reads presenter3.isSelf();
        // newInstance made it, a page the system recreates has none yet.
        // setPresenter lets the base lazyLoad and refreshDrafts reach it.
        if (presenter3 == null) {
            presenter3 = new MomentListPresenter(this, getArguments());
        }
        setPresenter(presenter3);
    }

    /**
     * momentAdapter is set when the view setup in onCreateView asked createPageAdapter for it. The
     * loading state goes up before lazyLoad, which now passes the view check that the base
     * onViewCreated has just set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (momentAdapter != null) {
            momentAdapter.bindRecyclerView(recyclerView);
        }
        showLoading();
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs after super so lazyLoad reads the new hint. A page made visible before its view
        // exists loads later from onViewCreated.
        lazyLoad();
        if (isVisibleToUser) {
            // Each time the page becomes visible, a tracking event is sent with a label that
            // depends on whether presenter3 is the user's own.
            BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13945)
                    .setSvar1Value(presenter3.isSelf() ? "主态" : "客态"));
        }
        if (momentAdapter != null) {
            momentAdapter.onVisibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        if (momentAdapter != null) {
            // The base handling runs first, and then the adapter releases its resources.
            momentAdapter.releaseResources();
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        // presenter3 is reset after the base has cleared the rows.
        presenter3.reset();
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onRetry() {
        // A null mActivity ends the retry. Without a network, only a toast is shown and no request
        // is made.
        if (mActivity == null) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
            ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
        } else {
            showLoading();
            presenter3.loadData(true);
        }
    }

    @Override
    protected String getPageName() {
        return "动态";
    }

    @Override
    public void onMomentSelected(final MomentEntity moment) {
        // The listener reads the tag only when the positive button is pressed, so the moment
        // selected last is the one deleted: selecting A and then B before confirming removes B.
        if (deleteDialog == null) {
            deleteDialog = DialogUtils.showViewTitleDialog(getActivity(), null, "确认删除动态吗?",
                    "删除", "取消", true, false, new DialogUtils.SimpleDialogButtonListener() {
                        @Override
                        public void onNegativeClick(DialogInterface dialog) {

                        }

                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            // The dialog is dismissed first. A window that cannot be read leaves
                            // momentEntity null, and then nothing is deleted.
                            dialog.dismiss();
                            BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13949));
                            MomentEntity momentEntity = null;
                            try {
                                momentEntity = (MomentEntity) deleteDialog.getWindow().getDecorView().getTag();
                            } catch (Exception e) {
                            }
                            if (momentEntity != null) {
                                presenter3.deleteMoment(momentEntity);
                            }
                        }
                    });
        }
        if (deleteDialog.getWindow() != null) {
            deleteDialog.getWindow().getDecorView().setTag(moment);
        }
        // A dialog that is already open keeps showing, now tagged with the new moment.
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * createPageAdapter builds the adapter if needed. If this removal empties the list, the
     * adapter observer reloads from the start.
     */
    public void removeMoment(MomentEntity momentEntity) {
        createPageAdapter().removeItem(momentEntity);
        scheduleRefresh(momentEntity);
        EventBus.getDefault().post(new UpdateCountEvent());
    }

    /**
     * Only moments with pictures trigger a refresh. Removing and reposting the same runnable
     * debounces the calls: two such moments removed 300 ms apart give one
     * MomentPictureChangedEvent about 1000 ms after the second.
     */
    private void scheduleRefresh(MomentEntity momentEntity) {
        if (momentEntity.d_daily != null
                && momentEntity.d_daily.picture_file_list != null
                && momentEntity.d_daily.picture_file_list.size() > 0) {
            if (recyclerView != null) {
                recyclerView.removeCallbacks(refreshRunnable);
                recyclerView.postDelayed(refreshRunnable, 1000);
            }
        }
    }

    /**
     * Set on every task by attachPublishTask. Status 1 shows a success toast and status 2 a
     * failure toast; other statuses only update the row.
     */
    private MomentUploadTask.UploadListener publishListener = new MomentUploadTask.UploadListener() {

        @Override
        public void onStatusChanged(final MomentEntity momentEntity) {
            if (momentAdapter == null) {
                return;
            }

            final ArrayList<MomentEntity> momentEntities = momentAdapter.getDataList();
            if (momentEntities == null) {
                return;
            }

            // Wish moments (label_type 1) get their toast, count update and tracking here, because
            // attachPublishTask does not add them to the list.
            if (momentEntity.d_wish != null
                    && momentEntity.d_wish.label_type == 1) {
                if(momentEntity.getPublishStatus() == 1){
                    ToastUtils.showShort("发布成功!");
                    EventBus.getDefault().post(new UpdateCountEvent());
                    BiController.getInstance().trackSync(new ItemStatEvent
                            (getBaseActivity(), TrackEvent.eventWishPublishSuccess)
                            .setSvar1Value(momentEntity.getPrimaryId()));
                }else if(momentEntity.getPublishStatus() == 2) {
                    ToastUtils.showShort("发布失败!");
                }
            }

            final int index = momentEntities.indexOf(momentEntity);
            // Moments that are not in the list stop here.
            if (index == -1) {
                return;
            }

            if (momentEntity.getPublishStatus() == 1) {
                ToastUtils.showShort("发布成功!");
                scheduleRefresh(momentEntity);
                // The publish time is stamped locally as yyyy-MM-dd HH:mm:ss in the device's
                // default locale.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                momentEntity.add_time = formatter.format(new Date()).toString();
                BiController.getInstance().dispatch(TrackEvent.event13944);
                EventBus.getDefault().post(new UpdateCountEvent());
            }
            // The status is copied onto the list's own item at that index, which need not be the
            // task's object, and then the whole list is redrawn.
            MomentEntity dataItem = momentAdapter.getItem(index);
            dataItem.updatePublishStatus(momentEntity.getPublishStatus());
            momentAdapter.notifyDataSetChanged();
        }

        @Override
        public void onProgress(MomentEntity momentEntity, int progress) {
        }
    };

    /**
     * The listener is set before the wish check, so wish tasks still report their status. The list
     * scrolls to the top whenever a view exists.
     */
    public void attachPublishTask(MomentUploadTask task) {
        if (presenter3 == null) {
            return;
        }
        task.setUploadListener(publishListener);
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }

        MomentEntity momentEntity = task.getMomentEntity();
        if (momentEntity.d_wish != null
                && momentEntity.d_wish.label_type == 1) {
            return;
        }

        presenter3.addMoment(task.getMomentEntity());
    }

    /**
     * Kept as one final instance so that removeCallbacks in scheduleRefresh cancels a pending
     * earlier post.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new MomentPictureChangedEvent());
        }
    };

    @Override
    public void loadWithArgs(Bundle argument, boolean autoRefresh) {
        // A page without a presenter only stores the arguments in a new presenter and loads
        // nothing.
        if (presenter3 == null) {
            presenter3 = new MomentListPresenter(this, argument);
            return;
        }
        presenter3.receiveBundle(argument);
        // When visible with autoRefresh, it reloads only if lazyLoad has already run. Otherwise
        // the rows of the previous target go and showItems with no data shows the empty state,
        // so that lazyLoad loads the new target's moments once the page shows.
        if (getUserVisibleHint() && autoRefresh) {
            if (loaded) {
                presenter3.loadData(true);
            }
        } else {
            if (momentAdapter != null) {
                momentAdapter.clear();
            }
            showItems(true, null);
        }
        // Drafts are refreshed for the new arguments on every path that has a presenter.
        refreshDrafts();
    }

    @Override
    public void setPresenter(Object presenter) {
        // Routes the untyped setter to the typed base one; an argument of any other type throws
        // ClassCastException.
        setPresenter((LikeMeContract.PresenterContract) presenter);
    }

    public void attachPresenter(LikeMeContract.PresenterContract presenter) {
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // A pager layout also makes the base getPlayGifItems return null for this page.
        return new LinearPagerLayoutManager(getActivity());
    }

    @Override
    protected ViewHolderAdapter createPageAdapter() {
        // Made once and cached, because the base calls this several times. presenter3 must exist
        // by now; the mode is 1 when presenter3.isSelf() is true and 2 otherwise.
        if (momentAdapter == null) {
            momentAdapter = new MomentAdapter(this,
                    presenter3.isSelf() ? 1 : 2) {

                @Override
                public boolean shouldInterceptScroll(RecyclerView recyclerView, int scrollState) {
                    boolean momentLoadMore = false;
                    int itemCount = recyclerView.getLayoutManager().getItemCount();
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    if (presenter3 != null && TwoThirdsRefreshStrategy.INSTANCE.
                            canRefreshToNextPage(lastVisibleItemPosition, itemCount, presenter3.hasMore())) {
                        presenter3.loadData(false);
                        momentLoadMore = true;
                    }
                    return momentLoadMore;
                }
            };
            // Later offsets arrive through setPageOffset.
            momentAdapter.refreshHeaderHeight(pageOffset);
            momentAdapter.setItemClickListener(this);
            momentAdapter.onPageShow();

            // Deleting the last remaining moment empties the adapter, which resets presenter3 and
            // reloads the first page.
            momentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    // Reload from the start once the list has become empty
                    if(momentAdapter.isEmpty()){
                        presenter3.reset();
                        presenter3.loadData(true);
                    }
                }
            });
        }
        return momentAdapter;
    }

    @Override
    public void setPageOffset(int pageOffset) {
        // super handles the grid adapter, and the moment adapter is updated here.
        super.setPageOffset(pageOffset);
        if (momentAdapter != null) {
            momentAdapter.refreshHeaderHeight(this.pageOffset);
        }
    }

    @Override
    public boolean isAttached() {
        return false;
    }

    @Override
    public void showResult(boolean succeed, int code, String error) {
        // Only an empty list shows the error row. When rows are present, a failed load leaves them
        // as they are.
        if (momentAdapter != null && momentAdapter.isEmpty()) {
            showError();
        }
    }

    @Override
    public void showItems(boolean firstPage, List list) {
        // With no items, an empty adapter shows its empty state and a non-empty one shows the
        // no-more footer. Without an adapter nothing changes.
        if (list == null || list.size() == 0) {
            if (momentAdapter != null) {
                if (momentAdapter.isEmpty()) {
                    showEmpty();
                } else {
                    showNoMore();
                }
            }
        } else {
            if (firstPage) {
                createPageAdapter().setData(list);
            } else {
                // The NO_MORE marker row is removed before appending, so it does not end up above
                // the new rows.
                createPageAdapter().removeItem(MomentEntity.NO_MORE);
                createPageAdapter().addData(list);
            }
            showContent();
        }
    }

    /**
     * The presenter hands over a moment that the server deleted: it leaves the list.
     */
    @Override
    public void addItem(Object item) {
        if (item != null && createPageAdapter() != null) {
            removeMoment((MomentEntity) item);
        }
    }

    @Override
    public void loadData(boolean init) {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded to the adapter after the base has updated GIF playback;
        // onStop maps to the adapter's onPause and onDestroy to its onDestroyView.
        if (momentAdapter != null) {
            momentAdapter.resumeVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (momentAdapter != null) {
            momentAdapter.pauseVisible();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (momentAdapter != null) {
            momentAdapter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (momentAdapter != null) {
            momentAdapter.onDestroyView();
        }
    }

    public void onEventMainThread(CodeLabel label) {
        // Reload the own moment list after a one second delay
        Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long o) {
                        if (presenter3 != null && presenter3.isSelf()) {
                            presenter3.loadData(true);
                            EventBus.getDefault().post(new UpdateCountEvent());
                        }
                    }
                });
    }

    /**
     * showError, showEmpty and showNoMore all keep the list visible and let the adapter draw the
     * state as a row. These three call loadingView and momentAdapter without null checks, so they
     * need the view and the adapter to exist.
     */
    protected void showError() {
        loadingView.hideLoading();
        momentAdapter.showLoadError();
        ViewUtils.show(recyclerView);
        ViewUtils.hide(emptyView);
    }

    protected void showContent() {
        // A publish task attached before the view exists lists its moment with no view yet.
        if (loadingView != null) {
            loadingView.hideLoading();
        }
        ViewUtils.show(recyclerView);
        ViewUtils.hide(emptyView);
    }

    protected void showEmpty() {
        loadingView.hideLoading();
        momentAdapter.showEmptyState();
        ViewUtils.show(recyclerView);
        ViewUtils.hide(emptyView);
    }

    protected void showNoMore() {
        loadingView.hideLoading();
        momentAdapter.showNoMore();
        ViewUtils.show(recyclerView);
        ViewUtils.hide(emptyView);
    }

    protected void showLoading() {
        // Unlike the other states, this one shows the empty view, which carries the loading view,
        // and hides the list.
        loadingView.showLoading();
        ViewUtils.show(emptyView);
        ViewUtils.hide(recyclerView);
    }
}
