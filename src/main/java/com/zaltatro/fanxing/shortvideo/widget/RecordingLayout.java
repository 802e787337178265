/*
 * Drives the record button UI: a blinking indicator, a ring animation, a shutter image that
 * shrinks while recording and grows back when stopped, and a label with the elapsed time.
 * startRecording and stopRecording switch between these states. The recording flag makes the
 * ring's stop animation play only after a start. updateTime turns a millisecond count into tenths
 * of a second for the label.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.anim.SimpleAnimatorListener;

import java.text.DecimalFormat;

public class RecordingLayout extends FrameLayout {
    private Animation indicatorAnim, ringStartAnim, ringStopAnim;
    private ImageView recordIndicator;
    private ImageView ringView;
    private ImageView shutterButton;
    private TextView timeText;
    private boolean recording;
    DecimalFormat timeFormat = new DecimalFormat("0.0");

    public RecordingLayout(Context context) {
        super(context);
        initViews(context);
    }

    public RecordingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RecordingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public RecordingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void updateTime(long time) {
        // time / 100 is long division, so the value is cut to tenths before dividing by 10; e.g.
        // 2345 ms gives 23 and then 2.3, and anything under 100 ms gives 0.
        double t = Math.floor(time / 100) / 10;
        // Zero shows the fixed prompt text at 15 dip instead of a number; positive values show one
        // decimal at 14 dip.
        timeText.setText(t > 0 ? timeFormat.format(t) : "单击拍摄");
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, t > 0 ? 14f : 15f);
    }

    /**
     * 启动录制
     */
    public final void startRecording() {
        FxLogger.debug("RecordingLayout", "start record");
        recordIndicator.setVisibility(View.VISIBLE);
        recordIndicator.startAnimation(indicatorAnim);
        ringView.startAnimation(ringStartAnim);
        shutterButton.animate().setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The recording image is swapped in only when the shrink to 40% ends, 360 ms after
                // the call.
                shutterButton.setImageResource(R.drawable.ec);
            }
        }).scaleX(0.4f).scaleY(0.4f).setDuration(360).start();
        recording = true;
    }

    /**
     * 停止录制
     */
    public final void stopRecording() {
        FxLogger.debug("RecordingLayout", "stop record");
        recordIndicator.clearAnimation();
        recordIndicator.setVisibility(INVISIBLE);

        // The stop animation plays only after a start, so stopping while idle does not replay it;
        // its duration goes back to 360 ms because initViews set it to zero.
        if (recording) {
            ringStopAnim.setDuration(360);
            ringView.startAnimation(ringStopAnim);
            recording = false;
        }

        shutterButton.animate().setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The idle image is set as soon as the grow animation begins.
                shutterButton.setImageResource(R.drawable.eb);
            }
        }).scaleX(1f).scaleY(1f).setDuration(360).start();
    }

    /**
     * 初始化视图
     */
    void initViews(Context mContext) {
        View mRoot = LayoutInflater.from(mContext).inflate(com.zaltatro.collegeshortvideo.R.layout.k4, this);
        recordIndicator = (ImageView) mRoot.findViewById(R.id.aio);
        ringView = (ImageView) mRoot.findViewById(R.id.aip);
        shutterButton = (ImageView) mRoot.findViewById(R.id.aiq);
        timeText = (TextView) mRoot.findViewById(R.id.air);
        indicatorAnim = AnimationUtils.loadAnimation(mContext, com.zaltatro.collegeshortvideo.R.anim.s);
        ringStartAnim = AnimationUtils.loadAnimation(mContext, com.zaltatro.collegeshortvideo.R.anim.q);
        ringStopAnim = AnimationUtils.loadAnimation(mContext, com.zaltatro.collegeshortvideo.R.anim.r);
        // The stop animation runs once with no duration at creation; stopRecording restores its
        // length before each later use.
        ringStopAnim.setDuration(0);
        ringView.startAnimation(ringStopAnim);
    }
}
