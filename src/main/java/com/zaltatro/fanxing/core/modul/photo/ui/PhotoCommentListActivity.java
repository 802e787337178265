/*
 * Screen listing comments on one photo, with pull-to-refresh, paging at the list bottom, and an
 * input bar for writing comments. Loading and sending run in CommentPresenter, which is given the
 * CommentHandler. The handler's switch calls the private view methods that swap between loading,
 * list and empty states and update the adapter. Opening the input bar disables sliding, and
 * closing it re-enables sliding. selectedComment holds the comment last tapped, or null after the
 * top-right button, and is passed to the presenter on send.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoCommentAdapter;
import com.zaltatro.fanxing.core.modul.photo.comment.CommentInputHandler;
import com.zaltatro.fanxing.core.modul.photo.comment.CommentPresenter;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.widget.ResizeLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrDefaultHandler;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoCommentListActivity extends BaseUIActivity implements View.OnClickListener {
    private View bottomBar;

    private View loadingView;
    private View emptyView;

    private CommentInputHandler inputHelper;
    private PhotoCommentAdapter commentAdapter;
    private PtrFrameLayout refreshLayout;

    private Dialog progressDialog;
    private CommentPresenter presenter;

    /**
     * -1 marks a value missing from the launch Intent, matching the defaults used when reading the
     * extras.
     */
    private long userId = -1;
    private int photoId = -1;
    private int photoIndex = -1;

    private PhotoCommentInfo selectedComment;
    private CommentHandler handler;

    /**
     * The extra keys must match the ones read in onCreate.
     */
    public static void start(Context context, long userId, int photoId,
                             int photoIndex) {
        final Intent intent = new Intent(context, PhotoCommentListActivity.class);
        intent.putExtra("UserId", userId);
        intent.putExtra("PhotoId", photoId);
        intent.putExtra("PhotoIndex", photoIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.gm);

        initViews();
        // The handler is created before the presenter and the input helper, because both are given
        // it.
        handler = new CommentHandler(this);
        userId = getIntent().getLongExtra("UserId", -1);
        photoId = getIntent().getIntExtra("PhotoId", -1);
        photoIndex = getIntent().getIntExtra("PhotoIndex", -1);

        presenter = new CommentPresenter(this, handler, userId, photoId, photoIndex);
        // initViews has already switched to the loading view, so the first load starts from the
        // spinner.
        presenter.refresh();
        inputHelper = new CommentInputHandler(this, bottomBar, handler);
    }

    @Override
    protected void onDestroy() {
        presenter.hideDialog();
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes the input bar first, then the back press continues to the default handling.
        if (null != inputHelper) {
            inputHelper.hide();
        }
        super.onBackPressed();
    }

    private void dismissDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private void initViews() {
        refreshLayout = (PtrFrameLayout) findView(R.id.y3);
        loadingView = findView(R.id.y9);
        emptyView = findView(R.id.qq);
        bottomBar = findView(R.id.xo);
        ((ImageView) findView(emptyView, R.id.qr)).setImageResource(R.drawable.yj);
        commentAdapter = new PhotoCommentAdapter(this);
        ListView listView = (ListView) findView(R.id.y2);
        listView.setAdapter(commentAdapter);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh reloads through the presenter; the header is ended later by
                // finishRefresh in handler cases 2, 3 or 4.
                presenter.reload();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean atBottom;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && atBottom) {
                    // Paging waits until scrolling stops, so a fling past the end asks for one
                    // page rather than one per scroll callback.
                    presenter.loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // True when the last visible row is the last or next-to-last item: with 20 items,
                // first row 14 and 5 visible, 19 >= 19 holds.
                atBottom = totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }

        });
        commentAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCommentClick(position);
            }
        });
        commentAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                onCommentLongPress(position);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        ResizeLayout rl = (ResizeLayout) findView(R.id.a5s);
        rl.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h) {
                inputHelper.updateKeyboardState(w, h);
                // -2: keyboard hidden
                if (!bottomBar.isShown() && w == -2) {
                    setSlidingEnabled(true);
                }
            }

        });
        addTopRightButton();
        showLoading();
    }

    private void addTopRightButton() {
        View view = getLayoutInflater().inflate(R.layout.go, null);
        view.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = AndroidUtils.dpToPx(this, 10.0f);
        lp.gravity = Gravity.CENTER;
        setTopRightView(view, lp);
    }

    private void showLoading() {
        refreshLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showContent() {
        refreshLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showErrorText(String text) {
        // Only sets the empty view's text; callers decide visibility, as case 1 does by running
        // updateEmptyState first.
        TextView refreshText = (TextView) findView(emptyView, R.id.qs);
        refreshText.setText(text);
    }

    private void showList() {
        refreshLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    private void showEmptyView() {
        refreshLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        showErrorText("暂无评论哦~");
        // Tapping the empty view retries by returning to the spinner and reloading. The listener
        // is replaced on each call.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                presenter.reload();
            }

        });
    }

    public void updateEmptyState() {
        // Visibility follows the adapter's current data, so local inserts and removals can switch
        // between list and empty view.
        if (commentAdapter.getDataList().isEmpty()) {
            showEmptyView();
        } else {
            showList();
        }
    }

    private void removeComment(int position, PhotoCommentInfo resp) {
        commentAdapter.removeItemAt(position);
        commentAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void addComment(PhotoCommentInfo resp) {
        inputHelper.hide();
        setSlidingEnabled(true);
        // New comments are inserted at the top of the list.
        commentAdapter.insertItem(0, resp);
        updateEmptyState();
    }

    private void setComments(List<PhotoCommentInfo> dataList) {
        // A null list keeps the old data but still refreshes the list/empty state.
        if (commentAdapter != null && dataList != null) {
            commentAdapter.setData(dataList);
        }
        updateEmptyState();
    }

    private void appendComments(List<PhotoCommentInfo> dataList) {
        if (commentAdapter != null && dataList != null) {
            commentAdapter.addData(dataList);
        }
        updateEmptyState();
    }

    private void onCommentLongPress(int position) {
        if (userId != UserSession.getUserId() && userId != -1) {
        }
        // A long press only records the comment; nothing else is shown here.
        selectedComment = commentAdapter.getItem(position);
    }

    private void onCommentClick(int position) {
        selectedComment = commentAdapter.getItem(position);
        // The tapped comment becomes the target handed to the presenter on send, and its nickname
        // fills the input hint.
        String hint = String.format("回复%s:", selectedComment.nickName);
        inputHelper.showWithHint(hint);
        setSlidingEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.a5w) {
            // Clearing selectedComment means a later send (case 5) passes null as the target
            // comment.
            selectedComment = null;
            inputHelper.show();
            setSlidingEnabled(false);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back hides the input bar if it is open. The key is consumed only in that case;
            // otherwise normal back handling continues.
            boolean result = inputHelper.hideIfShowing();
            if (!bottomBar.isShown()) {
                setSlidingEnabled(true);
            }
            if (result) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Holds the activity weakly so queued messages do not keep a closed screen in memory. Messages
     * that arrive after the activity is collected are dropped.
     */
    static class CommentHandler extends Handler {
        private WeakReference<PhotoCommentListActivity> activityRef;

        public CommentHandler(PhotoCommentListActivity activity) {
            activityRef = new WeakReference<PhotoCommentListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoCommentListActivity act = activityRef.get();
            if (act != null) {
                switch (msg.what) {
                    case 0: {
                        act.showLoading();
                        break;
                    }
                    // An error keeps the current list or empty state and only changes the empty
                    // view's text.
                    case 1: {
                        act.updateEmptyState();
                        act.showErrorText((String) msg.obj);
                        break;
                    }
                    // Replaces the list. obj must be a non-null list, because its size is read
                    // after setComments; an empty result shows the empty view.
                    case 2: {
                        act.showList();
                        act.finishRefresh();
                        act.setComments((List<PhotoCommentInfo>) msg.obj);
                        if(((List<PhotoCommentInfo>)msg.obj).size() == 0) {
                            act.showEmptyView();
                        } else {
                            act.showList();
                        }
                        break;
                    }
                    // Appends a further page of comments and ends any pull-to-refresh.
                    case 3: {
                        act.showList();
                        act.finishRefresh();
                        act.appendComments((List<PhotoCommentInfo>) msg.obj);
                        act.showList();
                        break;
                    }
                    // Only stops the refresh header, leaving the list as it is.
                    case 4: {
                        act.finishRefresh();
                        break;
                    }
                    case 5: {
                        // obj carries the typed text, and the target is whichever comment is
                        // selected at send time.
                        act.presenter.sendComment(act.selectedComment, (String) msg.obj);
                        break;
                    }
                    case 6: {
                        act.inputHelper.hide();
                        act.setSlidingEnabled(true);
                        break;
                    }
                    case 7: {
                        act.addComment((PhotoCommentInfo) msg.obj);
                        break;
                    }
                    case 8: {
                        // arg1 gives the adapter position to remove.
                        act.removeComment(msg.arg1, (PhotoCommentInfo) msg.obj);
                        break;
                    }
                    default:
                        break;
                }
            }
        }

    }
}
