/*
 * Span that draws and measures text with a typeface built from the family name "arial". It does
 * the same in both passes, so the measured widths match what is painted.
 */
package com.zaltatro.shortvideo.common.helper;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * 用Arial字体显示（数字更紧凑）
 */
public class ArialTypefaceSpan extends MetricAffectingSpan {

    private static final Typeface ARIAL = Typeface.create("arial", Typeface.NORMAL);

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private static void apply(TextPaint paint) {
        Typeface old = paint.getTypeface();
        // Keeps the current style, such as bold or italic, from the paint's typeface. A paint
        // without a typeface gets NORMAL.
        int style = old == null ? Typeface.NORMAL : old.getStyle();
        paint.setTypeface(Typeface.create(ARIAL, style));
    }
}
