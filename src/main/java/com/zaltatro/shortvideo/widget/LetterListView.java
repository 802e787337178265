/*
 * Draws a vertical strip of letters, A to Z by default, and turns touches on it into letter
 * selections. onMeasure splits the height into equal cells and derives one text size from the cell
 * height. onDraw paints each letter centred in its cell, with the selected one bold and opaque,
 * and the touch path maps the finger's y position to a letter index. Changes go first to an
 * optional OnLetterChangeListener that may veto them, then to the LoadView, which also gets
 * showLoading on release after a gesture that changed letter at least twice.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class LetterListView extends View {

    public static final String[] LETTERS = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    /**
     * Static, so every LetterListView shares it; it gates the selected-letter highlight in onDraw
     * and is cleared on any release.
     */
    private static boolean dragging = false;

    private int contentWidth;
    private int contentHeight;
    private int paddingLeft;
    private int paddingRight;

    private int centerX;
    private int itemHeight;
    private float scale = 1;
    private String[] letters = null;
    Paint textPaint = new Paint();
    RectF rect = new RectF();
    Paint bgPaint = new Paint();
    /**
     * Index into letters of the highlighted entry, -1 until a touch or selectLetter picks one.
     */
    int selectedIndex = -1;
    LoadView touchListener;
    private int topOffset;
    /**
     * Computed on the first measure and kept afterwards; a non-positive value means not yet
     * computed.
     */
    private float textSizeValue = -1f;

    private int textBaseline;

    /**
     * Set once a gesture has changed letter at least twice; consumed and reset by onTouchReleased.
     */
    private boolean shouldNotify = false;

    private int moveCount = 0;

    private boolean letterMatched = false;

    private boolean touchingNow = false;

    /**
     * 监听字母的变化
     */
    private OnLetterChangeListener letterChangeListener;

    public LetterListView(Context context) {
        super(context);
        init();
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // init
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setAntiAlias(true);
            letters = LETTERS;
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        contentWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight;
        // The content height is the full measured height, with no padding subtracted.
        contentHeight = MeasureSpec.getSize(heightMeasureSpec);

        centerX = contentWidth / 2;
        // Example: 530 px over 26 letters gives 20 px cells with 10 px left over, so drawing
        // starts 5 px down to centre the column.
        itemHeight = contentHeight / letters.length;
        int remainHeight = contentHeight - letters.length * itemHeight;
        topOffset = remainHeight / 2;

        // 根据contentHeight获取每个item字体大小
        scale = 1;
        if (textSizeValue <= 0) {
            // Measuring at size 1 gives the font height per unit of text size, so dividing the
            // cell height by it yields a size that exactly fills a cell. Taking 5/6 or 7/8 of that
            // leaves a margin, the smaller share on displays at least 480 px wide.
            textPaint.setTextSize(scale);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float fmHeight = fm.descent - fm.ascent;
            if (AndroidUtils.getDisplayWidth(getContext()) >= 480) {
                textSizeValue = 5f / 6f * (itemHeight / fmHeight);
            } else {
                textSizeValue = 7f / 8f * (itemHeight / fmHeight);
            }
        }
        textPaint.setTextSize(textSizeValue);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fmHeightNew = fm.descent - fm.ascent;
        int textHeight = (int) fmHeightNew;
        // Distance from a cell's bottom edge up to the baseline that centres the glyph box
        // vertically; onDraw subtracts it from the cell bottom.
        textBaseline = (int) ((itemHeight - textHeight) / 2f + Math.abs(fm.descent));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = topOffset;
        for (int i = 0; i < letters.length; i++) {
            textPaint.setColor(Color.WHITE);
            if (i == selectedIndex && dragging) {
                textPaint.setAlpha(255);
                textPaint.setFakeBoldText(true);
            } else {
                textPaint.setAlpha(125);
                textPaint.setFakeBoldText(false);
            }
            float x = paddingLeft + centerX - textPaint.measureText(letters[i]) / 2;
            // y is advanced first, so it marks the bottom of cell i when the letter is drawn.
            y += itemHeight;
            canvas.drawText(letters[i], x, y - textBaseline, textPaint);
        }
    }

    /**
     * Consumes every event and never calls super, so the framework does not route these touches to
     * onTouchEvent or click listeners.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        letterMatched = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouch(event);
                setIsTouching(true);
                break;

            case MotionEvent.ACTION_MOVE:
                handleTouch(event);
                break;

            case MotionEvent.ACTION_UP:
                onTouchReleased();
                setIsTouching(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                onTouchReleased();
                setIsTouching(false);
                break;
        }
        return true;
    }

    private void onTouchReleased() {
        dragging = false;
        invalidate();
        // showLoading fires only when the gesture changed letter at least twice; the counters
        // reset for the next gesture either way.
        if (shouldNotify && touchListener != null) {
            touchListener.showLoading();
        }
        shouldNotify = false;
        moveCount = 0;
    }

    private synchronized void handleTouch(MotionEvent event) {
        dragging = true;
        // Proportional mapping over the view height: y 130 in a 520 px view gives 130/520*26 =
        // 6.5, truncated to 6, the letter G. Just above the top truncates to 0, far enough above
        // gives a negative index that is ignored, and below the bottom clamps to the last letter.
        int chooseIndex = (int) (event.getY() / getHeight() * letters.length);
        if (chooseIndex >= 0) {
            int oldChoose = selectedIndex;
            if (chooseIndex >= letters.length) {
                chooseIndex = letters.length - 1;
            }

            if (oldChoose != chooseIndex) {
                // A null listener accepts every change. A listener returning false keeps the old
                // selection, yet LoadView still receives the touched letter and the view redraws.
                if (letterChangeListener == null || letterChangeListener.onLetterChange(letters[chooseIndex])) {
                    selectedIndex = chooseIndex;
                }
                if (touchListener != null) {
                    touchListener.showError(letters[chooseIndex]);
                }

                postInvalidate();
                // The first change of a gesture is only counted; from the second onward, the
                // release will notify.
                if (moveCount++ > 0) shouldNotify = true;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 设置监听器
     */
    public void setOnTouchingLetterChangedListener(
            LoadView onTouchingLetterChangedListener) {
        this.touchListener = onTouchingLetterChangedListener;
    }

    /**
     * Matches the upper-cased, trimmed letter against the array and highlights it. letter must not
     * be null, and an unmatched letter changes nothing except turning dragging on.
     */
    public void selectLetter(String letter) {
        dragging = true;
        for (int i = 0; i < letters.length; i++) {
            String letterPref = letters[i];
            if (letterPref.equals(letter.toUpperCase().trim())) {
                letterMatched = true;
                selectedIndex = i;
                invalidate();
                break;
            }
        }
    }

    public String[] getLetters() {
        return letters;
    }

    /**
     * Cell height is derived in onMeasure, so an array of a different length lays out correctly
     * only after the next measure, and textSizeValue is not recomputed.
     */
    public void setLetters(String[] letters) {
        this.letters = letters;
    }

    public void setIsTouching(boolean isTouching) {
        this.touchingNow = isTouching;
    }


    public static interface OnLetterChangeListener {

        /**
         * 字母变化时通知外面
         * 如果过滤少数字母不需要切换, 则return false, 不更新选中项
         *
         * @param letter 字母
         * @return 字母是否变化
         */
        boolean onLetterChange(String letter);
    }

    public OnLetterChangeListener getOnLetterChangeListener() {
        return letterChangeListener;
    }

    public void setOnLetterChangeListener(OnLetterChangeListener onLetterChangeListener) {
        this.letterChangeListener = onLetterChangeListener;
    }

}
