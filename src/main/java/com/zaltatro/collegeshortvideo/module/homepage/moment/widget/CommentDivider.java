/*
 * Draws a bitmap with a thin horizontal line on each side. The line on the left runs from x 0 to
 * segmentWidth. The bitmap sits at segmentWidth, and the line on the right runs from the bitmap's
 * right edge to the view's right edge. Both lines sit at y = bitmapHeight.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class CommentDivider extends View {

    private Paint paint;
    private Bitmap bitmap;
    private int bitmapWidth, bitmapHeight;

    private int segmentWidth = 0;

    public CommentDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    public CommentDivider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initResources() {
        paint = new Paint();
        paint.setColor(0x19ffffff);
        paint.setStrokeWidth(AndroidUtils.dpToPx(getContext(),1.0f));
        // The bitmap is decoded once here and onDraw reuses it. segmentWidth comes from the
        // display width, not the view's width, so the image's x position does not follow the
        // view's measured size.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sa);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // 线段长度为(屏幕宽度 - 30dp)的1/3
        segmentWidth = (AndroidUtils.getDisplayWidth(getContext()) - AndroidUtils.dpToPx(getContext(),30.0f)) / 3;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        // The bitmap's height is offered as the default height, so under wrap_content the view is
        // as tall as the image.
        int height = getDefaultSize(null == bitmap ? getSuggestedMinimumHeight(): bitmap.getHeight(),heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 第一条线
        canvas.drawLine(0, bitmapHeight, segmentWidth, bitmapHeight, paint);
        // 第二条线
        canvas.drawLine(segmentWidth + bitmapWidth, bitmapHeight, getMeasuredWidth(), bitmapHeight, paint);
        // 绘制图像
        canvas.drawBitmap(bitmap, segmentWidth, 0, null);
    }
}
