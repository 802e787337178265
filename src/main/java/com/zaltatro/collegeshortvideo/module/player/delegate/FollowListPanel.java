/*
 * Shows a horizontal strip of follow videos for the current opus inside the player and switches it
 * between a short 37dp layout and a tall 93dp layout. When opus info is loaded, the presenter is
 * asked to load follow data for it. showFollowList then reads the section for that opus id from
 * the presenter, builds a new adapter and starts in the short layout. Taps on items open the
 * collection screen, open the player on the tapped video, or switch layouts, and touching the
 * background brings back the short layout. attachView must run first, because every other method
 * uses the views it looks up.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.audiocollection.ui.VideoCollectionActivity;
import com.zaltatro.collegeshortvideo.module.homepage.follow.FollowContract;
import com.zaltatro.collegeshortvideo.module.homepage.follow.FollowPresenterImpl;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerFacade;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.shortvideo.adapter.OpusListAdapter2;
import com.zaltatro.fanxing.shortvideo.entity.OpusSection;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;

public class FollowListPanel extends EmptyVideoDelegate implements FollowContract.FollowView {
    private PlayerFacade playerHost;
    private RecyclerView followRecycler;
    private OpusListAdapter2 followAdapter;
    private View arrowView;
    private View backgroundView;
    /**
     * True while the strip uses the short layout set by expand(), false after collapse() sets the
     * tall one. Item taps and background touches branch on it.
     */
    private boolean expanded = true;
    private FollowPresenterImpl followPresenter;

    public FollowListPanel(Activity activity, Facade playerFacade) {
        super(activity);
        // This cast throws ClassCastException when the facade passed in is not a PlayerFacade.
        playerHost = (PlayerFacade) playerFacade;
        followPresenter = new FollowPresenterImpl(this);
    }

    @Override
    public void showFollowList(final OpusInfo origin, View clickView) {
        final OpusSection entity = followPresenter.getFollowData(origin.id);
        // A null or empty list with no single opus means there is nothing to show. The recycler is
        // hidden, and any adapter from an earlier call stays attached.
        if ((entity.opusList == null || entity.opusList.size() <= 0) && entity.opus == null) {
            followRecycler.setVisibility(View.GONE);

            return;
        }

        // A new adapter is built on every call, so the listener below captures this call's origin
        // and entity.
        followAdapter = new OpusListAdapter2(getActivity(), entity);
        followRecycler.setAdapter(followAdapter);
        followRecycler.setVisibility(View.VISIBLE);
        followRecycler.setLayoutManager(new LinearPagerLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        followAdapter.setParentView(followRecycler);
        followAdapter.setOpus(origin);
        followAdapter.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In the short layout, a strip of fewer than 4 items acts on the tapped item at
                // once. With 4 or more items the tap only switches to the tall layout. In the tall
                // layout a tap switches back to the short layout and also acts on the item.
                if (expanded) {
                    if (followAdapter.getTotalCount() < 4) {
                        handleItemTag(v);
                    } else {
                        collapse();
                    }
                } else {
                    expand();
                    handleItemTag(v);
                }

            }

            private void handleItemTag(View v) {
                Object tag = v.getTag();
                if (tag instanceof String) {
                    Intent intent = new Intent(getActivity(), VideoCollectionActivity.class);
                    Bundle bundle = new Bundle();
                    // The section type is written into origin before it is parcelled, so the
                    // collection screen receives it.
                    origin.cites = entity.type;
                    bundle.putParcelable("key.video.entity", origin);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    BiController.getInstance().dispatch(TrackEvent.event13489);

                } else if (tag instanceof OpusInfo) {
                    ArrayList<OpusInfo> listVideoEntity = followAdapter.getAllOpus();
                    OpusInfo tagVideoInfo = (OpusInfo) tag;
                    // indexOf gives -1 when the tapped opus is not in the adapter's list, and that
                    // -1 is passed on as the start position.
                    int position = listVideoEntity.indexOf(tagVideoInfo);
                    Bundle bundle = new Bundle();
                    bundle.putInt("key.from", 131);
                    bundle.putInt("key.position", position);
                    bundle.putInt("key.page.index", 1);
                    bundle.putString("key.follow.video.id", tagVideoInfo.follow_id);
                    bundle.putString("key.player.activity.fo", "跟拍列表");

                    AppNavigator.openPlayer(getActivity(), bundle, listVideoEntity);
                    // Index 0 with a single opus in the section dispatches event13618. Every other
                    // position dispatches event13488.
                    if (position == 0 && entity.opus != null) {
                        BiController.getInstance().dispatch(TrackEvent.event13618);
                    } else {
                        BiController.getInstance().dispatch(TrackEvent.event13488);
                    }
                }
            }
        });

        expand();
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);

        arrowView = rootView.findViewById(R.id.ah2);
        backgroundView = rootView.findViewById(R.id.afz);
        backgroundView.setOnTouchListener(touchListener);

        followRecycler = (RecyclerView) rootView.findViewById(R.id.ah7);

        // The recycler is registered with the activity only when the host is a PlayerActivity.
        if (getActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getActivity()).addSlidingIgnoredView(followRecycler);
        }
    }

    @Override
    public void onOpusInfoLoaded(OpusInfo opusInfo) {
        super.onOpusInfoLoaded(opusInfo);

        followPresenter.loadFollowList(opusInfo, followRecycler);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!expanded) {
                expand();
            }
            // Returning false leaves the touch unconsumed, so it still reaches the view's normal
            // handling after the strip is switched back.
            return false;
        }
    };

    private void expand() {
        expanded = true;

        setArrowVisible(true);
        arrowView.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) followRecycler.getLayoutParams();
        // From API 19 the status bar height is added to the 9dp top margin.
        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.topMargin = AndroidUtils.dpToPx(FxApplication.appContext, 9f) + AndroidUtils.getStatusBarHeightFromWindow(getActivity());
        } else {
            layoutParams.topMargin = AndroidUtils.dpToPx(FxApplication.appContext, 9f);
        }
        int margin = AndroidUtils.dpToPx(FxApplication.appContext, 5f);
        layoutParams.height = AndroidUtils.dpToPx(FxApplication.appContext, 37f);
        // The item width is the height divided by 1.273, plus the margin. At density 2 the height
        // is 74px, giving (int)(74/1.273)=58, plus 10 = 68. More than 4 items caps the strip at
        // 68*4+10=282px, and 3 items give 3*68+10=214px.
        int width = (int) ((float) layoutParams.height / 1.273f) + margin;
        // The adapter is told the style before notifyDataSetChanged rebinds the items with it.
        followAdapter.setStyle(expanded, margin);
        if (followAdapter.getTotalCount() > 4) {
            layoutParams.width = width * 4 + margin;
        } else {
            layoutParams.width = followAdapter.getTotalCount() * width + margin;
        }
        followRecycler.setLayoutParams(layoutParams);
        followAdapter.notifyDataSetChanged();
        backgroundView.setBackgroundColor(getActivity().getResources().getColor(R.color.si));
    }

    private void collapse() {
        expanded = false;

        setArrowVisible(false);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) followRecycler.getLayoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.topMargin = AndroidUtils.dpToPx(FxApplication.appContext, 15f) + AndroidUtils.getStatusBarHeightFromWindow(getActivity());
        } else {
            layoutParams.topMargin = AndroidUtils.dpToPx(FxApplication.appContext, 15f);
        }
        int margin = AndroidUtils.dpToPx(FxApplication.appContext, 10f);
        layoutParams.height = AndroidUtils.dpToPx(FxApplication.appContext, 93f);
        // At density 2 the height is 186px, giving (int)(186/1.273)=146, plus 20 = 166 per item.
        // On a 1080px display, 7 items (1162px) switch the width to MATCH_PARENT, while 6 items
        // give 6*166+20=1016px. The trailing margin is left out of the comparison.
        int width = (int) ((float) layoutParams.height / 1.273f) + margin;
        followAdapter.setStyle(expanded, margin);
        int itemCount = followAdapter.getTotalCount();
        if ((width * itemCount) > AndroidUtils.getDisplayWidth(FxApplication.appContext)) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = itemCount * width + margin;
        }
        followRecycler.setLayoutParams(layoutParams);
        followAdapter.notifyDataSetChanged();
        backgroundView.setBackgroundColor(getActivity().getResources().getColor(R.color.e4));
    }

    public void setArrowVisible(boolean visible) {
        // INVISIBLE, unlike GONE, keeps the arrow's space in the layout.
        arrowView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
