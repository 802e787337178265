/*
 * Draws only the current row of lyricData as one line, centred vertically: the row's words are
 * joined into one text and drawn in the normal colour, then the words up to the current word are
 * drawn again over it from the same x in the highlight colour. The setters only flag
 * forceFullRefresh, and refreshView asks for the redraw.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A lyric view of one line: the current row, centred or from the left, with the sung words in the
 * front colour when highlighting is on (otherwise the whole row in the normal colour). Without a
 * lyric it shows nothing.
 */
public class SingleRowLyricView extends LyricView {

    private boolean highLight = true;
    private boolean gravityCenter;

    public SingleRowLyricView(Context context) {
        super(context);
    }

    public SingleRowLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleRowLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHightLight(boolean highLight) {
        this.highLight = highLight;
        forceFullRefresh = true;
    }

    public void setGravityCenter(boolean gravityCenter) {
        this.gravityCenter = gravityCenter;
        forceFullRefresh = true;
    }

    @Override
    protected void drawHint(Canvas canvas) {
    }

    @Override
    protected synchronized void drawLyrics(Canvas canvas) {
        LyricData data = lyricData;
        if (data == null || data.getWords() == null) {
            return;
        }
        int row = data.getCurrentRow();
        String[][] words = data.getWords();
        // A row out of range, including -1 before the first row, or a missing row draws nothing.
        if (row < 0 || row >= words.length || words[row] == null) {
            return;
        }
        StringBuilder rowText = new StringBuilder();
        StringBuilder sung = new StringBuilder();
        int column = data.getCurrentWord();
        for (int i = 0; i < words[row].length; i++) {
            rowText.append(words[row][i]);
            // Words up to and including the current word count as sung, so a current word of -1
            // leaves sung empty and nothing is highlighted.
            if (i <= column) {
                sung.append(words[row][i]);
            }
        }
        pen.setTextSize(textSize);
        String text = rowText.toString();
        float textWidth = pen.measureText(text);
        float contentWidth = getContentWidth();
        float x = getPaddingLeft();
        // The row is centred only when it fits. A wider row starts at the left padding and runs
        // off the right edge.
        if (gravityCenter && textWidth < contentWidth) {
            x += (contentWidth - textWidth) / 2;
        }
        // This baseline centres the glyph box. Ascent is negative, so with height 100, ascent -20
        // and descent 5 the baseline is 50 + 7.5 = 57.5.
        float y = getHeight() / 2f - (pen.getFontMetrics().ascent + pen.getFontMetrics().descent) / 2f;
        pen.setColor(normalColor);
        canvas.drawText(text, x, y, pen);
        if (highLight && sung.length() > 0) {
            pen.setColor(highlightColor);
            canvas.drawText(sung.toString(), x, y, pen);
        }
    }

    @Override
    public synchronized void refreshView() {
        invalidate();
        forceFullRefresh = false;
    }
}
