/*
 * Draws a vertical index bar with one 14dp row per entry of letters, centres the column vertically
 * and turns touches into letter selections. dispatchTouchEvent sends down and move events to
 * handleTouch, which maps the Y position to a row. handleTouch asks LetterChangeListener.canSelect
 * before moving the highlight and reports the touched letter to OnTouchingLetterChangedListener.
 * Up and cancel go to finishTouch, which sends onTouchFinished only if the gesture changed letter
 * at least twice. touchActive is static and shared by every instance; it starts false and is only
 * ever set to true.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class LetterListView extends View {

    public static final String[] DEFAULT_LETTERS = {"A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "#"};
    OnTouchingLetterChangedListener touchListener;
    private LetterChangeListener letterChangeListener;

    private int contentWidth;
    private int contentHeight;
    private int paddingLeft;
    private int paddingRight;
    private int textOffset;
    private int topOffset;
    private int itemHeight;
    private int halfWidth;
    private int selectedColor;
    private int normalColor;
    private String[] letters = null;
    Paint p = new Paint();
    RectF rect = new RectF();
    Paint paint = new Paint();
    int selectedIndex = -1;
    private float textSize = -1;
    private float baseTextSize = 1;
    /**
     * pendingNotify and touchCount track letter changes within one gesture; finishTouch resets
     * both.
     */
    private boolean pendingNotify = false;
    private int touchCount = 0;
    private boolean selectedByCaller = false;
    private boolean isTouching = false;
    private static boolean touchActive = false;

    public LetterListView(Context context) {
        super(context);
        initView();
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        if (!isInEditMode()) {
            selectedColor = getContext().getResources().getColor(R.color.rk);
            normalColor = getContext().getResources().getColor(R.color.rd);
            p.setTypeface(Typeface.DEFAULT);
            p.setAntiAlias(true);
            letters = DEFAULT_LETTERS;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        contentWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight;
        contentHeight = MeasureSpec.getSize(heightMeasureSpec);
        halfWidth = contentWidth / 2;
        int length = letters.length;
        itemHeight = AndroidUtils.dpToPx(getContext(), 14);

        // center the letter column vertically
        int noTextHeight = contentHeight - letters.length * itemHeight;
        // Example: 27 letters in 14px rows take 378px, so a 478px-tall view gets topOffset 50; a
        // view shorter than its rows gets a negative offset.
        topOffset = noTextHeight / 2;

        baseTextSize = 1;

        if (textSize <= 0) {
            p.setTextSize(baseTextSize);
            Paint.FontMetrics fm = p.getFontMetrics();
            float fontHeight = fm.descent - fm.ascent;
            if (AndroidUtils.getRealScreenHeight(getContext()) >= 480) {
                textSize = (itemHeight / fontHeight) * 5 / 6;
            } else {
                textSize = (itemHeight / fontHeight) * 7 / 8;
            }
        }
        textSize = AndroidUtils.dpToPx(getContext(), 11);
        p.setTextSize(textSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        float fontHeight = (int) (fm.descent - fm.ascent);// text height
        textOffset = (int) ((itemHeight - fontHeight) / 2f + Math.abs(fm.descent));
        textOffset = AndroidUtils.dpToPx(getContext(), 3);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // yPos grows by itemHeight before each letter, so each baseline sits textOffset above the
        // bottom of its row; xPos centres the glyph within the content width.
        float yPos = topOffset;
        for (int i = 0; i < letters.length; i++) {
            // The highlight needs both the matching row and the static touchActive flag; the
            // selected row gets a rounded background with 6px corner radius and bold white text.
            if (i == selectedIndex && touchActive == true) {
                // draw round rect
                paint.setColor(getCCColor());
                paint.setFakeBoldText(true);
                final int top = topOffset + selectedIndex * itemHeight;
                rect.set(paddingLeft, top, paddingLeft + contentWidth, top + itemHeight);
                canvas.drawRoundRect(rect, 6f, 6f, paint);
                p.setColor(Color.WHITE);
                p.setFakeBoldText(true);
            } else {
                p.setColor(getBEColor());
                p.setFakeBoldText(false);
            }
            final float xPos = paddingLeft + halfWidth - p.measureText(letters[i]) / 2;
            yPos = yPos + itemHeight;
            canvas.drawText(letters[i], xPos, yPos - textOffset, p);
        }
    }

    /**
     * Overridable hooks for the highlight background colour and the normal text colour.
     */
    protected int getCCColor() {
        return selectedColor;
    }

    protected int getBEColor() {
        return normalColor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch clears the caller-selected flag. Events are handled here and always consumed,
        // so the view keeps receiving the rest of the gesture and the superclass dispatch,
        // including onTouchEvent, never runs.
        selectedByCaller = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouch(event);
                setIsTouching(true);
                break;
            case MotionEvent.ACTION_UP:
                finishTouch();
                setIsTouching(false);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouch(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishTouch();
                setIsTouching(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void finishTouch() {
        // Sets touchActive rather than clearing it, so the highlight stays drawn after the finger
        // lifts; the counters reset so the next gesture starts fresh.
        touchActive = true;
        invalidate();
        if (pendingNotify && touchListener != null) {
            touchListener.onTouchFinished();
        }
        pendingNotify = false;
        touchCount = 0;
    }

    private synchronized void handleTouch(MotionEvent event) {
        touchActive = true;
        // Maps Y into the column. With topOffset 50 and height 478, y = 239 gives 189/378 × 27 =
        // 13.5, truncated to row 13, "N". The cast truncates toward zero, so a point slightly
        // above the first row still yields 0. Points further above go negative and are ignored,
        // while points below clamp to the last row.
        int c = (int) (((event.getY() - topOffset) / (getHeight() - topOffset * 2)) * letters.length);
        if (c >= 0) {
            if (c >= letters.length) {
                c = letters.length - 1;
            }
            int oldChoose = selectedIndex;
            // onLetterChanged fires with the touched letter even when canSelect refuses it. The
            // highlight then stays on the old row, so oldChoose still differs and each further
            // move over that letter reports it again.
            if (oldChoose != c) {
                // the listener may refuse the new selection
                if (letterChangeListener == null || letterChangeListener.canSelect(letters[c])) {
                    selectedIndex = c;
                }
                if (touchListener != null) {
                    touchListener.onLetterChanged(letters[c]);
                }
                postInvalidate();
                // The first change in a gesture only bumps touchCount; from the second change on,
                // pendingNotify is set for finishTouch.
                if (touchCount++ > 0) pendingNotify = true;
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.touchListener = onTouchingLetterChangedListener;
    }

    /**
     * Upper-cases and trims the argument, so " b " selects "B". A letter not in letters leaves the
     * selection unchanged, and letter must be non-null.
     */
    public void selectLetter(String letter) {
        LetterListView.touchActive = true;
        for (int i = 0; i < letters.length; i++) {
            if (letters[i].equals(letter.toUpperCase().trim())) {
                selectedByCaller = true;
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
     * Measuring, drawing and touch mapping all read letters.length, so the array must be non-null;
     * no new layout is requested here.
     */
    public void setLetters(String[] letters) {
        this.letters = letters;
    }

    public void setIsTouching(boolean isTouching) {
        this.isTouching = isTouching;
    }

    /**
     * @return the letterChangeListener
     */
    public LetterChangeListener getOnLetterChangeListener() {
        return letterChangeListener;
    }

    /**
     * @param letterChangeListener the letterChangeListener to set
     */
    public void setOnLetterChangeListener(LetterChangeListener letterChangeListener) {
        this.letterChangeListener = letterChangeListener;
    }

    /**
     * Returning false from canSelect keeps the previous highlight, while the touch listener is
     * still told about the letter.
     */
    public interface LetterChangeListener {
        boolean canSelect(String letter);
    }
}
