/*
 * Inflates a layout into this FrameLayout and spins one of its children with an endlessly
 * repeating 0-to-360 ValueAnimator, one turn per second at constant speed. showLoading builds the
 * animator on first use and starts it. hideLoading detaches the listener, cancels the animator and
 * drops it, so the next showLoading builds a fresh one.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.nineoldandroids.animation.ValueAnimator;

public class DkLoadingView extends FrameLayout {
    private static final String TAG = DkLoadingView.class.getSimpleName();
    private Context context;
    private View loadingView;
    private ValueAnimator rotateAnimator;
    private int[] screenLocation = new int[2];
    private int screenWidth;
    /**
     * Applies the angle only while this view's left edge on screen lies strictly between 0 and
     * screenWidth; elsewhere, including exactly x = 0, the child keeps its last angle while the
     * animator keeps running.
     */
    private ValueAnimator.AnimatorUpdateListener rotationListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            getLocationOnScreen(screenLocation);
            if (screenLocation[0] > 0 && screenLocation[0] < screenWidth) {
                float rotation = (float) animation.getAnimatedValue();

                loadingView.setRotation(rotation);
            }
        }
    };

    public DkLoadingView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DkLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DkLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @TargetApi(21)
    public DkLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.dr, this);
        loadingView = findViewById(R.id.ll);
        // The display width is read once here and reused by the listener on every frame.
        screenWidth = AndroidUtils.getDisplayWidth(getContext());
    }

    public void showLoading() {
        TraceLog.trace(TAG, "show");
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(0, 360)
                    .setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.addUpdateListener(rotationListener);
        }
        // Called on every showLoading, including when the animator is already running.
        rotateAnimator.start();
    }

    public void hideLoading() {
        TraceLog.trace(TAG, "hide");
        if (rotateAnimator != null) {
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.cancel();
            // Nulling makes showLoading rebuild the animator and reattach rotationListener.
            rotateAnimator = null;
        }
    }
}
