/*
 * Draws its text itself as at most two lines on the left, plus a colored "more" label and a tinted
 * arrow icon in a box at the right edge, and treats a tap inside that box as a click. onMeasure
 * calls countLines, which splits the text on newlines and hands the chosen pieces to layoutLines.
 * layoutLines writes the shared fields firstLine, secondLine and the three rectangles, and returns
 * the row count used for the wrap_content height. draw and onTouchEvent only read those fields, so
 * what is shown and hit-tested is the result of the last measure with a positive width.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class RulerTextView extends TextView {
    /**
     * Filled once in init from the paint; lineHeight and every baseline in draw are derived from
     * it.
     */
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    //第一行字符串
    private String firstLine;
    //第二行字符串
    private String secondLine;
    //第一行的矩形
    private RectF firstLineRect;
    //第二行的矩形
    private RectF secondLineRect;
    /**
     * Box holding the label and the arrow at the right edge, set by layoutLines; draw positions
     * both inside it and onTouchEvent hit-tests against it.
     */
    private RectF moreRect;
    //更多文字的宽度
    private float moreTextWidth;
    //每一行的高度
    private float lineHeight;
    //到左边的距离
    private float startPadding = 0;
    //asset指示图标到其他的距离
    private float iconGap = 0;
    private Bitmap arrowBitmap;
    /**
     * SRC_IN tint in moreColor, applied only to the arrow bitmap in draw.
     */
    private ColorFilter colorFilter;
    //更多图标
    private Drawable arrowDrawable = null;
    /**
     * Its width is cached in moreTextWidth by init, and layoutLines measures it again for its
     * layout budget.
     */
    private String moreText = "比赛规则";
    private int moreColor = Color.BLUE;

    public RulerTextView(Context context) {
        super(context);
        init();
    }

    public RulerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RulerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Label color and arrow tint change together; only invalidate is needed because the layout
     * does not depend on color.
     */
    public void setMoreTextColor(int moreTextColor) {
        this.moreColor = moreTextColor;
        colorFilter = new PorterDuffColorFilter(moreTextColor, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    /**
     * Order matters: the font metrics must be read before lineHeight is computed, and the drawable
     * bounds must be set before layoutLines reads their width. The cast throws ClassCastException
     * if the resource is not a BitmapDrawable.
     */
    private void init() {
        // With CENTER alignment, the x passed to drawText is the middle of the text, which is why
        // draw passes half a rectangle's width.
        getPaint().setTextAlign(Paint.Align.CENTER);
        getPaint().getFontMetrics(fontMetrics);
        startPadding = AndroidUtils.dpToPx(FxApplication.appContext, 20.0F);
        iconGap = AndroidUtils.dpToPx(FxApplication.appContext, 2.0F);
        arrowDrawable = getContext().getResources().getDrawable(R.drawable.sh);
        // A drawable's default bounds are empty, so without this the icon would take no space in
        // layoutLines.
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        arrowBitmap = ((BitmapDrawable) arrowDrawable).getBitmap();
        moreTextWidth = getPaint().measureText(moreText);
        firstLineRect = new RectF();
        secondLineRect = new RectF();
        moreRect = new RectF();
        colorFilter = new PorterDuffColorFilter(moreColor, PorterDuff.Mode.SRC_IN);
        // Example: top -20, bottom 5 and leading 0 give a row 25 px tall.
        lineHeight = fontMetrics.bottom - fontMetrics.top + fontMetrics.leading;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is the spec size whatever the mode, so under wrap_content the view takes the
        // full width offered by the parent.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The line strings and rectangles are only filled in here, when the width is positive;
        // otherwise they keep their earlier values.
        int lineCount = measuredWidth > 0 ? countLines(measuredWidth) : 1;
        if (heightMode != MeasureSpec.EXACTLY) {// 设置的不是精确值（wrap_content）
            // For AT_MOST and UNSPECIFIED, the height is rebuilt from padding and rows, and the
            // spec's size is not used.
            measuredHeight = getPaddingTop() + getPaddingBottom();

            if (measuredWidth > 0) {
                // The extra spacing goes only between rows. With lineHeight 25, spacing 4, no
                // padding and 2 rows: 4 + (int)(50 + 0.5) = 54. The compound += truncates the
                // float.
                measuredHeight += (getLineSpacingExtra() * (lineCount - 1));
                measuredHeight += (int) (lineCount * lineHeight + 0.5F);
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * One piece (no newline, an empty text, or only a trailing newline, because split drops
     * trailing empty strings) is wrapped over up to two rows. With two or more pieces, pieces
     * after the second are ignored.
     */
    private int countLines(int measuredWidth) {
        int line = 1;
        String text = getText().toString();
        String[] splits = text.split("\n");
        if (splits.length == 1) {
            line = layoutLines(text, "", measuredWidth);
        } else if (splits.length >= 2) {
            // If the first piece overflows one row, it is wrapped by itself and the second piece
            // is dropped. Otherwise it becomes row one unchanged and the second piece is fitted
            // into row two.
            if (getPaint().measureText(splits[0]) > measuredWidth) {
                line = layoutLines(splits[0], "", measuredWidth);
            } else {
                line = layoutLines(splits[1], splits[0], measuredWidth);
            }
        }
        return line;
    }

    /**
     * Returns 1 or 2. moreLength is the width reserved for the label box: label, startPadding,
     * iconGap, icon width and compound padding. textLimit adds the width of "..." so that a
     * truncated second row still clears the box.
     */
    private int layoutLines(String text, String firstLineMore, int measuredWidth) {
        int lineCount = 1;
        //更多文字和图标所占的宽度
        float moreLength = getPaint().measureText(moreText) + startPadding + iconGap + arrowDrawable.getBounds().width() + getCompoundDrawablePadding();
        //第二行还要留出省略号的宽度
        float textLimit = moreLength + getPaint().measureText("...");
        if (TextUtils.isEmpty(firstLineMore)) {
            // Cleared so that lines from an earlier measure are not drawn again.
            firstLine = "";
            secondLine = "";
            int length = text.length();
            // Grows the prefix one character at a time and keeps the longest one strictly narrower
            // than the width. Example: width 100 and characters 30 px wide give 0, 30, 60 and 90
            // fitting, and 120 stops the loop, so 3 characters. Each step re-measures the whole
            // prefix.
            for (int i = 0; i <= length; i++) {
                if (getPaint().measureText(text.substring(0, i)) < measuredWidth) {
                    firstLine = text.substring(0, i);
                    firstLineRect.set(0, getPaddingTop(), getPaint().measureText(firstLine), getPaddingTop() + lineHeight);
                } else {
                    break;
                }
            }

            // The branch is chosen by whether the whole text fit in row one.
            if (!firstLine.equals(text)) {
                int length1 = text.length();
                for (int i = firstLine.length(); i <= length1; i++) {
                    // Row two continues where row one stopped and must stay narrower than width
                    // minus textLimit. "..." is added unless the prefix reaches the end of the
                    // text. The last prefix that fits wins.
                    if (getPaint().measureText(text.substring(firstLine.length(), i)) < measuredWidth - textLimit) {
                        if (i == text.length()) {
                            secondLine = text.substring(firstLine.length(), i);
                        } else {
                            secondLine = text.substring(firstLine.length(), i) + "...";
                        }
                        secondLineRect.set(0, getPaddingTop() + lineHeight + getLineSpacingExtra(), getPaint().measureText(secondLine), getPaddingTop() + 2 * lineHeight + getLineSpacingExtra());
                    } else {
                        break;
                    }
                }
            } else {
                // The text fits in one row but reaches into the label's area, so the box moves
                // down to row two with no second line. The threshold subtracts startPadding again
                // even though moreLength already contains it. Example: width 300, moreLength 100
                // and startPadding 20 move the box once row one is wider than 180.
                if (getPaint().measureText(firstLine) > measuredWidth - moreLength - startPadding) {
                    moreRect.set(measuredWidth - moreLength, getPaddingTop() + 1 * lineHeight + getLineSpacingExtra(), measuredWidth, getPaddingTop() + 2 * lineHeight + getLineSpacingExtra());
                    return 2;
                }
            }
            if (TextUtils.isEmpty(secondLine)) {
                // Short text: the box shares row one.
                moreRect.set(measuredWidth - moreLength, getPaddingTop(), measuredWidth, getPaddingTop() + lineHeight);
                lineCount = 1;
            } else {
                //2行的位置
                moreRect.set(measuredWidth - moreLength, getPaddingTop() + 1 * lineHeight + getLineSpacingExtra(), measuredWidth, getPaddingTop() + 2 * lineHeight + getLineSpacingExtra());
                lineCount = 2;
            }
        } else {
            // Row one is the first piece exactly as given; only the second piece is measured, and
            // the label always goes to row two.
            firstLine = firstLineMore;
            firstLineRect.set(0, getPaddingTop(), getPaint().measureText(firstLine), getPaddingTop() + lineHeight);
            int length = text.length();
            for (int i = 0; i <= length; i++) {
                // secondLine is not reset in this branch, so if even the empty prefix fails this
                // test it keeps its value from an earlier measure.
                if (getPaint().measureText(text.substring(0, i)) < measuredWidth - textLimit) {
                    if (i == text.length()) {
                        secondLine = text.substring(0, i);
                    } else {
                        secondLine = text.substring(0, i) + "...";
                    }
                    //第2行的位置
                    secondLineRect.set(0, getPaddingTop() + 1 * lineHeight + getLineSpacingExtra(), getPaint().measureText(secondLine), getPaddingTop() + 2 * lineHeight + getLineSpacingExtra());
                } else {
                    break;
                }
            }
            moreRect.set(measuredWidth - moreLength, getPaddingTop() + 1 * lineHeight + getLineSpacingExtra(), measuredWidth, getPaddingTop() + 2 * lineHeight + getLineSpacingExtra());
            lineCount = 2;
        }
        return lineCount;
    }

    @Override
    public void draw(Canvas canvas) {
        // Clears the arrow tint left from the previous frame so the text is not tinted.
        getPaint().setColorFilter(null);
        if (!TextUtils.isEmpty(firstLine)) {
            getPaint().setColor(getTextColors().getDefaultColor());
            // With CENTER alignment, x = width/2 makes the row start at x = 0, ignoring left
            // padding. The baseline is the rectangle's bottom minus the descent.
            canvas.drawText(firstLine, firstLineRect.width() / 2, firstLineRect.bottom - fontMetrics.bottom, getPaint());
        }
        if (!TextUtils.isEmpty(secondLine)) {
            getPaint().setColor(getTextColors().getDefaultColor());
            canvas.drawText(secondLine, secondLineRect.width() / 2, secondLineRect.bottom - fontMetrics.bottom, getPaint());
        }
        getPaint().setColor(moreColor);
        // Centers the label after startPadding. Example: left 200, startPadding 20, label width 56
        // and iconGap 2 give x = 247, so the label spans 219 to 275.
        canvas.drawText(moreText, moreRect.left + startPadding + moreTextWidth / 2 - iconGap / 2, moreRect.bottom - fontMetrics.bottom, getPaint());
        getPaint().setColorFilter(colorFilter);
        // Right-aligned with an iconGap margin and centered vertically in the box; getHeight()/2
        // is integer division.
        canvas.drawBitmap(arrowBitmap, moreRect.right - arrowBitmap.getWidth() - iconGap, moreRect.bottom - moreRect.height() / 2 - arrowBitmap.getHeight() / 2, getPaint());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchMore;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchMore = moreRect.contains(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // A release outside the box does nothing.
                if (moreRect.contains(event.getX(), event.getY())) {
                    performClick();
                }
                // 落到 default，其余事件都不消费
            default:
                touchMore = false;
                break;
        }
        return touchMore;
    }
}
