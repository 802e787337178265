package com.zaltatro.collegeshortvideo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What a screen shows: the text views under a view that hold a text, found once the stand-in's
 * answers have come back (the HTTP calls run on background threads and post to the main looper).
 */
public final class ScreenText {

    private ScreenText() {
    }

    /** Idles the main looper until a shown view under root holds text; the views that hold it. */
    public static List<TextView> waitFor(View root, String text) {
        List<TextView> found = new ArrayList<TextView>();
        for (int i = 0; i < 300 && found.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            found = find(root, text);
            if (found.isEmpty()) {
                sleep();
            }
        }
        if (found.isEmpty()) {
            throw new AssertionError("not on screen: " + text);
        }
        return found;
    }

    /** Idles the main looper until a shown list under root, whose adapter is of the type, shows rows; that list. */
    public static RecyclerView list(View root, Class<?> adapterType) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            RecyclerView found = findList(root, adapterType);
            if (found != null) {
                return found;
            }
            sleep();
        }
        throw new AssertionError("no rows shown by a " + adapterType.getSimpleName());
    }

    private static RecyclerView findList(View view, Class<?> adapterType) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())
                && ((RecyclerView) view).getChildCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i), adapterType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper a while, for answers that change nothing that shows. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep();
        }
    }

    /**
     * Taps a view as a finger does, a while after the last tap (the app's tap guards drop fast
     * repeats): the view, or the nearest parent that handles taps.
     */
    public static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        while (!view.performClick() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The part of the text that its link (its one tappable span) covers. */
    public static String linked(TextView view) {
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        if (links.length != 1) {
            throw new AssertionError(links.length + " links in " + text);
        }
        return text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString();
    }

    /** Taps the text view as a finger does, on the middle of the part of its text, a while after the last tap. */
    public static void tapText(TextView view, String part) {
        int start = view.getText().toString().indexOf(part);
        if (start < 0 || view.getLayout() == null) {
            throw new AssertionError("not shown: " + part + " in " + view.getText());
        }
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(start);
        float x = view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(start + part.length())) / 2;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        drag(view, x, y, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Pulls the view down as a finger does, from its top, by 300 pixels, and lets go. */
    public static void pullDown(View view) {
        drag(view, 100, 20, 0, 300);
        settle();
    }

    /**
     * A finger laid on the view at (x, y), in its coordinates, slid by (dx, dy) at a pixel a
     * millisecond, 20 pixels a step, and lifted there.
     */
    public static void drag(View view, float x, float y, float dx, float dy) {
        long time = android.os.SystemClock.uptimeMillis();
        int steps = Math.max(1, (int) Math.max(Math.abs(dx), Math.abs(dy)) / 20);
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= steps; step++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 20 * step, android.view.MotionEvent.ACTION_MOVE,
                    x + dx * step / steps, y + dy * step / steps, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 20 * steps + 20, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The shown text views under root that hold text. */
    public static List<TextView> find(View root, String text) {
        List<TextView> found = new ArrayList<TextView>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
