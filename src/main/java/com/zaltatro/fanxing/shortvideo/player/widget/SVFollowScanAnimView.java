/*
 * Overlays an image that slides in from the left edge, holds, then fades out, and replays that
 * cycle several times before telling a listener it is done. The AnimatorSet's end listener drives
 * the looping through loopCount and the stopped flag, and it resets alpha before each replay.
 * dispatchDraw clips all children to a rounded rectangle whose path is rebuilt only when the view
 * size changes.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 告诉对方去关注我的动画
 */

public class SVFollowScanAnimView extends FrameLayout {

    private ImageView imageView;
    final long slideDuration = 500l;
    final long startDelay = 1000l;
    private AnimatorSet animatorSet;
    private int loopCount;//循环播放几次动画
    private ScanFinishListener animListener;
    boolean stopped = false;
    private Path clipPath;
    private int lastWidth;
    private int lastHeight;

    public SVFollowScanAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SVFollowScanAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        imageView = new ImageView(getContext());
        clipPath = new Path();
        imageView.setImageResource(R.drawable.a6s);

        ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
        // The image is fixed at 151.5dp wide and fills the height, stretched by FIT_XY.
        layoutParams.width = AndroidUtils.dpToPx(getContext(), 151.5f);
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, layoutParams);

        // The slide distance is the drawable's intrinsic width, not the 151.5dp layout width, so
        // the image starts shifted left by that many pixels.
        int translationX = imageView.getDrawable().getIntrinsicWidth();

        Animator translationIn = ObjectAnimator.ofFloat(imageView, "translationX", new float[]{-translationX, 0}).setDuration(slideDuration);
        Animator fadeOut = ObjectAnimator.ofFloat(imageView, "alpha", new float[]{1.0f, 0.0f}).setDuration(slideDuration);
        // The delay counts from when the fade is started, which the set does only after the slide
        // ends.
        fadeOut.setStartDelay(startDelay);
        animatorSet = new AnimatorSet();
        // One cycle is a 500 ms slide, a 1000 ms hold and a 500 ms fade, 2000 ms in all.
        animatorSet.play(translationIn).before(fadeOut);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!stopped) {
                    loopCount++;
                    // loopCount rises at each end, and the set restarts while it is at most 3.
                    // Ends 1 to 3 replay the cycle; the fourth end reaches 4 and reports
                    // completion, so the cycle plays four times in total.
                    if (loopCount <= 3) {
                        // The fade leaves alpha at 0, so it is restored before replaying.
                        imageView.setAlpha(1.0f);
                        animatorSet.start();
                    } else {
                        if (animListener != null) {
                            animListener.onScanFinished();
                        }
                        animatorSet.end();
                    }
                }

            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore keep the clip from applying to anything drawn after the children.
        canvas.save();
        if (getWidth() != lastWidth || getHeight() != lastHeight) {
            lastWidth = getWidth();
            lastHeight = getHeight();
            // Each corner is a quadratic curve of radius 15dp whose control point is the
            // rectangle's own corner.
            float radius = AndroidUtils.dpToPx(getContext(), 15.0f);
            clipPath.reset();
            clipPath.moveTo(radius, 0); // 左上圆角
            clipPath.lineTo(lastWidth - radius, 0);
            clipPath.quadTo(lastWidth, 0, lastWidth, radius); // 右上圆角
            clipPath.lineTo(lastWidth, lastHeight - radius);
            clipPath.quadTo(lastWidth, lastHeight, lastWidth - radius, lastHeight); // 右下圆角
            clipPath.lineTo(radius, lastHeight);
            clipPath.quadTo(0, lastHeight, 0, lastHeight - radius); // 左下圆角
            clipPath.lineTo(0, radius);
            clipPath.quadTo(0, 0, radius, 0); // 左上圆角
            clipPath.close();
        }
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void setAnimListener(ScanFinishListener listener) {
        this.animListener = listener;
    }

    public interface ScanFinishListener {
        void onScanFinished();
    }
}
