package com.zaltatro.fanxing.modul.listplaygif;

import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.zaltatro.fanxing.modul.listplaygif.callback.GifPlayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the animated covers of the cells on screen while a list rests, and stops them while it
 * scrolls or while the page is in the background. The page names the visible cells through its
 * GifPlayListener.
 */
public class ListPlayGifPresenter {

    private GifPlayListener listener;
    private RecyclerView recyclerView;
    private boolean active;
    private final List<View> playing = new ArrayList<>();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (active) {
                    playVisible();
                }
            } else {
                stopAll();
            }
        }
    };

    public void setGifPlayListener(GifPlayListener listener) {
        this.listener = listener;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * The page came to the front: plays the visible covers once the list has laid out. With
     * restart the covers already playing start over as well.
     */
    public void resumePlay(boolean restart) {
        active = true;
        if (restart) {
            stopAll();
        }
        postPlay();
    }

    /**
     * The list content changed (first page loaded): plays the covers now on screen.
     */
    public void restartPlay() {
        stopAll();
        if (active) {
            postPlay();
        }
    }

    /**
     * The page went to the background: every cover stops.
     */
    public void stopPlay() {
        active = false;
        stopAll();
    }

    private void postPlay() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (active && (recyclerView == null || recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)) {
                    playVisible();
                }
            }
        });
    }

    private void playVisible() {
        List<PlayGifItem> items = listener == null ? null : listener.getPlayGifItems();
        List<View> visible = new ArrayList<>();
        if (items != null) {
            for (PlayGifItem item : items) {
                if (item != null && item.getView() != null) {
                    visible.add(item.getView());
                }
            }
        }
        // Covers that left the screen stop; those on it play.
        for (View view : new ArrayList<>(playing)) {
            if (!visible.contains(view)) {
                setPlaying(view, false);
                playing.remove(view);
            }
        }
        for (View view : visible) {
            if (setPlaying(view, true) && !playing.contains(view)) {
                playing.add(view);
            }
        }
    }

    private void stopAll() {
        for (View view : playing) {
            setPlaying(view, false);
        }
        playing.clear();
    }

    /**
     * Starts or stops the animation of the cell's cover; false when the cell has no animated
     * cover loaded.
     */
    private static boolean setPlaying(View view, boolean play) {
        View target = view instanceof AbsGiftItemView ? ((AbsGiftItemView) view).getTargetWebpImageView() : view;
        if (!(target instanceof DraweeView)) {
            return false;
        }
        DraweeController controller = ((DraweeView<?>) target).getController();
        Animatable animatable = controller == null ? null : controller.getAnimatable();
        if (animatable == null) {
            return false;
        }
        if (play && !animatable.isRunning()) {
            animatable.start();
        } else if (!play && animatable.isRunning()) {
            animatable.stop();
        }
        return true;
    }
}
