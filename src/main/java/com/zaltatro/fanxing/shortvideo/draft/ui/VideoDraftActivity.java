/*
 * Hosts the draft list screen and is both the DraftView the presenter reports to and the
 * DraftActionListener the row adapter calls. Row taps and the top-right clear action pass through
 * confirmation dialogs before reaching the presenter. Reloads go through DraftPageHelper:
 * showEmpty asks it to refresh, its loadData calls presenter.loadDrafts, and showDrafts fills the
 * adapter and reports the load back to it. Deleting a draft, or a refresh-type DraftEvent,
 * triggers a full reload rather than removing a single row.
 */
package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.draft.adapter.VideoDraftAdapter;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftEvent;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoDraftActivity extends BaseUIActivity implements View.OnClickListener,
        VideoDraftAdapter.DraftActionListener, DraftContract.DraftView {

    private Dialog loadingDialog;

    private DraftPageHelper emptyPageHelper;

    private VideoDraftAdapter adapter;
    private View emptyView;
    private RecyclerView recyclerView;
    private DraftHandler handler;

    private DraftContract.DraftPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903203);
        // The presenter is registered with the base activity's presenter manager as soon as it is
        // created, before initViews can trigger the first load.
        presenter = new DraftPresenterImpl(this);
        getPresenterManager().addPresenter(presenter);
        handler = new DraftHandler(this);
        initViews();
    }

    static class DraftHandler extends Handler {
        private WeakReference<VideoDraftActivity> activityRef;

        public DraftHandler(VideoDraftActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private void initViews() {
        setTitle("草稿箱");
        initTopRightView();
        // Shown by default; DraftPageHelper.showContent hides it once content is displayed.
        emptyView = findViewById(R.id.k);
        emptyPageHelper = new DraftPageHelper(this);
        emptyPageHelper.setNormalViewId(R.id.y3);
        // The same view serves as both the normal and the pull-refresh view. The RecyclerView is
        // taken from the helper, so onViewEvent must run first.
        emptyPageHelper.setPullRefreshViewId(R.id.y3);
        emptyPageHelper.onViewEvent(getContentView());
        recyclerView = (RecyclerView) emptyPageHelper.getTargetView();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearPagerLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The activity itself is the adapter's action listener, so edit and delete taps land in
        // onEdit and onDelete.
        adapter = new VideoDraftAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // Starts the first display through the page helper's refresh rather than filling the
        // adapter directly.
        showEmpty();
    }

    private void initTopRightView() {
        // Inflated with no parent, so the layout params are set here: wrap content, a 10 dp right
        // margin and centered.
        final View root = getLayoutInflater().inflate(R.layout.dp, null);
        root.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = AndroidUtils.dpToPx(this, 10.0F);
        lp.gravity = Gravity.CENTER;
        setTopRightView(root, lp);
    }

    @Override
    public void onDelete(final VideoDraft draft) {
        // The stat event is tracked as soon as delete is tapped, before the user confirms.
        BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13578));
        DialogUtils.showConfirmDialog(this, null,
                "确定要删除你千幸万苦拍摄的视频吗", "确定", "取消", new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        presenter.deleteDraft(draft);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onEdit(final VideoDraft draft) {
        // Tracking comes after the edit call, so it is recorded even when the presenter refuses
        // the edit during an upload or reports a broken draft.
        presenter.editDraft(this, draft);
        BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13577));
    }

    @Override
    public void showBrokenDraftDialog(final VideoDraft draft) {
        DialogUtils.showConfirmDialog(this, null, "当前草稿已经损坏，是否删除",
                "确定", "取消", new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        presenter.deleteDraft(draft);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void showDrafts(List<VideoDraft> drafts) {
        // A non-empty list replaces the adapter data wholesale, while a null or empty one clears
        // it. Either way the helper is told the load succeeded, stamped with the current time.
        if (drafts != null && !drafts.isEmpty()) {
            adapter.clear();
            adapter.setData(drafts);
            adapter.notifyDataSetChanged();
        } else {
            clearList();
        }
        emptyPageHelper.onLoadingSuccess(emptyPageHelper.getPageSize(), false, System.currentTimeMillis());
    }

    @Override
    public void onDraftDeleted(VideoDraft draft) {
        // Reloads the whole list instead of removing one row, so the grouping and ordering are
        // recomputed after each deletion.
        showEmpty();
    }

    public void clearList() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        emptyPageHelper.onLoadingSuccess(emptyPageHelper.getPageSize(), false, System.currentTimeMillis());
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showLoading(String txt) {
        // Dismisses any dialog still showing first, so loadingDialog refers only to the newest
        // one.
        hideLoading();
        loadingDialog = DialogUtils.createTipsDialog(this, txt);
    }

    @Override
    public void showEmpty() {
        // Guarded against calls made before initViews has created the helper.
        if (emptyPageHelper != null) {
            emptyPageHelper.refresh(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vg:
                // Clearing is offered only when the list has data; an empty list just shows a
                // toast.
                if (emptyPageHelper != null && !emptyPageHelper.isDataEmpty()) {
                    DialogUtils.showConfirmDialog(this, null,
                            "确定要清空草稿箱里的所有视频吗", "确定", "取消", new DialogUtils.DialogButtonListener() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                    presenter.clearAll();
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    ToastUtils.makeText(this, "草稿箱是空的哦");
                }
                break;
        }
    }

    /**
     * Inner class, so it reads the activity's presenter, adapter and emptyView directly.
     */
    public class DraftPageHelper extends AbsPageDelegate {

        public DraftPageHelper(Activity activity) {
            super(activity);
        }

        @Override
        protected void loadData(PageItem page) {
            presenter.loadDrafts();
        }

        @Override
        protected boolean isDataEmpty() {
            // A null adapter counts as empty, since the helper is created and wired up in
            // initViews before the adapter exists.
            return adapter == null || adapter.getDataList().isEmpty();
        }

        @Override
        protected void showContent() {
            super.showContent();
            emptyView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(DraftEvent draftEvent) {
        // Only the refresh type is acted on; update and delete events are ignored here.
        if (draftEvent.type == DraftEvent.TYPE_REFRESH) {
            onDraftDeleted(draftEvent.draft);
        }
    }

    @Override
    protected String getPageName() {
        return "视频草稿";
    }
}
