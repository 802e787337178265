/*
 * Draws the lyric's rows around the current one, with the sung part of the current row in the
 * highlight colour. refreshView compares the current row with the last one it saw, and starts the
 * scroller only when playback has moved on by one row. drawLyrics adds the scroller's offset and
 * slideOffset to the rows' position, and keeps requesting frames while the scroller runs. reset
 * and the two mode setters make the next refresh jump instead of scroll.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.List;

/**
 * A lyric view of several rows: the current row in the middle, the rows before and after it above
 * and below, moving up smoothly when the row changes. Align mode: 0 centred, 1 left, 2 right.
 * Line mode: 0 as many rows as fit, n the current row and up to n - 1 rows after it.
 */
public class FullScreenLyricView extends LyricView {

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    protected int alignMode = ALIGN_CENTER;

    protected int lineMode;

    protected final LyricScroller scroller = new LyricScroller();

    /**
     * Extra vertical shift (px) of the rows, e.g. while the user drags them.
     */
    protected float slideOffset;

    /**
     * The row seen by the previous refreshView; -1 before any, so the next refresh cannot scroll.
     */
    private int lastRow = -1;

    public FullScreenLyricView(Context context) {
        super(context);
    }

    public FullScreenLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAlignMode(int alignMode) {
        this.alignMode = alignMode;
        forceFullRefresh = true;
    }

    public void setLineMode(int lineMode) {
        this.lineMode = Math.max(0, lineMode);
        forceFullRefresh = true;
    }

    @Override
    protected void drawHint(Canvas canvas) {
    }

    private String rowText(String[] rowWords) {
        StringBuilder text = new StringBuilder();
        if (rowWords != null) {
            for (String word : rowWords) {
                text.append(word);
            }
        }
        return text.toString();
    }

    /**
     * For words "Hel", "lo ", "world" and column 1 this gives 6; column -1 gives 0.
     */
    private int sungLength(String[] rowWords, int column) {
        int length = 0;
        if (rowWords != null) {
            for (int i = 0; i <= column && i < rowWords.length; i++) {
                length += rowWords[i] == null ? 0 : rowWords[i].length();
            }
        }
        return length;
    }

    private float lineX(String line) {
        float contentWidth = getContentWidth();
        float textWidth = pen.measureText(line);
        // A line at least as wide as the content starts at the left padding whatever the mode.
        if (alignMode == ALIGN_LEFT || textWidth >= contentWidth) {
            return getPaddingLeft();
        }
        if (alignMode == ALIGN_RIGHT) {
            return getPaddingLeft() + contentWidth - textWidth;
        }
        return getPaddingLeft() + (contentWidth - textWidth) / 2;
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
        float rowHeight = getRowHeight();
        float ascent = pen.getFontMetrics().ascent;
        int firstRow = 0;
        int lastShown = words.length - 1;
        // With a line mode, the current row is drawn first at the top padding and no earlier rows
        // appear; otherwise the current row is centred.
        if (lineMode > 0) {
            firstRow = current;
            lastShown = Math.min(words.length - 1, current + lineMode - 1);
        }
        float centreTop = lineMode > 0 ? getPaddingTop() : (getHeight() - rowHeight) / 2f;
        float top = centreTop + scroller.getOffset() + slideOffset;
        // Lines of the rows before the current one go upwards from the centre.
        float upTop = top;
        // Earlier rows are drawn backwards, with their lines last to first, each one row height
        // higher. Drawing stops once a line would lie wholly above the view.
        for (int row = current - 1; row >= firstRow && upTop > -rowHeight; row--) {
            List<String> lines = splitRow(rowText(words[row]));
            for (int i = lines.size() - 1; i >= 0; i--) {
                upTop -= rowHeight;
                drawLine(canvas, lines.get(i), 0, upTop - ascent);
            }
        }
        float downTop = top;
        for (int row = Math.max(current, firstRow); row <= lastShown && downTop < getHeight(); row++) {
            String text = rowText(words[row]);
            int sung = row == current ? sungLength(words[row], column) : 0;
            for (String line : splitRow(text)) {
                // The sung count is spread over the current row's lines. With 10 sung characters
                // and lines of 8 and 6, the first line is fully highlighted and the second gets 2.
                int lineSung = Math.min(sung, line.length());
                drawLine(canvas, line, lineSung, downTop - ascent);
                sung -= lineSung;
                downTop += rowHeight;
            }
        }
        if (!scroller.isFinished()) {
            postInvalidateOnAnimation();
        }
    }

    private void drawLine(Canvas canvas, String line, int sungChars, float baseline) {
        float x = lineX(line);
        pen.setColor(normalColor);
        canvas.drawText(line, x, baseline, pen);
        // The sung prefix is drawn again over the full line, from the same x and baseline.
        if (sungChars > 0) {
            pen.setColor(highlightColor);
            canvas.drawText(line, 0, sungChars, x, baseline, pen);
        }
    }

    @Override
    public synchronized void refreshView() {
        LyricData data = lyricData;
        if (data != null) {
            int row = data.getCurrentRow();
            // Only a one-row step in line mode 0, with no forced refresh pending, animates. The
            // scroll covers the height the previous row took, one row height per wrapped line. Any
            // other row change stops the scroller, so the rows jump.
            if (lastRow >= 0 && row == lastRow + 1 && lineMode == 0 && !forceFullRefresh) {
                String[][] words = data.getWords();
                pen.setTextSize(textSize);
                int lines = words == null || lastRow >= words.length ? 1 : splitRow(rowText(words[lastRow])).size();
                scroller.startScroll(getRowHeight() * lines);
            } else if (row != lastRow) {
                scroller.stop();
            }
            lastRow = row;
        }
        forceFullRefresh = false;
        invalidate();
    }

    @Override
    public synchronized void reset() {
        super.reset();
        lastRow = -1;
        scroller.stop();
    }

    @Override
    public boolean isScrolling() {
        return !scroller.isFinished();
    }
}
