/*
 * Lets the user pick one of their own published videos from a paged three-column grid and submit
 * it to an activity. The inner OpusListController loads pages through VideoListRequest and uses
 * lastOpusId as the paging cursor. appendOpusList either replaces or extends the adapter's list,
 * and the scroll listener asks for the next page once the grid stops at its bottom. A tap in
 * onItemSelected updates both selectedOpus and each item's isSelect flag. The submit button then
 * sends the chosen id through ActivityVideoSubmitRequest and finishes the activity on success.
 * onCreate must build the adapter before onViewCreated runs, because initViews attaches it and
 * creates the controller that refresh uses.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import android.app.Activity;
import android.os.Bundle;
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
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.pkdetail.adapter.PkSelectableAdapter;
import com.zaltatro.collegeshortvideo.module.pkdetail.view.EmptyPkStub;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.ActivityVideoSubmitRequest;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.shortvideo.decoration.GridTopSpacingDecoration;
import com.zaltatro.fanxing.shortvideo.opus.request.VideoListRequest;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;

public class PKOpusSelectFragment extends BaseFragment implements View.OnClickListener, PkSelectableAdapter.OnItemSelectListener {
    private RecyclerView recyclerView;
    private FixGridLayoutManager layoutManager;
    private OpusListController listController;

    private PkSelectableAdapter opusAdapter;
    private TextView submitButton;
    /**
     * The single chosen item, or null when nothing is chosen. It is kept in step with the isSelect
     * flags in the adapter's list, and submitOpus refuses to send anything while it is null.
     */
    private OpusInfo selectedOpus;
    // Id of the last loaded opus, sent as the paging cursor
    private String lastOpusId = "";

    /**
     * Read from the "extra_key_int" argument and left at 0 when there are no arguments. It is sent
     * as the first parameter of the submit request and compared with 10 when the submit succeeds.
     */
    private int sourceType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before any view exists, so initViews can attach it and the
        // controller's isDataEmpty can read it.
        opusAdapter = new PkSelectableAdapter(getContext());
        opusAdapter.setItemSelectListener(this);
        if (getArguments() != null) {
            sourceType = getArguments().getInt("extra_key_int");
        }

        // Only a context that is a FacadeHost with a non-null facade gets the receiver registered.
        // FacadeEventReceiver ignores every event it is given.
        if (getContext() instanceof FacadeHost) {
            Facade facade = ((FacadeHost) getContext()).getFacade();
            if (facade != null) facade.addPresenter(new FacadeEventReceiver(facade));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Must come after initViews, which is where listController is created. This call starts
        // loading the first page.
        listController.refresh(true);
    }

    @Override
    protected String getPageName() {
        return "我的作品";
    }

    private void initViews(View view) {
        StatusBarUtils.fitStatusBar(getContext(), view.findViewById(R.id.avq));
        view.findViewById(R.id.b1e).setOnClickListener(this);
        submitButton = (TextView) view.findViewById(R.id.b1g);
        submitButton.setOnClickListener(this);

        listController = new OpusListController(getActivity());
        listController.setNormalViewId(R.id.ac);
        // With pull-to-refresh off, new pages arrive only through the scroll listener and
        // onLoadMore. A full reload happens only through the placeholder click handlers.
        listController.setPullToRefreshEnabled(false);
        listController.onViewEvent(view.findViewById(R.id.b1d));

        layoutManager = new FixGridLayoutManager(mActivity, 3, RecyclerView.VERTICAL, false);
        recyclerView = ((RecyclerView) view.findViewById(R.id.ac));
        recyclerView.addItemDecoration(new GridTopSpacingDecoration(AndroidUtils.getOneDpInPx(mActivity)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(opusAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b1e:
                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;
            case R.id.b1g:
                // Submits only when the tap is not a rapid repeat and checkStudentAuth returns
                // false.
                if (!ClickUtils.isFastClick() && !AppNavigator.checkStudentAuth(getActivity()))
                    submitOpus();
                break;
        }
    }


    @Override
    public void onItemSelected(OpusInfo item, int position) {
        // Tapping an unselected item makes it the only selected entry, because every other item
        // with a different id is cleared. Tapping the selected item again clears both it and
        // selectedOpus. Example: with A selected, tapping C sets A false and C true, and
        // selectedOpus becomes C. Tapping C again leaves nothing selected.
        if (!item.isSelect) {
            selectedOpus = item;
            for (int i = 0; i < opusAdapter.getDataList().size(); i++) {
                if (opusAdapter.getDataList().get(i).getId().equals(item.getId())) {
                    opusAdapter.getDataList().get(i).isSelect = true;
                } else {
                    opusAdapter.getDataList().get(i).isSelect = false;
                }

            }
        } else {
            selectedOpus = null;
            item.isSelect = false;
        }
        // A full refresh is needed because up to two rows can change in one tap: the newly
        // selected one and the one that was cleared.
        opusAdapter.notifyDataSetChanged();
    }

    private class OpusListController extends AbsPageDelegate {
        public OpusListController(Activity activity) {
            super(activity, 0);
        }

        @Override
        protected void loadData(PageItem page) {
            VideoListRequest opusListProtocol = new VideoListRequest(PKOpusSelectFragment.this.getContext());
            // Clearing the cursor on the first page does two things. The request starts from the
            // beginning, and appendOpusList sees an empty cursor and replaces the list instead of
            // appending to it.
            if (isFirstPage(page.getPage())) {
                PKOpusSelectFragment.this.lastOpusId = "";
            }
            // The request sends the current user's id with the cursor. Its outcome goes to exactly
            // one of the four callbacks below.
            opusListProtocol.requestVideoList(1, UserSession.getKugouId(), PKOpusSelectFragment.this.lastOpusId, new HttpProtocol.JsonArrayCallback() {
                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    OpusListController.this.getStatusView().setEmptyText("");
                    // The value of isFromCache() is passed on as the isPullRefresh argument of
                    // handleLoadFailure.
                    OpusListController.this.handleLoadFailure(errorCode, errorMessage, isFromCache(), page);
                }

                @Override
                public void onNetworkError() {
                    OpusListController.this.getStatusView().setEmptyText("");
                    // A network error skips handleLoadFailure and goes to the error state through
                    // startLoadMoreRotation.
                    OpusListController.this.startLoadMoreRotation();
                }

                @Override
                public void onEmpty() {
                    OpusListController.this.onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                }

                @Override
                public void onArray(JSONArray jsonArray) {
                    List<OpusInfo> data = OpusInfoParser.parseOpusArray(jsonArray);
                    // A non-empty page is appended and its size is reported. An empty page shows
                    // the R.string.abt toast if it came after the first page, or the empty-state
                    // text and icon if it was the first. Either way the controller is told that
                    // zero items arrived, so loading ends.
                    if (data != null && data.size() > 0) {
                        OpusListController.this.appendOpusList(data);
                        OpusListController.this.onLoadingSuccess(data.size(), isFromCache(), getLastUpdateTime());
                    } else {
                        if (!OpusListController.this.isFirstPage(page.getPage())) {
                            ToastUtils.makeTextForResource(PKOpusSelectFragment.this.getContext(), R.string.abt, 0);
                        } else {
                            PKOpusSelectFragment.this.showEmptyState();
                        }
                        OpusListController.this.onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                    }
                }
            });
        }

        @Override
        public void onLoadMore() {
            // If hasNextPage returns false, loading is finished and the abt toast is
            // shown without any request being made.
            if (!hasNextPage()) {
                finishLoading();
                ToastUtils.makeTextForResource(PKOpusSelectFragment.this.getContext(), R.string.abt, 0);
            } else {
                super.onLoadMore();
            }
        }

        @Override
        public boolean isDataEmpty() {
            // Counts as empty both before the adapter exists and when its list has no items.
            return opusAdapter == null || opusAdapter.getDataList().isEmpty();
        }

        @Override
        protected void showEmptyState() {
            // With no videos to choose from, the submit button is disabled and dimmed to 0.2
            // alpha. The fragment's empty text and retry listener are set before the base class
            // shows the empty state.
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.2F);
            PKOpusSelectFragment.this.showEmptyState();
            super.showEmptyState();
        }

        public void appendOpusList(List<OpusInfo> opusList) {
            // firstPage must be read before lastOpusId is overwritten on the next line. Example:
            // on the first load the cursor is "", so the list is replaced and the cursor becomes
            // the last item's id. The next page then sees a non-empty cursor and appends. The
            // caller guarantees that opusList is non-empty, so the last-element lookup has an item
            // to read.
            boolean firstPage = TextUtils.isEmpty(lastOpusId);
            lastOpusId = opusList.get(opusList.size() - 1).getId();
            if (firstPage || opusAdapter.getDataList().isEmpty()) {
                opusAdapter.setData(opusList);
            } else {
                opusAdapter.addData(opusList);
            }
        }

        private void startLoadMoreRotation() {
            // Does nothing once the activity is gone, so no UI is touched after the screen has
            // closed.
            if (!isActivityGone()) {
                showErrorState();
                onNoNetwork();
            }
        }

        private void handleLoadFailure(Integer errorCode, String errorMessage, boolean isPullRefresh, PageItem page) {
            if (!isActivityGone()) {
                // The server's message is shown only when there is an error code and the message
                // is non-empty. In every other case R.string.fv is shown.
                if (errorCode != null && !TextUtils.isEmpty(errorMessage)) {
                    getStatusView().setErrorText(errorMessage);
                } else {
                    getStatusView().setErrorText(getActivity().getString(R.string.fv));
                }
                showErrorState();
                onLoadError(isPullRefresh, errorCode, errorMessage);
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new SVImageScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Loading is triggered once scrolling settles and the grid cannot scroll further down
            // (direction 1). hasNextPage stops extra requests after the last page.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (listController != null && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    if (listController.hasNextPage()) {
                        listController.loadPage(true);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private void showEmptyState() {
        listController.getStatusView().setEmptyText("您还没有已发布的作品");
        listController.getStatusView().setEmptyIconRes(R.drawable.a_8);
        // In the empty state, tapping reloads from the start. The error listener is replaced so
        // only one retry path stays active.
        listController.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    listController.refresh(true);
                }
            }
        });
    }

    private void showErrorState() {
        // Clears the empty text so the error text from handleLoadFailure or the base class is what
        // appears.
        listController.getStatusView().setEmptyText("");
        listController.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity != null) {
                    // When the device is offline, the listener shows the R.string.vw toast and
                    // does not send a request. Otherwise it reloads from the first page.
                    if (!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                        ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                    } else {
                        listController.refresh(true);
                    }
                }
            }
        });
        listController.getStatusView().setPlaceholderClickListener((View.OnClickListener) null);
    }


    /**
     * A member-less marker that combines Presenter with this fragment's receiver type.
     */
    interface FacadeListener extends Presenter {
    }

    class FacadeEventReceiver extends FacadePresenter implements FacadeListener {

        public FacadeEventReceiver(Facade facade) {
            super(facade);
        }

        @Override
        public void dispatchEvent(int eventId, Bundle data) {

        }
    }

    private void submitOpus() {
        // No request is sent without a selection, only a toast.
        if (selectedOpus == null) {
            ToastUtils.makeToast(mActivity, "请选择发布视频", 500);
        } else {
            // The tracking event is recorded synchronously, before the submit request is built.
            BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13473));
            ActivityVideoSubmitRequest publishProtocol = new ActivityVideoSubmitRequest(getContext());
            // Sends sourceType and the chosen video's id, with two empty strings for the remaining
            // text parameters.
            publishProtocol.submitActivityVideo(sourceType, selectedOpus.getId(), "", "", new HttpProtocol.RawStringCallback() {
                @Override
                public void onSuccess(String data) {
                    // EmptyPkStub is posted on the default EventBus only for H5-match sessions or
                    // when sourceType is 10. The success toast and finish happen in every success
                    // case.
                    if (UserSession.isFromH5Match() || sourceType == 10) {
                        EventBus.getDefault().post(new EmptyPkStub());
                    }
                    ToastUtils.makeToast(getContext(), "报名成功,请等待视频审核", 600);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    // Falls back to the fixed failure text whenever the server gives no message.
                    if (errorMessage == null || TextUtils.isEmpty(errorMessage)) {
                        ToastUtils.makeToast(getContext(), "报名失败", 500);
                    } else {
                        ToastUtils.makeToast(getContext(), errorMessage, 500);
                    }
                }

                @Override
                public void onNetworkError() {
                    ToastUtils.makeToast(getContext(), "网络繁忙", 500);
                }
            });
        }
    }
}
