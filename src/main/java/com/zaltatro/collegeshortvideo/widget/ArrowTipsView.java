/*
 * Draws a speech-bubble tip: a rounded rectangle in the frame colour, an arrow bitmap tinted the
 * same colour and turned to one of four sides, and one line of text centred in the rectangle.
 * Attributes set the arrow side, corner radius and colour at construction, and setters change them
 * later. onMeasure sizes the view as text plus padding plus one arrow strip on the arrow's side.
 * layout() then calls updateArrowLayout to place the rectangle, arrow matrix and text baseline for
 * the final size. draw paints the arrow, rectangle and text in that order over the TextView's own
 * drawing.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ShortVideoStyles;

public class ArrowTipsView extends TextView
{
    private Paint framePaint = new Paint();

    /**
     * The TextView's own paint, taken in initFromAttributes; setAbsoluteTextSize checks it for
     * null, while setTipsText and setTextColor assume it is already set.
     */
    private Paint textPaint = null;

    private Bitmap arrowBitmap;

    private int frameColor; // 为背景和箭头颜色

    private float radius = 8; // 四角的紧缩圆弧

    /**
     * Pixel size of the unrotated arrow bitmap; arrowHeight is the thickness of the strip the
     * arrow takes on any side, since left and right arrows are drawn turned by 270 or 90 degrees.
     */
    private int arrowWidth, arrowHeight;

    private String tipsText = "";

    /**
     * Width of tipsText and line height (descent minus ascent plus leading) from textPaint, read
     * by onMeasure and updateArrowLayout.
     */
    private float textWidth, textHeight;

    private int arrowMode = 0; // 0:上; 1:左; 2:下 ; 3:右

    /**
     * Moves the arrow along its side away from centre in pixels: rightward for top and bottom
     * arrows, downward for left and right ones.
     */
    private int arrowOffset; // 箭头偏移

    private RectF frameRect = new RectF();

    private Matrix arrowMatrix = new Matrix();

    private View alignView;

    private float textX = 0, textY = 0;

    /**
     * -1 means no size has been set; any other value overrides the text size of textPaint.
     */
    private float absoluteTextSize = -1;

    public ArrowTipsView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        TypedArray ta = ctx.obtainStyledAttributes(attrs, ShortVideoStyles.StyleableAttrs.ArrowTipsView);
        initFromAttributes(ta);
    }

    public ArrowTipsView(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
        TypedArray ta = ctx.obtainStyledAttributes(attrs, ShortVideoStyles.StyleableAttrs.ArrowTipsView);
        initFromAttributes(ta);
    }
    
    /**
     * Takes effect now only once textPaint exists, and then re-measures the text width without
     * requesting layout.
     */
    public void setAbsoluteTextSize (float textSize) {
        absoluteTextSize = textSize;
        if (absoluteTextSize != -1 && textPaint != null) {
            textPaint.setTextSize(absoluteTextSize);
            textWidth = textPaint.measureText(tipsText);
        }
    }
    
    public void setTipsText (String txt) {
        // Unchanged text returns early and skips the re-measure and layout pass; new text is
        // measured and relaid because the measured size depends on textWidth and textHeight.
        // Example: ascent -30, descent 8 and leading 0 give a textHeight of 38.
        if (!tipsText.equals(txt)) {
            tipsText = txt;
            textWidth = textPaint.measureText(txt);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            textHeight = (fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading);
            requestLayout();
        }
    }
    
    public void setArrowMode (int mode) {
        // Layout is requested rather than just a redraw, since the arrow side decides which
        // dimension reserves the arrow strip.
        if (arrowMode != mode) {
            arrowMode = mode;
            requestLayout();
        }
    }
    
    public void setRadius (float r) {
        // The radius only affects drawing, so invalidate is enough.
        if (radius != r) {
            radius = r;
            invalidate();
        }
    }
    
    public void setArrowOffset (int offset) {
        if (arrowOffset != offset) {
            // The size does not change, so arrow and text positions are recomputed in place and
            // redrawn without a layout pass.
            arrowOffset = offset;
            updateArrowLayout();
            invalidate();
        }
    }
    
    public void setAlignView (View view) {
        alignView = view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        // Only non-EXACTLY widths are replaced, and adding 0.5 before truncating rounds the text
        // width. Example for a top arrow: padding 10+10 and textWidth 60.4 give 20 + 60 = 80.
        if (widthMode != MeasureSpec.EXACTLY)
        {
            switch (arrowMode)
            {
                case 0: // 箭头在上
                case 2: // 箭头在下
                default:
                {
                    widthSize = getPaddingLeft() + getPaddingRight() + (int) (textWidth + 0.5f);
                    break;
                }
                case 1: // 箭头在左
                case 3: // 箭头在右
                {
                    widthSize = getPaddingLeft() + getPaddingRight() + (int) (textWidth + 0.5f) + arrowHeight;
                    break;
                }
            }
        }
        
        // Top and bottom arrows add arrowHeight to the height and left and right ones add it to
        // the width; an unknown mode adds it to neither. Example for a top arrow: padding 8+8,
        // textHeight 20.6 and arrowHeight 12 give 8 + 8 + 21 + 12 = 49.
        if (heightMode != MeasureSpec.EXACTLY)
        {
            switch (arrowMode)
            {
                case 0: // 箭头在上
                case 2: // 箭头在下
                {
                    heightSize = getPaddingBottom() + getPaddingTop() + (int) (textHeight + 0.5f) + arrowHeight;
                    break;
                }
                case 1: // 箭头在左
                case 3: // 箭头在右
                default:
                {
                    heightSize = getPaddingBottom() + getPaddingTop() + (int) (textHeight + 0.5f);
                    break;
                }
            }
        }
        
        // Overrides what super.onMeasure set, so EXACTLY sizes pass through and all others come
        // from the sums above.
        this.setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The TextView draws normally first; the arrow, then the frame, then tipsText are painted
        // over it, all with the tinted framePaint except the text.
        super.draw(canvas);
        canvas.drawBitmap(arrowBitmap, arrowMatrix, framePaint);
        canvas.drawRoundRect(frameRect, radius, radius, framePaint);
        canvas.drawText(tipsText, textX, textY, textPaint);
    }

    public void setFrameColor(int color)
    {
        // The colour fills the rounded rectangle, and the SRC_IN filter recolours each opaque
        // pixel of the arrow bitmap to the same colour while keeping its alpha, so both parts
        // match.
        framePaint.setColor(color);
        framePaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * This colours the paint used in draw and sets the TextView's own text colour to the same value.
     */
    @Override
    public void setTextColor(int color)
    {
        super.setTextColor(color);
        textPaint.setColor(color);
    }

    @Override
    public void layout(int l, int t, int r, int b)
    {
        // updateArrowLayout needs the final getWidth and getHeight, so positions are recomputed
        // after every layout.
        super.layout(l, t, r, b);
        updateArrowLayout();
    }

    /**
     * For each mode the frame leaves an arrowHeight strip on the arrow side. The matrix turns the
     * bitmap about its own centre, which keeps that centre fixed, then moves it into the strip,
     * centred along the side plus arrowOffset.
     */
    private void updateArrowLayout()
    {
        int measuredW = getWidth();
        int measuredH = getHeight();
        switch (arrowMode)
        {
            case 0: // 箭头在上
            {
                frameRect.set(0, arrowHeight, measuredW, measuredH);
                arrowMatrix.setRotate(0);
                // Example: width 100, arrowWidth 20 and offset 5 give x = 40 + 5 = 45.
                arrowMatrix.postTranslate((measuredW - arrowWidth) / 2 + arrowOffset, 0);
                textX = (getWidth() - textWidth) / 2;
                // The baseline sits one descent above the bottom padding, so descenders end at the
                // padding line.
                textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
                break;
            }
            case 1: // 箭头在左
            {
                frameRect.set(arrowHeight, 0, measuredW, measuredH);
                // After a 270-degree turn about its centre the bitmap's left edge is at
                // (arrowWidth - arrowHeight) / 2, so moving by (arrowHeight - arrowWidth) / 2
                // brings it to x = 0, up to integer rounding; the y shift centres it vertically.
                arrowMatrix.setRotate(270.0f, arrowBitmap.getWidth()/2, arrowBitmap.getHeight()/2);
                arrowMatrix.postTranslate((arrowHeight - arrowWidth) / 2, (measuredH - arrowHeight) / 2 + arrowOffset);
                // Centres the text in the width to the right of the arrow strip.
                textX = (getWidth() - arrowHeight - textWidth) / 2 + arrowHeight;
                textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
                break;
            }
            case 2: // 箭头在下
            {
                frameRect.set(0, 0, measuredW, measuredH - arrowHeight);
                arrowMatrix.setRotate(180.0f, arrowBitmap.getWidth()/2, arrowBitmap.getHeight()/2);
                arrowMatrix.postTranslate((measuredW - arrowWidth) / 2 + arrowOffset, measuredH - arrowHeight);
                textX = (getWidth() - textWidth) / 2;
                // The frame ends arrowHeight above the bottom, so the baseline is raised by the
                // same amount.
                textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent - arrowHeight;
                break;
            }
            case 3: // 箭头在右
            {
                frameRect.set(0, 0, measuredW - arrowHeight, measuredH);
                arrowMatrix.setRotate(90.0f, arrowBitmap.getWidth()/2, arrowBitmap.getHeight()/2);
                // Uses the same rotation step as the left case, placing the arrow in the right
                // strip that starts at getWidth() - arrowHeight.
                arrowMatrix.postTranslate(getWidth()-arrowHeight + (arrowHeight - arrowWidth) / 2, (measuredH - arrowHeight) / 2 + arrowOffset);
                textX = (getWidth() - arrowHeight - textWidth) / 2;
                textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
                break;
            }
            default:
            {
                // An unknown mode gets a full-size frame and an identity matrix, so the arrow
                // bitmap is drawn unrotated at the top-left corner.
                arrowMatrix.setRotate(0);
                frameRect.set(0, 0, measuredW, measuredH);
                textX = (getWidth() - textWidth) / 2;
                textY = getHeight() - getPaddingBottom() - textPaint.getFontMetrics().descent;
                break;
            }
        }
    }

    private void initFromAttributes(TypedArray arr)
    {
        if (arr != null)
        {
            // Attributes are read by index: 2 for the arrow side (default 0, top), 0 for the
            // radius in pixels (default 10) and 1 for the colour (default opaque black); recycle
            // returns the array, so no reads may follow it.
            arrowMode = arr.getInt(2, 0); // 0:上; 1:左; 2:下 ; 3:右
            radius = arr.getDimensionPixelSize(0, 10);
            frameColor = arr.getColor(1, 0xff000000);
            arr.recycle();
        }
        framePaint.setAntiAlias(true);
        setFrameColor(frameColor);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tl);
        // The arrow size comes from the decoded bitmap, so the strip reserved on the arrow side
        // follows the image resource.
        arrowWidth = arrowBitmap.getWidth();
        arrowHeight = arrowBitmap.getHeight();
        
        // The XML text becomes the initial tip text.
        tipsText = getText().toString();
        
        // textPaint is the TextView's own paint, so size and colour set on it here also apply to
        // the TextView's own text drawing.
        textPaint = this.getPaint();
        if (absoluteTextSize != -1) {
            textPaint.setTextSize(absoluteTextSize);
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textPaint.setColor(getTextColors().getDefaultColor());
        textWidth = textPaint.measureText(tipsText);
        textHeight = (fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading);
    }
}
