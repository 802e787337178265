package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricView;

import java.util.Locale;

/**
 * A scrolling lyric view: the current row in the middle, the others above and below. The rows can
 * be shifted (slid) away from the current one; the row then in the middle gives the centre time.
 * showPart limits the rows to those starting within a time range. In fade mode rows fade out
 * towards the edges; with hover open a line and the centre time are drawn while sliding.
 */
public class BaseLyricView extends LyricView {

    /**
     * Hands the host a way to send the player to the centre time.
     */
    public interface SeekToClickListener {
        void onSeekToClick();
    }

    /**
     * What happens to the lyric: sliding, a seek the user asked for, a new row.
     */
    public interface LyricEventListener {
        void onStartSlide();

        void onStopSlide();

        void onScrollTimeout();

        void onSeekTo(long seekTo);

        void setOnClickSeekToListener(SeekToClickListener onClickSeekToListener);

        void onLineChanged(long lineBeginTime);
    }

    protected LyricEventListener lyricEventListener;

    protected boolean fadeMode = true;

    protected boolean openHover;

    protected boolean enableFling = true;

    protected boolean sliding;

    /**
     * Shift (px) of the rows while sliding; positive shows earlier rows in the middle.
     */
    protected float slideOffset;

    private long partStart = 0;

    private long partEnd = Long.MAX_VALUE;

    private int lastNotifiedRow = -1;

    public BaseLyricView(Context context) {
        super(context);
    }

    public BaseLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlidingListener(LyricEventListener listener) {
        lyricEventListener = listener;
        if (listener != null) {
            listener.setOnClickSeekToListener(new SeekToClickListener() {
                @Override
                public void onSeekToClick() {
                    seekToCentre();
                }
            });
        }
    }

    public void setIsFadeMode(boolean fadeMode) {
        this.fadeMode = fadeMode;
        invalidate();
    }

    @Override
    public boolean isFadeMode() {
        return fadeMode;
    }

    public void setIsOpenHover(boolean openHover) {
        this.openHover = openHover;
    }

    public void setEnableFling(boolean enableFling) {
        this.enableFling = enableFling;
    }

    /**
     * Only the rows starting from start (ms) and before end are shown.
     */
    public void showPart(int start, int end) {
        partStart = start;
        partEnd = end;
        invalidate();
    }

    public void showAll() {
        partStart = 0;
        partEnd = Long.MAX_VALUE;
        invalidate();
    }

    private boolean inPart(LyricData data, int row) {
        long[] begins = data.getRowBeginTime();
        if (begins == null || row >= begins.length) {
            return true;
        }
        return begins[row] >= partStart && begins[row] < partEnd;
    }

    /**
     * The first and last rows shown, or null when none is.
     */
    protected int[] visibleRows() {
        LyricData data = lyricData;
        int rows = data == null ? 0 : data.getRowCount();
        int first = -1;
        int last = -1;
        for (int row = 0; row < rows; row++) {
            if (inPart(data, row)) {
                if (first < 0) {
                    first = row;
                }
                last = row;
            }
        }
        return first < 0 ? null : new int[]{first, last};
    }

    /**
     * The row in the middle: the current row moved by the slide, kept within the rows shown.
     */
    protected int centreRow() {
        int[] visible = visibleRows();
        if (visible == null) {
            return -1;
        }
        int row = lyricData.getCurrentRow() - Math.round(slideOffset / getRowHeight());
        return Math.max(visible[0], Math.min(visible[1], row));
    }

    /**
     * Start time (ms) of the row in the middle; 0 without a lyric.
     */
    public long getCenterTime() {
        int row = centreRow();
        long[] begins = lyricData == null ? null : lyricData.getRowBeginTime();
        if (row < 0 || begins == null || row >= begins.length) {
            return 0;
        }
        return begins[row];
    }

    /**
     * Ends sliding: the current row back in the middle.
     */
    public void resetSlide() {
        sliding = false;
        slideOffset = 0;
        invalidate();
    }

    protected void seekToCentre() {
        long time = getCenterTime();
        resetSlide();
        if (lyricEventListener != null) {
            lyricEventListener.onSeekTo(time);
        }
    }

    /**
     * Keeps the slide within the rows shown.
     */
    protected void clampSlide() {
        int[] visible = visibleRows();
        if (visible == null) {
            slideOffset = 0;
            return;
        }
        int current = lyricData.getCurrentRow();
        float rowHeight = getRowHeight();
        float max = (current - visible[0]) * rowHeight;
        float min = (current - visible[1]) * rowHeight;
        slideOffset = Math.max(min, Math.min(max, slideOffset));
    }

    @Override
    public boolean isScrolling() {
        return sliding;
    }

    @Override
    protected void drawHint(Canvas canvas) {
    }

    @Override
    protected synchronized void drawLyrics(Canvas canvas) {
        LyricData data = lyricData;
        String[][] words = data.getWords();
        int[] visible = visibleRows();
        if (words == null || visible == null) {
            return;
        }
        pen.setTextSize(textSize);
        int current = data.getCurrentRow();
        int column = data.getCurrentWord();
        float rowHeight = getRowHeight();
        float centreY = getHeight() / 2f;
        float ascent = pen.getFontMetrics().ascent;
        float descent = pen.getFontMetrics().descent;
        for (int row = visible[0]; row <= visible[1]; row++) {
            float rowCentre = centreY + (row - current) * rowHeight + slideOffset;
            if (rowCentre < -rowHeight || rowCentre > getHeight() + rowHeight) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            StringBuilder sung = new StringBuilder();
            for (int i = 0; words[row] != null && i < words[row].length; i++) {
                text.append(words[row][i]);
                if (row == current && i <= column) {
                    sung.append(words[row][i]);
                }
            }
            String line = text.toString();
            float x = getPaddingLeft() + Math.max(0, (getContentWidth() - pen.measureText(line)) / 2);
            float baseline = rowCentre - (ascent + descent) / 2;
            int alpha = 255;
            if (fadeMode && centreY > 0) {
                float distance = Math.min(1f, Math.abs(rowCentre - centreY) / centreY);
                alpha = (int) (255 * (1f - distance * 0.8f));
            }
            pen.setColor(normalColor);
            pen.setAlpha(alpha);
            canvas.drawText(line, x, baseline, pen);
            if (sung.length() > 0) {
                pen.setColor(highlightColor);
                pen.setAlpha(alpha);
                canvas.drawText(sung.toString(), x, baseline, pen);
            }
        }
        if (sliding && openHover) {
            pen.setColor(highlightColor);
            canvas.drawLine(getPaddingLeft(), centreY, getWidth() - getPaddingRight(), centreY, pen);
            long seconds = getCenterTime() / 1000;
            String time = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
            canvas.drawText(time, getPaddingLeft(), centreY - descent, pen);
        }
    }

    @Override
    public synchronized void refreshView() {
        LyricData data = lyricData;
        if (data != null && data.getRowCount() > 0) {
            int row = data.getCurrentRow();
            long[] begins = data.getRowBeginTime();
            if (row != lastNotifiedRow && lyricEventListener != null && begins != null
                    && row < begins.length) {
                lastNotifiedRow = row;
                lyricEventListener.onLineChanged(begins[row]);
            }
        }
        forceFullRefresh = false;
        invalidate();
    }

    @Override
    public synchronized void reset() {
        super.reset();
        lastNotifiedRow = -1;
    }
}
