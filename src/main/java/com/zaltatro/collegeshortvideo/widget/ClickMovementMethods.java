/*
 * Handles touches on text that holds clickable spans. onTouchEvent keeps only down and up;
 * findSpan maps the touch to a character offset and looks for a span there. A hit highlights the
 * span on down and runs its onClick on up. getInstance hands out one shared object made on the
 * first call, while create makes a new one each time.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Delivers taps on ClickableSpans to their onClick, like LinkMovementMethod, but leaves every
 * touch outside a span unhandled, so the TextView's own click and its parent still get them.
 */
public class ClickMovementMethods extends LinkMovementMethod {

    private static ClickMovementMethods instance;

    public static ClickMovementMethods getInstance() {
        if (instance == null) {
            instance = new ClickMovementMethods();
        }
        return instance;
    }

    public static ClickMovementMethods create() {
        return new ClickMovementMethods();
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Moves and cancels return false, so scrolling and other gestures stay with the TextView
        // and its parents.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        ClickableSpan span = findSpan(widget, buffer, event);
        if (span == null) {
            // Clearing the selection removes a highlight left by an earlier down on a span.
            Selection.removeSelection(buffer);
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            span.onClick(widget);
        } else {
            // On down the span's text range is selected so it shows as pressed; returning true
            // claims the gesture, so the up comes here as well.
            Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
        }
        return true;
    }

    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Removing the padding and adding the scroll turns touch coordinates into layout
        // coordinates; a touch at x 120 with 20 of left padding and no scroll gives x 100.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // Without this check a tap past the end of a short line would still map to the line's last
        // character, because getOffsetForHorizontal returns the nearest offset.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        // An empty range at the offset returns the spans that cover it; when several overlap, the
        // first one returned wins.
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
