/*
 * Binds the expression detail layout: a sticky scrolling header with a title bar that fades in, a
 * bottom action bar bound to the expression, and a comment list owned by
 * ExpressionCommentPresenter. The presenter delivers the entity through showExpression, which
 * rebinds the bar and points the comments at it. ReportEvents from the comment list then keep the
 * bar's comment count current. The bar's callbacks open a user's home, toggle the like with an
 * immediate local update, scroll to the comments or delete after confirmation. This view and its
 * comment presenter both register with EventBus, and onDestroy unregisters both.
 */
package com.zaltatro.collegeshortvideo.module.expression;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.expression.adapter.ExpressionViewHolder;
import com.zaltatro.collegeshortvideo.module.expression.request.ExpressionCollectRequest;
import com.zaltatro.collegeshortvideo.module.expression.request.ExpressionDetailRequest;
import com.zaltatro.collegeshortvideo.module.expression.theme.Theme;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ExpressionEntity;
import com.zaltatro.collegeshortvideo.module.player.delegate.ShareController;
import com.zaltatro.collegeshortvideo.module.player.entity.ReportEvent;
import com.zaltatro.collegeshortvideo.module.player.helper.StatusBits;
import com.zaltatro.collegeshortvideo.module.player.helper.ViewAnimations;
import com.zaltatro.collegeshortvideo.widget.CSVStickyNavLayout;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionDetailView implements View.OnClickListener, ExpressionViewHolder.OnExpressionActionListener, ExpressionDetailContract.DetailViewContract {
    private ExpressionDetailContract.DetailPresenter presenter;
    private CSVStickyNavLayout stickyNavLayout;
    private View topView;
    private ExpressionDetailFragment.TitleBarHolder titleBar;
    private TextView titleText;
    private View optionalView;
    private ExpressionViewHolder bottomBar;
    private ShareController videoPlayer;
    private ExpressionEntity expression;
    private View likeView;
    private Dialog deleteDialog;
    private ExpressionDetailFacade facade;
    private ExpressionCommentPresenter commentPresenter;
    private final int scrollOffset;

    ExpressionDetailView(ExpressionDetailFacade host) {
        this.facade = host;
        // "3" is the comment type of expressions
        commentPresenter = new ExpressionCommentPresenter(host.getActivity(), "3",
                140, new ExpressionCommentPresenter.CommentIdCallback() {
            @Override
            public void onCommentId(String commentid) {
                BiController.getInstance().dispatch(TrackEvent.EXPRESSION_COMMENT);
            }
        });
        // Registered so onEventMainThread receives the ReportEvents posted by the comment list.
        EventBus.getDefault().register(this);
        // Full screen height minus 80 dp. The header fades only once scrolled past its height
        // minus this value: a 2000 px screen at density 3 gives 2000 - 240 = 1760, so a 2200 px
        // header starts fading past 440 px.
        this.scrollOffset = AndroidUtils.getRealScreenHeight(host.getActivity()) - AndroidUtils.dpToPx(this.facade.getActivity(), 80.0F);
    }

    @Override
    public void onViewEvent(View root) {
        stickyNavLayout = (CSVStickyNavLayout) root.findViewById(R.id.i4);
        topView = root.findViewById(R.id.i5);
        titleBar = new ExpressionDetailFragment.TitleBarHolder(root.findViewById(R.id.i_)).setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facade.getActivity().finish();
            }
        });
        stickyNavLayout.setScrollListener(new CSVStickyNavLayout.ScrollListener() {
            @Override
            public void onScrollChanged(int l, int t) {
                // fade the header out and the title bar in once the header is mostly scrolled away
                if (t > Math.max(0, stickyNavLayout.getTopViewHeight() - scrollOffset)) {
                    // totalvalue is the scrolled fraction of the header height, and alpha falls as
                    // (1 - fraction)^2.2: t = 600 on a 1000 px header gives 0.4^2.2 ≈ 0.13. If the
                    // header is shorter than scrollOffset, the threshold is 0 and fading starts
                    // with any scroll.
                    float totalvalue = (float) t / stickyNavLayout.getTopViewHeight();
                    topView.setAlpha((float) Math.pow((1.0f - totalvalue), 2.2));
                    titleBar.setFadeProgress(totalvalue);
                } else {
                    topView.setAlpha(1);
                    titleBar.setFadeProgress(0);
                }
            }

            @Override
            public void onTopScroll(int top) {

            }

            @Override
            public void onStopScroll() {

            }
        });

        // Runs once: after the first layout, when the facade flag is set, it requests the largest
        // scroll offset so the comments show. It then removes itself so later layouts do not
        // scroll again.
        stickyNavLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (facade.registerNetworkReceiver()) {
                    stickyNavLayout.scrollTo(0, Integer.MAX_VALUE);
                }
                stickyNavLayout.removeOnLayoutChangeListener(this);
            }
        });
        titleText = (TextView) root.findViewById(R.id.avr);
        titleText.setText("表白");
        optionalView = root.findViewById(R.id.avt);
        // The optional view stays visible only when the boolean resource is true; INVISIBLE still
        // keeps its space.
        if (!root.getResources().getBoolean(R.bool.h)) {
            optionalView.setVisibility(View.INVISIBLE);
        }
        root.findViewById(R.id.avs).setVisibility(View.GONE);
        StatusBarUtils.fitTitleBar((Context) facade.getActivity(), root.findViewById(R.id.avq));
        bottomBar = new ExpressionViewHolder(this.facade,root.findViewById(R.id.ah)).setListener(this);
        bottomBar.setHideDelete(false);
        likeView = ViewUtils.findView(root,R.id.ia);
        // The comment presenter must get its views here, because showExpression later calls
        // switchTarget, which uses them.
        commentPresenter.onViewEvent(root.findViewById(R.id.i9));
        // Clicks land in onClick, which reads the entity from the tag set by showExpression.
        likeView.setOnClickListener(this);
    }

    @Override
    public void setPresenter(ExpressionDetailContract.DetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showExpression(ExpressionEntity data) {
        this.expression = data;
        bottomBar.bind(data);
        // Status 2 hides both the comment list and its entry view, but switchTarget still runs for
        // every status.
        if (data.expression_status == 2) {
            commentPresenter.getRootView().setVisibility(View.GONE);
            likeView.setVisibility(View.GONE);
        } else {
            commentPresenter.getRootView().setVisibility(View.VISIBLE);
            likeView.setVisibility(View.VISIBLE);
        }
        commentPresenter.switchTarget(data.expression_id, data.userid);
        // Until this tag is set, onClick finds no entity and ignores taps.
        likeView.setTag(data);
    }

    @Override
    public void onDestroy() {
        // Dismisses any share dialog, releases the bar and ends both EventBus registrations.
        releasePlayer();
        bottomBar.release();
        commentPresenter.unregisterEvents();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        ExpressionEntity data = (ExpressionEntity) v.getTag();
        if (data == null) return;
        switch (id) {
            case R.id.ia:
                commentPresenter.sendReply(data.expression_id);
                break;
        }
    }

    public void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.dismissShareDialog();
        }
    }

    @Override
    public void onUserClick(long uid) {
        // Only positive user ids open a home page; others are ignored.
        if (uid > 0) {
            AppNavigator.openMineHome(facade.getActivity(), uid, "");
        }
    }

    @Override
    public void onReplyClick(ExpressionEntity data, View v) {
        // Checks run in order: network, non-null data, then login, with a logged-out user sent to
        // the login page. The new state is applied locally at once; the collect request is sent
        // with a null callback.
        if (!NetworkUtils.checkNetwork(facade.getActivity())) {
            return;
        }
        if (data == null) return;
        if (!UserSession.isLoggedIn()) {
            AppNavigator.openLoginPage(facade.getActivity());
            return;
        }
        // Icon and count views are looked up only inside a ViewGroup; any other view makes the tap
        // do nothing.
        if (v instanceof ViewGroup) {
            Theme theme = data.getTheme();
            ImageView ic = (ImageView) ViewUtils.findView(v, R.id.im);
            TextView tv = (TextView) ViewUtils.findView(v, R.id.in);
            ExpressionCollectRequest favOperationProtocol = new ExpressionCollectRequest(facade.getActivity());
            // Unliking sets is_love to 0 and lowers likes, clamped at 0. Liking sets 1 and makes
            // likes at least 1, so 0 becomes 1 and a stale -1 also becomes 1.
            if (StatusBits.hasFirstFlag(data.is_love)) {
                favOperationProtocol.removeCollect(data.expression_id, null);
                data.is_love = 0;
                data.likes = Math.max(0, data.likes - 1);
                ic.setImageResource(R.drawable.a98);
                ic.setColorFilter(theme.isWhite()?0x66666666:0x77FFFFFF, PorterDuff.Mode.SRC_IN);
                ViewAnimations.pulseScale(ic);
            } else {
                BiController.getInstance().track(
                        new ItemStatEvent(v.getContext(),TrackEvent.EXPRESSION_LIKE).setSvar1Value("详情页"));
                favOperationProtocol.addCollect(data.expression_id, null);
                data.is_love = 1;
                data.likes = Math.max(1, data.likes + 1);
                ic.clearColorFilter();
                ic.setImageResource(R.drawable.a99);
                ViewAnimations.elasticScale(ic);
            }
            tv.setText(ConvertUtil.formatCount(data.likes, "点赞"));
            // Posts the new state with type 10, category "3", the expression id and is_love as
            // text to any subscriber.
            EventBus.getDefault().post(new UserEvent(10, "3", data.expression_id, String.valueOf(data.is_love)));
        }
    }

    @Override
    public void onLikeClick(ExpressionEntity data) {
        // Scrolls the sticky layout fully down so the comments show.
        stickyNavLayout.scrollTo(0,Integer.MAX_VALUE);
    }

    @Override
    public void onDeleteClick(final ExpressionEntity data) {
        // The dialog is built once and reused; its positive handler keeps the data from the first
        // call.
        if (deleteDialog == null) {
            deleteDialog = DialogUtils.showViewTitleDialog((Context) facade.getActivity(), (View) null, "确认删除表白吗?", "删除", "取消", true, false,
                    new DialogUtils.DialogButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    ExpressionDetailRequest protocol = new ExpressionDetailRequest(facade.getActivity());
                    // loadExpression with the id is the request sent on confirm. Only status 1 in
                    // the JSON reply posts UserEvent 19 with the id and closes the activity. Any
                    // other status, a network error or a failure shows a toast, and unparsable
                    // JSON only prints the stack trace.
                    protocol.loadExpression(data.expression_id, new HttpProtocol.RawStringCallback() {
                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject object = new JSONObject(json);
                                if (object.optInt("status") == 1) {
                                    EventBus.getDefault().post(new UserEvent(19,data.expression_id));
                                    facade.getActivity().finish();
                                } else {
                                    ToastUtils.showShort("删除失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            ToastUtils.showShort("删除失败");
                        }

                        @Override
                        public void onFail(Integer statusCode, String errorMessage) {
                            ToastUtils.showShort("删除失败");
                        }
                    });

                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {

                }
            });
        }
        // Keeps the reused dialog from being shown twice.
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Does nothing before showExpression has set an expression.
     */
    public void onEventMainThread(ReportEvent event) {
        if (expression != null) {
            String commentType = event.type;
            String commentId =event.videoId;
            int count = event.count;
            // Only type "3" events with a non-empty id equal to the shown expression's id update
            // its comment count and rebind the bar.
            if (!TextUtils.isEmpty(commentId) && commentType.equals("3")) {
                if (commentId.equals(expression.expression_id)) {
                    expression.comment = count;
                    bottomBar.bind(expression);
                }
            }
        }
    }
}
