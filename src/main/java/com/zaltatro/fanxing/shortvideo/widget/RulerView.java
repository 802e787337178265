/*
 * Draws a horizontal strip of rounded ticks, one tick every two tick widths, which the user drags
 * sideways to pick a value above a base. The ticks are drawn in three passes: the full range, the
 * primary progress and the secondary progress. Each pass records how far its ticks reach.
 * updateOffset clamps the drag offset between those reaches and turns it into an increase over the
 * base, scaled to the range left above progress. Pixel widths depend on the view size, so
 * onSizeChanged reapplies the max, progress and base values. Listeners get live values while
 * dragging and a final value on release.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.ShortVideoStyles;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 带选项间距的标尺
 */

public class RulerView extends View {
    private int cornerRadius;            //选项圆角半径
    private int backgroundColor;       //选项背景色
    private int selectedColor;         //选中色
    private int primaryColor;           //主进度颜色
    private int tickWidth;                   //每个选项的宽度
    private int paddingTop;               //顶部间距
    private int bottom;                      //底部坐标
    private int centerX;                     //中间坐标
    private int tickIndex;                  //当前绘制的选项序号
    /**
     * Pixel position of the value last selected on release. setSecondaryProgress never lets the
     * secondary strip go past it.
     */
    private float selectionEnd;         //选中值对应的宽度
    private float totalWidth;              //总宽度
    private float progressWidth;        //当前进度宽度
    /**
     * Pixel width of the secondary strip, capped at selectionEnd.
     */
    private float secondaryWidth;
    private float maxValue;             //最大值 
    private float progressValue;        //当前已获取的进度
    private float baseValue;            //基础数值
    private float increasedValue;       //相对于尺头选出的偏移
    private float lastTouchX;           //上次触摸的X坐标
    /**
     * Right edge reached by the ticks of each pass. Each one only grows inside drawTicks.
     * setMaxValue and setProgressValue reset the first two to 0.
     */
    private float baseExtent;
    private float primaryExtent;        
    private float secondaryExtent;
    /**
     * Horizontal translation applied to the canvas in onDraw. Dragging changes it, and
     * updateOffset keeps it within limits.
     */
    private float offsetX;
    private Paint paint;
    private RectF tickRect;
    private SelectValueListener selectValueListener;

    public void setSelectValueListener(SelectValueListener listener) {
        selectValueListener = listener;
    }

    public RulerView(Context context) {
        super(context);
        initAttributes((TypedArray) null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context.obtainStyledAttributes(attrs, ShortVideoStyles.StyleableAttrs.RulerView));
    }

    public RulerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context.obtainStyledAttributes(attrs, ShortVideoStyles.StyleableAttrs.RulerView));
    }

    private void initAttributes(TypedArray typedArray) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickRect = new RectF();
        // These defaults apply when no attributes are given. Any attribute present overrides them,
        // looked up by its index in the styleable array.
        tickWidth = AndroidUtils.dpToPx(FxApplication.appContext, 2.0F);
        cornerRadius = AndroidUtils.dpToPx(FxApplication.appContext, 1.0F);
        primaryColor = Color.parseColor("#7CFFFFFF");
        backgroundColor = Color.parseColor("#4CFFFFFF");
        selectedColor = Color.parseColor("#4C00D2E6");
        if (typedArray != null) {
            tickWidth = typedArray.getDimensionPixelSize(1, tickWidth);
            cornerRadius = typedArray.getDimensionPixelSize(0, cornerRadius);
            selectedColor = typedArray.getColor(3, selectedColor);
            primaryColor = typedArray.getColor(2, primaryColor);
            backgroundColor = typedArray.getColor(4, backgroundColor);
            // The array is recycled here, so it is read only inside this method.
            typedArray.recycle();
        }
    }

    /**
     * 设置最大值
     *
     * @param maxValue
     */
    public void setMaxValue(float maxValue) {
        baseExtent = 0;
        this.maxValue = maxValue;
        // The view width stands for a max of 15000. For example, width 1000 with max 30000 gives
        // totalWidth 2000.
        totalWidth = (maxValue / 15000F) * getWidth();
    }

    /**
     * 设置当前进度值
     *
     * @param progressValue
     */
    public void setProgressValue(float progressValue) {
        primaryExtent = 0;
        this.progressValue = progressValue;
        // Progress takes the same fraction of totalWidth. For example, 6000 of 30000 over 2000px
        // gives 400px. While maxValue is still 0, the result is NaN or infinite.
        progressWidth = (progressValue / maxValue) * totalWidth;
    }

    /**
     * 设置副进度
     *
     * @param secondaryProgress
     */
    public void setSecondaryProgress(float secondaryProgress) {
        secondaryWidth = Math.min((secondaryProgress / maxValue) * totalWidth, selectionEnd);
        invalidate();
    }

    /**
     * 取距离起始点的offset
     *
     * @return
     */
    public float getIncreasedValue() {
        return increasedValue;
    }

    /**
     * 选中的数值
     *
     * @return
     */
    public float getSelectedValue() {
        return increasedValue + baseValue;
    }

    /**
     * 设置基数
     *
     * @param baseValue
     */
    public void setBaseValue(float baseValue) {
        this.baseValue = baseValue;
        // centerX stays 0 until onSizeChanged runs, so before layout only the base is stored.
        // After layout, drawTicks runs without a canvas just to refresh the reach fields. The
        // offset then puts the first tick at the centre, and updateOffset clamps it.
        if (centerX != 0) {
            drawTicks(null);
            offsetX = centerX - tickWidth / 2;
            updateOffset();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(offsetX, 0);
        drawTicks(canvas);
    }

    /**
     * 绘制效果条
     *
     * @param canvas
     */
    private void drawTicks(Canvas canvas) {
        resetTickRect();
        paint.setColor(backgroundColor);
        // Ticks are added while one more would still fit, at left edges 0, 2w, 4w, and so on. For
        // example, tickWidth 4 and totalWidth 30 draws ticks at 0, 8, 16 and 24, leaving
        // tickRect.right at 28.
        while (tickRect.right + tickWidth < totalWidth) {
            tickRect.left = tickIndex * tickWidth * 2; //左坐标依次为0、2倍选项宽度、4倍选项宽度，以此类推
            tickRect.right = tickRect.left + tickWidth; //右坐标为左坐标加选项宽度
            if (canvas != null) {
                canvas.drawRoundRect(tickRect, cornerRadius, cornerRadius, paint);
            }
            tickIndex++;
        }
        baseExtent = Math.max(tickRect.right, baseExtent);
        resetTickRect();
        paint.setColor(primaryColor);
        while (tickRect.right + tickWidth < progressWidth) {
            tickRect.left = tickIndex * tickWidth * 2;
            tickRect.right = tickRect.left + tickWidth;
            if (canvas != null) {
                canvas.drawRoundRect(tickRect, cornerRadius, cornerRadius, paint);
            }
            tickIndex++;
        }
        primaryExtent = Math.max(tickRect.right, primaryExtent);
        resetTickRect();
        paint.setColor(selectedColor);
        while (tickRect.right + tickWidth < secondaryWidth) {
            tickRect.left = tickIndex * tickWidth * 2;
            tickRect.right = tickRect.left + tickWidth; 
            // Secondary ticks that primary ticks already cover are skipped, so the two colors
            // never overlap.
            if (canvas != null && tickRect.right > primaryExtent) {
                canvas.drawRoundRect(tickRect, cornerRadius, cornerRadius, paint);
            }
            tickIndex++;
        }
        secondaryExtent = Math.max(tickRect.right, secondaryExtent);
    }

    /**
     * 重置 
     */
    private void resetTickRect() {
        tickIndex = 0;
        tickRect.set(0, paddingTop, 0, bottom);
    }

    /**
     * 更新偏移
     */
    private void updateOffset() {
        // At limitLeft the end of the primary ticks sits at the centre, and at limitRight the last
        // full-range tick does. Because baseExtent is at least primaryExtent in normal use,
        // limitRight is the smaller limit, so the clamp keeps the centre between those two points.
        float limitLeft = centerX - tickWidth / 2 - primaryExtent;
        float limitRight = centerX - baseExtent + tickWidth / 2;
        offsetX = Math.max(limitRight, Math.min(offsetX, limitLeft));
        invalidate();
        if (selectValueListener != null) {
            // This is the fraction of the way from limitLeft toward limitRight, scaled to maxValue
            // - progressValue. For example, limits 300 and -700 with an offset of -200 give
            // 500/1000 = 0.5; with max 30000 and progress 6000 the increase is 12000.
            // increasedValue is updated only when a listener is set. Equal limits would divide by
            // zero.
            increasedValue = (Math.abs(offsetX - limitLeft) / Math.abs(limitRight - limitLeft)) * (maxValue - progressValue);
            selectValueListener.onValueSelected(baseValue + increasedValue);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastTouchX = 0;
                notifySelectionChanged();
                break;

            case MotionEvent.ACTION_MOVE:
                // The ticks follow the finger by the distance moved since the previous event.
                offsetX += event.getX() - lastTouchX;
                lastTouchX = event.getX();
                updateOffset();
                break;
        }
        // Every event is consumed, including DOWN, so the rest of each gesture keeps coming to
        // this view.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        paddingTop = getPaddingTop();
        bottom = h - getPaddingBottom();
        // The order matters here. progressWidth needs the new totalWidth, and setBaseValue needs
        // both of them plus centerX.
        setMaxValue(maxValue);
        setProgressValue(progressValue);
        setBaseValue(baseValue);
    }

    /**
     * 通知选择变化
     */
    private void notifySelectionChanged() {
        if (selectValueListener != null) {
            // Stores the released value in pixels as the cap used by setSecondaryProgress. This
            // happens only when a listener is set.
            selectionEnd = (getSelectedValue() / maxValue) * totalWidth;
            selectValueListener.onValueScrolled(baseValue + increasedValue, increasedValue);
        }
    }

    /**
     * 选值监听
     */
    public interface SelectValueListener {
        /**
         * 触摸结束时回调选中值
         *
         * @param position 选中值
         * @param offset   相对于基数的偏移
         */
        void onValueScrolled(float position, float offset);

        /**
         * 拖动过程中选中值变化时回调
         *
         * @param position 选中值
         */
        void onValueSelected(float position);
    }
}
