package com.zaltatro.framework.lyric;

import com.zaltatro.framework.lyric.loader.FileLyricLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a lyric, keeps it in step with the playback time and has the views that show it redraw.
 * getInstance gives the shared manager; newInstance one of one's own.
 */
public class LyricManager {

    private static LyricManager instance;

    private final List<LyricView> views = new ArrayList<>();

    private LyricData lyricData;

    public static synchronized LyricManager getInstance() {
        if (instance == null) {
            instance = new LyricManager();
        }
        return instance;
    }

    public static LyricManager newInstance() {
        return new LyricManager();
    }

    public LyricInfo loadLyric(String path) {
        return new FileLyricLoader().load(path);
    }

    /**
     * The lyric to follow; the views are given it too.
     */
    public synchronized void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        for (LyricView view : views) {
            view.setLyricData(lyricData);
        }
    }

    public synchronized LyricData getLyricData() {
        return lyricData;
    }

    public synchronized void addLyricView(LyricView view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
            if (lyricData != null) {
                view.setLyricData(lyricData);
            }
        }
    }

    public synchronized void removeLyricView(LyricView view) {
        views.remove(view);
    }

    /**
     * Moves the lyric to the playback time in ms.
     */
    public synchronized void syncLyric(long time) {
        if (lyricData != null) {
            lyricData.seek(time);
        }
    }

    public void setPlayTime(long time) {
        syncLyric(time);
    }

    public void updatePosition(long time) {
        syncLyric(time);
    }

    public void registerView(LyricView view) {
        addLyricView(view);
    }

    /**
     * Playback has ended: back to the first row and the views redrawn.
     */
    public synchronized void stop() {
        resetRow();
        for (LyricView view : views) {
            view.refreshView();
        }
    }

    /**
     * Back to the first row, before a jump to another time.
     */
    public synchronized void resetRow() {
        if (lyricData != null) {
            lyricData.resetPosition();
        }
        for (LyricView view : views) {
            view.reset();
        }
    }

    /**
     * Has the views redraw what changed since the last refresh.
     */
    public synchronized void refresh() {
        for (LyricView view : views) {
            view.refreshView();
        }
        if (lyricData != null) {
            lyricData.clearChanges();
        }
    }

    public synchronized void release() {
        for (LyricView view : views) {
            view.clearLyric();
        }
        views.clear();
        lyricData = null;
        if (this == instance) {
            synchronized (LyricManager.class) {
                instance = null;
            }
        }
    }
}
