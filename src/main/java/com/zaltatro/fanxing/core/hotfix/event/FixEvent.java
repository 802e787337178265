package com.zaltatro.fanxing.core.hotfix.event;

/**
 * A fix was installed; level tells how urgent a restart is (above 1: ask the user).
 */
public class FixEvent {
    public int level;

    public FixEvent(int level) {
        this.level = level;
    }
}
