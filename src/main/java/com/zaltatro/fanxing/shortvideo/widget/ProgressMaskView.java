/*
 * Paints coloured bands across a horizontal track, one for each EffectParam. Each band's span is
 * scaled from its start and end times against maxValue, and its colour is chosen by effect type.
 * The bands are drawn on an offscreen bitmap that is made during measuring and wiped at the start
 * of every draw, and the bitmap is then copied onto the view canvas. Callers must call setMaxValue
 * and setParam before anything shows, and must trigger the redraw themselves, because neither
 * setter invalidates.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.common.player.liveplayer.mvplayer.EffectParam;

import java.util.List;

public class ProgressMaskView extends View {

    private int maxValue;
    /**
     * Holds colour resource ids, not resolved colours; onDraw resolves them through getResources
     * and uses R.color.dy for any type missing here.
     */
    private SparseIntArray colorMap;

    private List<EffectParam> effectParams;
    private Paint paint;
    private Canvas bitmapCanvas;
    private Bitmap bitmap;
    private PorterDuffXfermode clearMode, srcOverMode;
    private int width, height;

    public ProgressMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (colorMap == null) {
            // effect type -> marker color
            colorMap = new SparseIntArray();
            colorMap.put(1, R.color.o3);
            colorMap.put(5, R.color.o4);
            colorMap.put(3, R.color.o5);
            colorMap.put(0, R.color.o6);
            colorMap.put(4, R.color.o7);
            colorMap.put(2, R.color.o8);
        }
        if (paint == null) {
            paint = new Paint();
            srcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
            clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(srcOverMode);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The bitmap is created on the first measure pass only, so its size stays at the first
        // measured width and height.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // maxValue is the divisor below, so while it is zero nothing is drawn, not even the
        // clearing pass.
        if (maxValue == 0) return;
        // 清空之前绘制痕迹
        paint.setXfermode(clearMode);
        // CLEAR mode sets every bitmap pixel to transparent, and the paint then goes back to
        // SRC_OVER so the bands blend normally.
        bitmapCanvas.drawPaint(paint);
        paint.setXfermode(srcOverMode);
        // With no params the bitmap stays cleared and is not copied to the view canvas at all.
        if (effectParams == null || effectParams.isEmpty()) return;
        // 绘制特效标识
        for (EffectParam param : effectParams) {
            paint.setColor(getResources().getColor(colorMap.get(param.getmEffectType(), R.color.dy)));
            // Example: start 2000, end 5000, measured width 600 and maxValue 10000 give a band
            // from x 120 to x 300, running from the top down to getBottom().
            bitmapCanvas.drawRect(param.getmStartTime() * getMeasuredWidth() / maxValue, 0,
                    param.getmEndTime() * getMeasuredWidth() / maxValue, getBottom(), paint);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    public void setMaxValue(int mMaxValue) {
        this.maxValue = mMaxValue;
    }

    public void setParam(List<EffectParam> mParam) {
        this.effectParams = mParam;
    }
}
