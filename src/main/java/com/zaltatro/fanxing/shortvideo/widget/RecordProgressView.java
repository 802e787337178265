/*
 * Draws recording progress from a RecordSession on a timeline fixed at maxMls. It paints a
 * background, a fill up to the recorded duration, a divider at each segment's end, an overlay for
 * reversed segments, and a marker at minDuration while the recording is shorter than that. Each
 * draw also stores the x position where the current segment starts and the point just past its
 * ending divider, which getLastSegmentStartX and getLastDivX return. setMinDuration and setMaxMls
 * clamp to at least 5000 ms and invalidate; setSession does not.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ShortVideoStyles;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.entity.RecordFileSegment;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class RecordProgressView extends View {
    private Paint paint;
    private RecordSession session;
    private int backgroundColor;
    private int dividerColor;
    private int progressColor;
    private int reversedColor;
    private int flagColor;
    private int minDuration = 5000;
    private int maxMls;
    private int dividerWidth;
    // cache for picture
    private float lastSegmentStartX;
    private float lastDivX;

    /**
     * This constructor skips readAttributes, so colours, divider width and maxMls stay zero until
     * setMaxMls supplies a range.
     */
    public RecordProgressView(Context context) {
        super(context);
        initPaint();
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaint();
    }

    public RecordProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaint();
    }

    @TargetApi(21)
    public RecordProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initPaint();
    }

    void readAttributes(Context context, AttributeSet attr) {
        TypedArray ar = context.obtainStyledAttributes(attr, ShortVideoStyles.StyleableAttrs.RecordProgressView);
        backgroundColor = ar.getColor(2, getResources().getColor(R.color.dz));
        dividerColor = ar.getColor(1, getResources().getColor(R.color.oc));
        progressColor = ar.getColor(3, getResources().getColor(R.color.s1));
        // Attribute index 0 is the timeline length in ms, default 15000; every x position in
        // onDraw is a time times the width divided by this.
        maxMls = ar.getInt(0, 15000);
        dividerWidth = ar.getInt(4, AndroidUtils.dpToPx(getContext(), 2.0F));
        flagColor = ar.getColor(5, getResources().getColor(R.color.pj));
        reversedColor = ar.getColor(6, getResources().getColor(R.color.of));
        ar.recycle();
    }

    void initPaint() {
        paint = new Paint();
    }

    public final float getLastDivX() {
        return lastDivX;
    }

    public final float getLastSegmentStartX() {
        return lastSegmentStartX;
    }

    public void setSession(RecordSession mSession) {
        this.session = mSession;
    }

    public RecordSession getSession() {
        return session;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (session == null || session.getFileSegments() == null) {
            FxLogger.error("RecordProgressView", "mSession is null.");
            return;
        }
        // lastDivX is reset on every draw, while lastSegmentStartX keeps its previous value when
        // there is no current segment.
        lastDivX = 0;
        float mLeft, mRight;
        int viewWidth = getMeasuredWidth();
        // positions of the current segment
        RecordFileSegment lastSegment = session.getCurrentSegment();
        if (lastSegment != null) {
            // Example: maxMls 15000, width 750 and a current segment from 3000 to 6000 ms put its
            // start at x 150 and lastDivX at 300 plus dividerWidth.
            lastSegmentStartX = lastSegment.startms * viewWidth * 1.0f / maxMls;
            float x = lastSegment.endms * viewWidth * 1.0f / maxMls;
            lastDivX = x + dividerWidth;
        }
        FxLogger.debug("RecordProgressView", "last div loc: " + lastDivX + " \nlast segment start loc:" + lastSegmentStartX);

        // draw background
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // 绘制录制进度
        paint.setColor(progressColor);
        long mTotal = session.getRecordedDuration();
        // Clamping keeps the fill inside the view once more than maxMls has been recorded.
        if (mTotal >= maxMls) {
            mTotal = maxMls;
        }
        mLeft = 0;
        mRight = (float) mTotal * viewWidth / maxMls;
        canvas.drawRect(mLeft, 0, mRight, getHeight(), paint);

        for (RecordFileSegment segment : session.getFileSegments()) {
            if (segment.isReversed()) {    // 回删颜色区域
                paint.setColor(reversedColor);
                mLeft = (float) segment.startms * viewWidth / maxMls;
                mRight = (float) segment.endms * viewWidth / maxMls;
                // The reversed area starts dividerWidth past the segment start, which leaves the
                // previous divider visible.
                canvas.drawRect(mLeft + dividerWidth, 0, mRight, getHeight(), paint);
            }
            // 绘制分割线
            mLeft = (float) segment.endms * viewWidth / maxMls;
            FxLogger.debug("RecordProgressView", "div: l->" + mLeft + " r->" + (mLeft + dividerWidth));
            paint.setColor(dividerColor);
            // Dividers are painted after any reversed overlay, so they stay on top of it.
            canvas.drawRect(mLeft, 0, mLeft + dividerWidth, getHeight(), paint);

        }

        // The marker is compared against the recorded duration, not the segment count, and
        // disappears once minDuration is reached.
        if (session.getRecordedDuration() < minDuration) {
            // 绘制未完成区域标识
            paint.setColor(flagColor);
            mLeft = (float) minDuration * viewWidth / maxMls;
            canvas.drawRect(mLeft, 0, mLeft + dividerWidth, getHeight(), paint);
        }
    }


    /**
     * 设置录制最小时间
     */
    public void setMinDuration(int minMs) {
        // Values below 5000 are raised to 5000, e.g. 3000 becomes 5000, so the marker never sits
        // before 5 s.
        this.minDuration = minMs < 5000 ? 5000 : minMs;
        invalidate();
    }

    /**
     * 获取录制最小时间
     */
    public int getMinDuration() {
        return minDuration;
    }

    /**
     * 获取最大录制时间
     */
    public int getMaxMls() {
        return maxMls;
    }


    public void setMaxMls(int maxMs) {
        // The same 5000 ms floor applies here, which also keeps the divisor used throughout onDraw
        // non-zero.
        maxMls = maxMs < 5000 ? 5000 : maxMs;
        invalidate();
    }

}
