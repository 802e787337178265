/*
 * Places one video frame inside whichever list row is playing and moves it between rows as the
 * list binds and scrolls. bind either starts a new opus (stop, show the cover, hand the opus to
 * the presenter, detach, remember the row) or resumes the current one; the presenter then posts
 * onShow, which adds the container to the remembered row. itemParent is the shared state, and
 * isAttached treats the frame as live only while it is a direct child of that row.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.videoplayer;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideo.common.util.DebugLog;

public class ListVideoFrame extends VideoFrameView implements VideoItemHost {

    private static final String TAG = ListVideoFrame.class.getSimpleName();
    private Fragment fragment;
    private ViewGroup itemParent;
    private View listView;
    private Rect visibleRect = new Rect();

    public ListVideoFrame(Fragment host, int videoWidth, int videoHeight) {
        super(host.getActivity().getApplicationContext(), null);
        this.fragment = host;
        setSize(videoWidth, videoHeight);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) muteButton.getLayoutParams();
        // Centres the mute button over a 4:5 area: e.g. 720 by 1280 gives (1280 - 900) / 2 = 190
        // px bottom margin; a height under 1.25 times the width makes it negative.
        params.bottomMargin = (videoHeight - videoWidth * 5 / 4) / 2;
        muteButton.setLayoutParams(params);
    }

    @Override
    public void setListView(ViewGroup root) {
        this.listView = root;
    }

    @Override
    public boolean bind(OpusInfo data, ViewGroup parent) {
        // Compared by reference, so an equal but distinct OpusInfo object restarts playback; a
        // detached frame restarts too.
        if (data != presenter.getCurrentOpus() || !isAttached()) {
            presenter.stop();
            muteButton.setChecked(VideoPresenter.muted);
            coverView.setVisibility(View.VISIBLE);
            Glide.with(fragment).load(data.list_cover).apply(RequestOptions.placeholderOf(R.drawable.video_default_cover)).into(coverView);
            // play posts onShow to a handler, so it runs after this method has detached the
            // container and set itemParent, and then attaches it to the new row.
            presenter.play(data);
            removeFromParent();
            itemParent = parent;
            return true;
        }
        // Same opus already in this row: resume only if stopped or paused, otherwise report that
        // nothing changed.
        if (presenter.isIdle()) {
            presenter.resume();
            container.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onShow(OpusInfo data) {
        if (itemParent != null && itemParent.indexOfChild(container) == -1) {
            addToList();
        }
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void release() {
        if (isAttached()) {
            itemParent = null;
            presenter.destroy();
            removeFromParent();
        }
    }

    @Override
    public void onScrolled(int dy) {
        if (isAttached() && !isMostlyVisible()) {
            presenter.stop();
            itemParent = null;
            removeFromParent();
        }
    }

    public boolean isMostlyVisible() {
        if (container.getGlobalVisibleRect(visibleRect)) {
            // Integer half: an 801 px tall frame needs 400 px on screen; getGlobalVisibleRect
            // returns false when the view is fully clipped.
            if (visibleRect.height() >= container.getHeight() / 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void hide() {
        presenter.stop();
        container.setVisibility(View.GONE);
    }

    private void setSize(int videoWidth, int videoHeight) {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(videoWidth, videoHeight);
        } else {
            params = new FrameLayout.LayoutParams(params);
            params.width = videoWidth;
            params.height = videoHeight;
        }
        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        container.setLayoutParams(params);
    }

    private void addToList() {
        // A view may have only one parent, so it is detached before addView.
        removeFromParent();
        DebugLog.infoTag(TAG, "addToListView");
        if (itemParent != null) {
            itemParent.addView(container);
        }
    }

    private void removeFromParent() {
        DebugLog.infoTag(TAG, "removeFromParent");
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    private boolean isAttached() {
        return itemParent != null ? itemParent.indexOfChild(container) != -1 : false;
    }
}
