/*
 * Draws a recording progress bar from a RecordSession's file segments, giving each segment a width
 * in proportion to its duration. Removed segments get one colour, time past maxDuration gets
 * another, and kept time within the limit gets a horizontal gradient. A thin marker shows where
 * minDuration falls until that much has been recorded, and an 8-pixel cursor sits at the right
 * edge of the last drawn segment. The cursor blinks through a Handler loop that starts on attach,
 * flips visibility and invalidates every 300 ms, and stops on detach. That same loop repaints the
 * bar after setSession or the duration setters, none of which invalidate.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ShortVideoStyles;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.fanxing.shortvideo.entity.RecordFileSegment;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.utils.ResourceUtils;

import java.util.Iterator;

public class ProgressView extends View {
    private Paint gradientPaint, cursorPaint, dividerPaint, deletedPaint, remainPaint,
            overflowPaint, textPaint;
    private RecordSession session;
    private Drawable backgroundDrawable;
    private Rect textBounds;
    private boolean cursorVisible, detached, running;
    /**
     * minDuration starts at 5000 and barHeight at 20 pixels; init replaces barHeight from the
     * styled attributes when they are present and re-applies minDuration through setMinDuration.
     */
    private int maxDuration, minDuration = 5000, dividerWidth, barHeight = 20;
    private String durationText;

    public ProgressView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init(paramAttributeSet);
    }

    public ProgressView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        init(paramAttributeSet);
    }

    private void init(AttributeSet paramAttributeSet) {
        // 获取自定义属性
        float textSize = 30;
        if (paramAttributeSet != null) {
            // Index 0 of the styleable is read as the text size and index 1 as the bar height,
            // each with the same default as the field initialisers.
            TypedArray tArray = getContext().obtainStyledAttributes(paramAttributeSet, ShortVideoStyles.StyleableAttrs.ProgressView);
            textSize = tArray.getDimension(0, 30);
            barHeight = tArray.getDimensionPixelSize(1, 20);
            tArray.recycle();
        }
        // 初始化进度条渐变画笔
        gradientPaint = new Paint();
        // 初始化按钮游标画笔
        cursorPaint = new Paint();
        // 初始化分割线画笔
        dividerPaint = new Paint();
        // 初始化删除区域画笔
        deletedPaint = new Paint();
        // 初始化剩余时间画笔
        remainPaint = new Paint();
        // 初始化超出最大值区域画笔
        overflowPaint = new Paint();
        // 初始化文本画笔
        textPaint = new Paint();
        textBounds = new Rect();

        // 初始化分割线宽度
        dividerWidth = DisplayUtil.DpToPx(1);

        // 初始化背景
        backgroundDrawable = ResourceUtils.getDrawable(getContext(), R.color.m);
        // 初始化渐变画笔
        Shader shader = new LinearGradient(0, 0, DisplayUtil.DpToPx(50), 0, Color.parseColor("#ffba13"), Color.parseColor("#ff3e77"), Shader.TileMode.CLAMP);
        // The gradient spans only the first 50 dp horizontally, and CLAMP carries its end colour
        // across the rest of the bar.
        gradientPaint.setShader(shader);

        // 初始化按钮游标画笔
        cursorPaint.setColor(Color.parseColor("#CCCFEA"));
        cursorPaint.setStyle(Paint.Style.FILL);

        // 初始化分割线画笔
        dividerPaint.setColor(Color.WHITE);
        dividerPaint.setStyle(Paint.Style.FILL);

        // 初始化删除区域画笔
        deletedPaint.setColor(Color.parseColor("#C84A49"));
        deletedPaint.setStyle(Paint.Style.FILL);

        // 初始化剩余时间画笔
        remainPaint.setColor(ResourceUtils.getColor(getContext(), R.color.sh));
        remainPaint.setStyle(Paint.Style.FILL);

        // 初始化超出最大值区域画笔
        overflowPaint.setColor(Color.parseColor("#FF6160"));
        overflowPaint.setStyle(Paint.Style.FILL);

        // 初始化文本画笔
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setShadowLayer(2, 2, 2, ResourceUtils.getColor(getContext(), R.color.l));

        // Goes through the setter so durationText is derived from the default minimum, e.g. 5000
        // ms gives "5S".
        setMinDuration(minDuration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars use barHeight rather than the view height, so they fill only the top strip of the
        // view.
        int height = barHeight;
        int totalDuration = 0;
        int mNow = 0;
        int totalWidth = getMeasuredWidth();
        if (session != null && session.getFileSegments() != null) {
            // 片段进度
            int left = 0, right = 0;
            int maxDur = this.maxDuration;
            int recordDuration = session.getDuration();
            // When recorded time exceeds maxDuration, the scale widens to the recorded total so
            // every segment still fits inside the view width.
            boolean isOutDuration = recordDuration > this.maxDuration;
            if (isOutDuration) {
                maxDur = recordDuration;
            }
            for (Iterator<RecordFileSegment> it = session.getFileSegments().iterator(); it.hasNext(); ) {
                RecordFileSegment fileSegment = it.next();
                int duration = fileSegment.getDuration();
                left = right;
                // mNow is this segment's right edge at the current scale; after the loop it also
                // places the cursor.
                mNow = left + (int) (duration * 1f / maxDur * totalWidth);
                // Removed segments are still laid out and added to totalDuration, so they keep
                // their share of the width.
                if (fileSegment.isRemoved()) {
                    canvas.drawRect(left, 0, mNow, height, deletedPaint);
                } else {
                    if (isOutDuration && totalDuration >= this.maxDuration) {
                        canvas.drawRect(left, 0, mNow, height, overflowPaint);
                    } else if (isOutDuration && totalDuration + duration > this.maxDuration) {
                        right = left + (int) ((this.maxDuration - totalDuration) * 1f / maxDur * totalWidth);
                        canvas.drawRect(left, 0, right, height, gradientPaint);
                        left = right;
                        right = left + (int) ((duration - (this.maxDuration - totalDuration)) * 1f / maxDur * totalWidth);
                        canvas.drawRect(left, 0, right, height, overflowPaint);
                        mNow = right;
                    } else {
                        canvas.drawRect(left, 0, mNow, height, gradientPaint);
                    }
                }
                // The next segment starts at this edge, and a divider dividerWidth pixels wide is
                // painted just inside it, except after the last segment.
                right = mNow;
                if (it.hasNext()) {
                    // 绘制分割线
                    canvas.drawRect(right - dividerWidth, 0, right, height, dividerPaint);
                }
                totalDuration += duration;
            }
        }
        if (totalDuration < minDuration) {
            // 绘制未完成区域标识
            int tempLeft = (int) (minDuration * 1f / maxDuration * totalWidth);
            canvas.drawRect(tempLeft, 0, tempLeft + dividerWidth, height, remainPaint);
        }

        // 绘制游标
        if (cursorVisible) {
            // Pulls the 8-pixel cursor back from the right edge so it stays inside the view.
            if (mNow + 8 >= totalWidth) mNow = totalWidth - 8;
            canvas.drawRect(mNow, 0, mNow + 8, height, cursorPaint);
        }

        // 绘制进度条背景
        if (backgroundDrawable != null) {
            // Bounds are set once, on the first draw that finds them empty, to the view width by
            // barHeight; later width changes do not update them.
            if (backgroundDrawable.getBounds().isEmpty()) {
                backgroundDrawable.setBounds(0, 0, getWidth(), barHeight);
            }
            backgroundDrawable.draw(canvas);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        // Starts the blink loop: the first message flips the cursor at once and schedules the next
        // one.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // Only message 0 is removed; together with the detached flag this ends the blink loop.
        handler.removeMessages(0);
    }


    public void setSession(RecordSession mSession) {
        this.session = mSession;
    }

    public void setMaxDuration(int duration) {
        this.maxDuration = duration;
        FxLogger.debug(getClass().getSimpleName(), "setMaxDuration(" + duration + ")");
    }

    public void setMinDuration(int duration) {
        this.minDuration = duration;
        // Integer division keeps whole seconds, so 5500 gives "5S".
        durationText = (duration / 1000) + "S";
    }

    /**
     * The handler is bound to the Looper of the thread that builds the view, so its messages run
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 绘制按钮游标
                    invalidate();
                    // Message 0 redraws with the current cursor state and then flips it, so
                    // visibility alternates every 300 ms while attached.
                    cursorVisible = !cursorVisible;
                    if (!detached) sendEmptyMessageDelayed(0, 300);
                    break;
                case 1:
                    // Message 1 redraws once and, while running is set, hands over to the blink
                    // loop after 50 ms.
                    invalidate();
                    if (running) {
                        sendEmptyMessageDelayed(0, 50);
                    }
                    break;
            }
            super.dispatchMessage(msg);
        }
    };
}
