/*
 * Keeps presenters in insertion order and forwards each lifecycle call, or a trim level, to every
 * one of them in that order.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.frame.Presenter;

import java.util.ArrayList;
import java.util.List;

public class PresenterList {
    private List<Presenter> presenters = new ArrayList<>();

    /**
     * Duplicates, judged by equals, are rejected and return false; otherwise the result of
     * ArrayList.add is returned, which is true.
     */
    public boolean addPresenter(Presenter p) {
        return presenters.contains(p) ? false : presenters.add(p);
    }

    public void clearPresenters() {
        presenters.clear();
    }

    public void startAll() {
        for (Presenter p : presenters) {
            p.start();
        }
    }

    public void resumeAll() {
        for (Presenter p : presenters) {
            p.resume();
        }
    }

    public void pauseAll() {
        for (Presenter p : presenters) {
            p.pause();
        }
    }

    public void stopAll() {
        for (Presenter p : presenters) {
            p.stop();
        }
    }

    /**
     * Destroying does not empty the list; clearPresenters must be called separately to drop the
     * references.
     */
    public void destroyAll() {
        for (Presenter p : presenters) {
            p.destroy();
        }
    }

    public void dispatchLevel(int level) {
        for (Presenter p : presenters) {
            p.onTrimLevel(level);
        }
    }
}
