/*
 * Detects soft keyboard open and close by listening to every global layout pass of a root view and
 * comparing the root's full height with the visible window frame. When that gap crosses 500 px the
 * stored open flag flips, and each registered listener is told once per transition.
 */
package com.zaltatro.collegeshortvideo.module.videotext;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Listener to know when soft keyboard is visible.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public SoftKeyboardStateHelper(View activityRootView, boolean isSoftKeyboardOpened) {
        rootView = activityRootView;
        keyboardOpen = isSoftKeyboardOpened;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public SoftKeyboardStateHelper(View activityRootView) {
        this(activityRootView, false);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // The gap is the screen area hidden from the window, such as a keyboard. On a 2000 px root
        // with a visible frame from 0 to 1200 it is 800, so the state turns to open.
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
        Log.d("SoftKeyboardStateHelper", "heightDiff:" + heightDiff);
        // A gap of exactly 500 matches neither branch, so the state stays as it was.
        if (!keyboardOpen && heightDiff > 500) {
            keyboardOpen = true;
            notifyKeyboardShown(heightDiff);
        } else if (keyboardOpen && heightDiff < 500) {
            keyboardOpen = false;
            notifyKeyboardHidden();
        }
    }

    private final View rootView;
    /**
     * Duplicates are allowed; removeListener takes out only one matching entry, and null entries
     * are skipped when notifying.
     */
    private final List<KeyboardListener> listeners = new LinkedList<KeyboardListener>();
    private boolean keyboardOpen;
    private int keyboardHeight;

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(KeyboardListener listener) {
        listeners.remove(listener);
    }

    private void notifyKeyboardShown(int keyboardHeightInPx) {
        this.keyboardHeight = keyboardHeightInPx;
        for (KeyboardListener l : listeners) {
            if(l != null) {
                l.onKeyboardShown(keyboardHeightInPx);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardListener l : listeners) {
            if(l != null) {
                l.onKeyboardHidden();
            }
        }
    }

    public static interface KeyboardListener {
        void onKeyboardShown(int keyboardHeightInPx);
        void onKeyboardHidden();
    }
}
