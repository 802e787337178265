/*
 * Paints a solid mask color over the whole view except a centered rounded rectangle, which stays
 * transparent so whatever lies under the view shows through. The attributes read during
 * construction set the color, the corner radius and the hole size. onMeasure keeps an offscreen
 * bitmap matched to the view size. Each onDraw rebuilds the mask in that bitmap and then copies it
 * to the screen. setInnerSize resizes the hole, and the new size takes effect on the next draw
 * because the rectangle is recomputed every frame.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ShortVideoStyles;

public class CornerMaskView extends View {

    private Paint maskPaint;

    private Paint clearPaint;
    private Paint bitmapPaint;

    private RectF maskRect;
    private Bitmap bitmap;

    private int viewWidth;
    private int viewHeight;

    private Canvas canvas;

    private int cornerRadius;
    private int innerWidth;
    private int innerHeight;
    private int color;

    public CornerMaskView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public CornerMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CornerMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);

    }

    @TargetApi(21)
    public CornerMaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }
    /**
     * Attributes are read by styleable index: 3 is the color, 0 the corner radius, 1 the inner
     * width and 2 the inner height. The dimension defaults are raw pixels, not dp: a 4 px radius
     * and a 420 by 747 px hole.
     */
    void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, ShortVideoStyles.StyleableAttrs.CornerMaskView);
        color = ta.getColor(3, getResources().getColor(R.color.o2));
        cornerRadius = ta.getDimensionPixelSize(0, 4);
        innerHeight = ta.getDimensionPixelSize(2, 747);
        innerWidth = ta.getDimensionPixelSize(1, 420);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(color);
        maskPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(color);
        clearPaint.setStyle(Paint.Style.FILL);
        // SRC_OUT keeps the source only where the destination is empty and clears pixels where the
        // destination is already drawn. A full-view rectangle drawn with this paint over the
        // rounded rectangle therefore leaves color outside it and a hole inside it.
        PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        clearPaint.setXfermode(clearMode);

        // The TypedArray is returned to its pool here, so it must not be read after this line.
        ta.recycle();
        maskRect = new RectF();
    }
    /**
     * Centers the hole in the measured size. Example: a view 1080 wide with innerWidth 420 gives
     * left 330 and right 750. If the hole is larger than the view, the edges become negative or go
     * past the view, and no mask shows on that axis.
     */
    private void updateMaskRect() {
        float left = (getMeasuredWidth() - innerWidth) / 2.0f;
        float right = left + innerWidth;
        float top = (getMeasuredHeight() - innerHeight) / 2.0f;
        float bottom = top + innerHeight;
        maskRect.set(left, top, right, bottom);
    }

    public int getInnerWidth() {
        return innerWidth;
    }

    public int getInnerHeight() {
        return innerHeight;
    }

    /**
     * Only invalidates and does not request a layout, because the view's own size is unchanged and
     * updateMaskRect reads the new values on the next draw.
     */
    public void setInnerSize(int width, int height) {
        innerWidth = width;
        innerHeight = height;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The offscreen bitmap is allocated on the first measure with a non-zero size, and again
        // whenever a later measure changes that size.
        if ((canvas == null || bitmap.getWidth() != viewWidth || bitmap.getHeight() != viewHeight)
                && viewWidth != 0 && viewHeight != 0) {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewWidth == 0 || viewHeight == 0) return;
        // The bitmap must be emptied every frame. Otherwise the previous frame's mask would make
        // the destination opaque everywhere, and SRC_OUT would then erase the whole frame.
        this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Fill everything outside the rounded inner rect with the mask color
        updateMaskRect();
        // Only the coverage of this shape matters, because the SRC_OUT pass that follows keys on
        // where the destination has pixels.
        this.canvas.drawRoundRect(maskRect, cornerRadius, cornerRadius, maskPaint);
        this.canvas.drawRect(0, 0, viewWidth, viewHeight, clearPaint);
        // The finished mask is drawn onto the view's canvas with normal blending, so the
        // transparent rounded area lets underlying content show.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }
}
