/*
 * Draws each row from the current one, with the current row's words sung so far drawn over it in
 * the highlight colour. refreshView does no animation: it clears forceFullRefresh and asks for a
 * redraw.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The lock screen / desktop lyric: the current row and the rows after it, up to the maximum number
 * of rows, centred one under the other from the top.
 */
public class LockScreenLyricView extends LyricView {

    private int maxRows = 2;

    public LockScreenLyricView(Context context) {
        super(context);
    }

    public LockScreenLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockScreenLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxRows(int maxRows) {
        // Clamped so at least one row is drawn.
        this.maxRows = Math.max(1, maxRows);
        forceFullRefresh = true;
    }

    @Override
    protected void drawHint(Canvas canvas) {
    }

    @Override
    protected synchronized void drawLyrics(Canvas canvas) {
        LyricData data = lyricData;
        String[][] words = data == null ? null : data.getWords();
        if (words == null) {
            return;
        }
        pen.setTextSize(textSize);
        int current = data.getCurrentRow();
        int column = data.getCurrentWord();
        // The first baseline lies one ascent below the top padding, so the first row's text starts
        // at the padding.
        float baseline = getPaddingTop() - pen.getFontMetrics().ascent;
        for (int row = current; row < words.length && row < current + maxRows; row++) {
            StringBuilder text = new StringBuilder();
            StringBuilder sung = new StringBuilder();
            for (int i = 0; words[row] != null && i < words[row].length; i++) {
                text.append(words[row][i]);
                // Only the current row collects a sung prefix, words 0 to column; column -1 leaves
                // it empty, so nothing is highlighted.
                if (row == current && i <= column) {
                    sung.append(words[row][i]);
                }
            }
            String line = text.toString();
            // A line wider than the content is not centred and starts at the left padding.
            float x = getPaddingLeft() + Math.max(0, (getContentWidth() - pen.measureText(line)) / 2);
            pen.setColor(normalColor);
            canvas.drawText(line, x, baseline, pen);
            if (sung.length() > 0) {
                pen.setColor(highlightColor);
                canvas.drawText(sung.toString(), x, baseline, pen);
            }
            baseline += getRowHeight();
        }
    }

    @Override
    public synchronized void refreshView() {
        forceFullRefresh = false;
        invalidate();
    }
}
