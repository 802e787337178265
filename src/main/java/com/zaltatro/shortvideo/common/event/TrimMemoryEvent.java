/*
 * Immutable event carrying a memory-trim level, which AbsFragment passes on to its presenters.
 */
package com.zaltatro.shortvideo.common.event;

public class TrimMemoryEvent {
    public final int level;

    public TrimMemoryEvent(int level) {
        this.level = level;
    }
}
