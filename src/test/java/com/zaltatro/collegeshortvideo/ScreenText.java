package com.zaltatro.collegeshortvideo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    /** Idles the main looper a while, for answers that change nothing that shows. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep();
        }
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
