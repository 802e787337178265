/*
 * Draws an announcement: a rounded red badge holding an icon and the label 公告, followed by the
 * text wrapped character by character over as many lines as needed. onMeasure adds up the widths
 * of the badge, gaps, text and extraWidth, and divides the total by the widest width seen so far
 * to get lineCount and a height of lineCount line heights. onDraw then paints the badge and the
 * wrapped lines using that lineCount and maxWidth. setText triggers a new measure and a redraw.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class BroadcastTextView extends View {

    /**
     * Largest width spec received so far. It only grows and is 0 before the first measure.
     */
    private int maxWidth;

    private Paint paint;
    private Context context;
    private Paint.FontMetrics fontMetrics;
    private String text = "";
    private int lineCount;
    /**
     * Room reserved after the text for moreBitmap. The trailing icon is drawn only when this is
     * positive.
     */
    private int extraWidth = 0;
    private float noticeWidth;
    private float lineHeight;

    private Bitmap iconBitmap;
    private Bitmap moreBitmap;
    private int totalWidth;

    private int textColor;
    private int iconGap;
    private int textGap;

    public BroadcastTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initResources();
    }

    private void initResources() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(this.getResources().getDimension(R.dimen.fh));
        fontMetrics = paint.getFontMetrics();
        textColor = this.getResources().getColor(R.color.jk);
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wq);
        // Badge width: 8 dp left padding, the icon, a 5 dp gap, the label and 8 dp right padding.
        noticeWidth = AndroidUtils.dpToPx(context, 8.0F) + iconBitmap.getWidth() + AndroidUtils.dpToPx(context, 5.0F) + paint.measureText("公告") + AndroidUtils.dpToPx(context, 8);
        // One line is the full font height (bottom minus the negative top) plus 4 dp of spacing.
        lineHeight = (fontMetrics.bottom - fontMetrics.top) + AndroidUtils.dpToPx(context, 4F);
        iconGap = AndroidUtils.dpToPx(context, 5);
        textGap = AndroidUtils.dpToPx(context, 5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        maxWidth = Math.max(maxWidth, widthSpecSize);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            width = (int) (noticeWidth + iconGap + paint.measureText(text) + textGap + extraWidth);
            width = Math.min(width, widthSpecSize);
        }

        totalWidth = (int) (noticeWidth + iconGap + paint.measureText(text) + textGap + extraWidth);
        if (maxWidth > 0) {
            // Ceiling division: a total of 500 px with maxWidth 200 gives 500 % 200 = 100 > 0, so
            // 500 / 200 + 1 = 3 lines, while 400 px gives exactly 2.
            lineCount = totalWidth % maxWidth > 0 ? totalWidth / maxWidth + 1 : totalWidth / maxWidth;
        } else {
            lineCount = 1;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            height = (int) (lineHeight * lineCount);
        }
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 画背景或者角标
        drawBadge(canvas);

        // 画内容
        drawWrappedText(canvas);
    }

    private void drawBadge(Canvas canvas) {
        paint.setColor(Color.parseColor("#FF6666"));
        RectF rectF = new RectF(0, 0, noticeWidth, lineHeight);
        int cornerRadii = AndroidUtils.dpToPx(context, 11);
        canvas.drawRoundRect(rectF, cornerRadii, cornerRadii, paint);
        int left = AndroidUtils.dpToPx(context, 8F);
        canvas.drawBitmap(iconBitmap, left, (int) (lineHeight / 2.0 - iconBitmap.getHeight() / 2.0), paint);
        int padding = AndroidUtils.dpToPx(context, 5F);
        // This baseline centres the label vertically in the badge, since top is negative and
        // bottom is positive.
        float offset = rectF.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2;
        paint.setColor(this.getResources().getColor(R.color.pb));
        canvas.drawText("公告", left + iconBitmap.getWidth() + padding, offset, paint);
    }

    private void drawWrappedText(Canvas canvas) {
        int currentLineIndex = 0;
        paint.setColor(textColor);
        for (int i = 0; i < lineCount; i++) {
            float currentWidth = 0;
            int offsetIndex = 0;
            int btWidth;
            if (i == 0) {
                // The first line shares its row with the badge, so its budget loses noticeWidth
                // and 5 dp. Every line then loses a further 2 dp of margin.
                btWidth = (int)(maxWidth - noticeWidth - AndroidUtils.dpToPx(context, 5));
            } else {
                btWidth = maxWidth;
            }
            btWidth -= AndroidUtils.dpToPx(context, 2);

            float offset = 0f;
            if (i == 0) {
                offset = noticeWidth + iconGap;
            }
            // Adds one character's width at a time and stops before the first character that would
            // exceed the budget, so a line may end mid-word.
            for (int j = currentLineIndex; j < text.length(); j++) {
                float textWidth = paint.measureText(text.substring(j, j + 1));
                currentWidth += textWidth;
                if (currentWidth > btWidth) {
                    break;
                }
                offsetIndex++;
            }
            // The substring end also advances currentLineIndex, so the next line starts at the
            // first character not yet drawn. The baseline centres the text within row i.
            canvas.drawText(text.substring(currentLineIndex, currentLineIndex += offsetIndex), offset, i * lineHeight + (lineHeight - fontMetrics.top - fontMetrics.bottom) / 2, paint);
            if (i == lineCount - 1) {
                if (extraWidth > 0) {
                    // The icon is placed textGap after the last line's text, and shifted past the
                    // badge when everything fits on the first line.
                    canvas.drawBitmap(moreBitmap, currentWidth + textGap + (i == 0 ? noticeWidth + iconGap : 0), i * lineHeight + (lineHeight / 2F - moreBitmap.getHeight() / 2) + AndroidUtils.dpToPx(context, 1), paint);
                }
            }
        }
    }

    public void setTextColor(int color) {
        this.textColor = color;
        requestLayout();
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

}
