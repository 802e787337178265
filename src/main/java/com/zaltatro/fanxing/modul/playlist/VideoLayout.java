/*
 * FrameLayout holding the VideoView and a loading image that the controller binds the player to.
 * Showing and hiding change the video's alpha and the loading image's visibility instead of
 * removing views, so the surface stays in place while streams switch. On API levels that ApiLevel
 * reports as unsupported the whole layout is gone.
 */
package com.zaltatro.fanxing.modul.playlist;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.common.player.liveplayer.VideoView;
import com.zaltatro.shortvideo.common.util.ApiLevel;

public class VideoLayout extends FrameLayout {
    private VideoView    videoView;

    private ImageView loadingImage;

    private boolean lastPlay;

    public VideoLayout(Context context) {
        this(context, null);
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public VideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!ApiLevel.isSupported()) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the child views by resource id; the inflated layout must contain the VideoView,
     * since its alpha is set to 0 with no null check, keeping it invisible until show.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoView = (VideoView) findViewById(R.id.a2x);
        loadingImage = (ImageView) findViewById(R.id.a2y);
        progressBar = (ProgressBar) findViewById(R.id.vo);
        videoView.setAlpha(0);
    }
   private  ProgressBar progressBar;
    /**
     * Called on the first frame: makes the video opaque and shows the loading image with its
     * animation running.
     */
    public void show() {
        if(loadingImage != null) {
            loadingImage.setVisibility(View.VISIBLE);
            startLoadingAnimation();
        }
        if(videoView != null) {
            videoView.setAlpha(1);
        }
    }

    /**
     * Makes the video transparent and hides the loading image, stopping its animation.
     */
    public void hide() {
        if(loadingImage != null) {
            loadingImage.setVisibility(View.INVISIBLE);
            stopLoadingAnimation();
        }
        if(videoView != null) {
            videoView.setAlpha(0);
        }
    }

    /**
     * The loading image's drawable must be an AnimationDrawable, or the cast throws
     * ClassCastException.
     */
    public void startLoadingAnimation() {
        if(loadingImage != null) {
            ((AnimationDrawable) loadingImage.getDrawable()).start();
        }
    }

    public void stopLoadingAnimation() {
        if(loadingImage != null) {
            ((AnimationDrawable) loadingImage.getDrawable()).stop();
        }
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public void setLastPlay(boolean lastPlay) {
        this.lastPlay = lastPlay;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
