/*
 * Static recording limits shared across the process. Both getters choose their value by whether
 * SessionManager's obtainSession(0) returns null: getProgressLimit gives 100 or 50.
 */
package com.zaltatro.fanxing.shortvideo.controller;

public class RecordLimits {

    private static int maxDuration;

    public static void resetMaxDuration() {
        maxDuration = 2;
    }

    public static int getProgressLimit() {
        return SessionManager.getInstance().obtainSession(0) == null ? 100 : 50;
    }

    public static int getDefaultLimit() {
        // With no session, this returns maxDuration, which is 0 until setMaxDuration or
        // resetMaxDuration runs; with a session it is always 1.
        return SessionManager.getInstance().obtainSession(0) == null ?
                maxDuration
                : 1;
    }

    public static void setMaxDuration(int duration) {
        maxDuration = duration;
    }

}
