package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that draws a lyric (drawLyrics) or, without one, a hint (drawHint). The sung part of a
 * row takes the highlight (front) colour, the rest the normal colour.
 */
public abstract class LyricView extends View implements LyricRenderer {

    protected final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected LyricData lyricData;

    protected int normalColor = Color.WHITE;

    protected int highlightColor = Color.YELLOW;

    protected float textSize;

    protected float rowTextHeight;

    protected float hintTextHeight;

    protected float rowSpacing;

    protected float topMargin;

    protected float bottomMargin;

    protected boolean forceFullRefresh;

    /**
     * When set, a row wider than the view is broken into several lines.
     */
    protected boolean lyricSplited;

    public LyricView(Context context) {
        super(context);
        init();
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        rowSpacing = 6 * density;
        setTextSize(18 * density);
    }

    protected abstract void drawHint(Canvas canvas);

    protected abstract void drawLyrics(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lyricData == null || lyricData.getRowCount() == 0) {
            drawHint(canvas);
        } else {
            drawLyrics(canvas);
        }
    }

    @Override
    public LyricData getLyricData() {
        return lyricData;
    }

    @Override
    public synchronized void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        forceFullRefresh = true;
        postInvalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        pen.setTextSize(textSize);
        Paint.FontMetrics metrics = pen.getFontMetrics();
        rowTextHeight = metrics.descent - metrics.ascent;
        hintTextHeight = rowTextHeight;
        forceFullRefresh = true;
    }

    public void setLyricSplited(boolean lyricSplited) {
        this.lyricSplited = lyricSplited;
        forceFullRefresh = true;
    }

    public boolean isLyricSplited() {
        return lyricSplited;
    }

    /**
     * The row's text as drawn: one line, or (when split) as many lines as it takes to fit the
     * content width with the current pen.
     */
    protected java.util.List<String> splitRow(String text) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        float width = getContentWidth();
        if (!lyricSplited || width <= 0 || pen.measureText(text) <= width) {
            lines.add(text);
            return lines;
        }
        int start = 0;
        while (start < text.length()) {
            int count = pen.breakText(text, start, text.length(), true, width, null);
            if (count <= 0) {
                count = 1;
            }
            lines.add(text.substring(start, start + count));
            start += count;
        }
        return lines;
    }

    /**
     * The colour of the part already sung.
     */
    public void setFrontColor(int color) {
        highlightColor = color;
        forceFullRefresh = true;
    }

    /**
     * The colour of the part still to come.
     */
    public void setBackColor(int color) {
        normalColor = color;
        forceFullRefresh = true;
    }

    /**
     * The lyric's colour for the part still to come, as setBackColor: the view paints no ground.
     */
    @Override
    public void setBackgroundColor(int color) {
        setBackColor(color);
    }

    @Override
    public float getRowHeight() {
        return rowTextHeight + rowSpacing;
    }

    @Override
    public float getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public synchronized void reset() {
        forceFullRefresh = true;
    }

    @Override
    public boolean isFadeMode() {
        return false;
    }

    @Override
    public synchronized void clearLyric() {
        lyricData = null;
        reset();
        postInvalidate();
    }

    @Override
    public boolean isScrolling() {
        return false;
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    @Override
    public Paint getPen() {
        return pen;
    }
}
