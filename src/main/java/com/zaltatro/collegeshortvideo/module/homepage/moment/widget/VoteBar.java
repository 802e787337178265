/*
 * Horizontal bar split between two colours in proportion to leftCount and rightCount. A
 * separatorWidth-wide gap between the parts shows the background. Colours and separator width come
 * from styleable indices 0–2.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.collegeshortvideo.ShortVideoStyles;

public class VoteBar extends View {

    private int leftColor, rightColor;
    private int leftCount = 0, rightCount = 0;
    private Paint paint;
    private int separatorWidth = 4;

    public VoteBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, ShortVideoStyles.StyleableAttrs.VoteBar);
        leftColor = ta.getColor(0, 0xffe64545);
        rightColor = ta.getColor(1, 0xff2e8ae6);
        separatorWidth = ta.getDimensionPixelSize(2, 4);
        ta.recycle();
        paint = new Paint();
    }
    public VoteBar(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(leftColor);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        int boundary;
        int ct = leftCount + rightCount;
        // The separator is taken out of the width before splitting. With left 3, right 1, w 104
        // and separator 4, boundary is 75, so left fills 0–75 and right starts at 79. A total of 0
        // makes the whole bar the left colour.
        boundary = ct == 0 ? w : (int) (leftCount / (float) ct * (w - separatorWidth));

        // left part
        canvas.drawRect(0, 0, boundary, h, paint);

        int splitter = boundary + separatorWidth;

        // When boundary plus the separator reaches w, the right part is not drawn. This happens
        // with zero votes or when rightCount is 0: with left 5, right 0 and w 104, boundary is 100
        // and splitter is 104.
        if (splitter < w) {
            paint.setColor(rightColor);
            canvas.drawRect(splitter, 0, w, h, paint);
        }
    }
}
