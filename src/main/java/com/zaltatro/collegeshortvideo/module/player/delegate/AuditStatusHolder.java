/*
 * Shows the review status of a loaded work on the player page, plus an exit control when the
 * player runs in independent play mode. attachView must run first: it looks up the views, sets the
 * exit view's visibility from PlayerCache and sets viewAttached. Until then onOpusInfoLoaded only
 * stores the info. Tapping exit dispatches event 111 while the first-exit preference is still
 * true; otherwise it reports a statistic and asks the facade host, or the activity itself, to
 * close.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

/**
 * 审核状态持有类
 */
public class AuditStatusHolder extends EmptyVideoDelegate implements View.OnClickListener {
    /**
     * Set last in attachView; it keeps onOpusInfoLoaded from writing to views that have not been
     * looked up.
     */
    private boolean viewAttached;
    private TextView auditText;
    private View exitView;
    private volatile boolean isVisibleToUser = false;
    private OpusInfo opusInfo;
    private Facade facade;
    private PlayerCache playerDataSource;

    public AuditStatusHolder(Activity activity, Facade host) {
        super(activity);
        facade = host;
        playerDataSource = host.getService(PlayerCache.class);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        auditText = (TextView) view.findViewById(R.id.ah3);
        boolean independentPlay = playerDataSource.isIndependentPlay();
        exitView = view.findViewById(R.id.ah2);
        // Only independent play shows the exit view and wires this holder as its listener;
        // otherwise it is GONE and never clickable.
        if (independentPlay) {
            exitView.setVisibility(View.VISIBLE);
            exitView.setOnClickListener(this);
        } else {
            exitView.setVisibility(View.GONE);
        }
        viewAttached = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisibleToUser) {
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        isVisibleToUser = visible;
    }

    @Override
    public void onOpusInfoLoaded(OpusInfo info) {
        if (info != null) {
            opusInfo = info;
            if (viewAttached) {
                // Status 2 shows the rejected text, 0 the in-review text, and any other value
                // hides the label.
                if (info.getStatus() == 2) {
                    auditText.setText("审核不通过");
                    auditText.setVisibility(View.VISIBLE);
                } else if (info.getStatus() == 0) {
                    auditText.setText("审核中");
                    auditText.setVisibility(View.VISIBLE);
                } else {
                    //此状态下不应显示审核内容
                    auditText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ah2) {
            // The preference defaults to true when never stored, so the first branch runs until
            // the key holds false.
            boolean isFirstExit = PrefsStore.getBool("is_first_exit_short_video", true);
            if (isFirstExit) {
                facade.dispatchEvent(111, null);
            } else {
                String videoId = playerDataSource.getVideoId();
                int statisticsFrom = playerDataSource.getStatisticsFrom();
                StatEvents.reportEventWithTwoValues(activity.getApplicationContext(), "fx3_short_video_click_exit", videoId, "" + statisticsFrom);

                // With a facade, exit goes through its host as event 101; otherwise the activity
                // finishes directly.
                if (facade != null) {
                    facade.getFacadeHost().dispatchEvent(101, null);
                } else {
                    getActivity().finish();
                }
            }
        }
    }
}
