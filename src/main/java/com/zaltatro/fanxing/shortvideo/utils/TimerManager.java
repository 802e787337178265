/*
 * Keeps named Timer2 stopwatches in a map and pauses or resumes them together. stopTimers only
 * stops running timers, and startTimers only restarts stopped ones. clearAll drops every entry
 * without stopping it. Each Timer2 adds its running time to elapsed across start/stop cycles.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import java.util.HashMap;
import java.util.Map;

public class TimerManager {
    private Map<String, Timer2> timers = new HashMap<>();

    public void stopTimers() {
        for (Map.Entry<String, Timer2> entry : timers.entrySet()) {
            Timer2 value = entry.getValue();
            if (value != null && value.getState() == Timer2.STATE_START) {
                value.stop();
            }
        }
    }

    public void startTimers() {
        for (Map.Entry<String, Timer2> entry : timers.entrySet()) {
            Timer2 value = entry.getValue();
            if (value != null && value.getState() == Timer2.STATE_STOP) {
                value.start();
            }
        }
    }

    public void clearAll() {
        timers.clear();
    }

    /**
     * A fresh Timer2 has state 0, which matches neither constant, so stopTimers and startTimers
     * skip it until start() is called directly.
     */
    class Timer2 {
        public static final int STATE_START = 0x01;
        public static final int STATE_STOP = 0x02;

        private int state;

        private long startTime;

        public void start() {
            state = STATE_START;
            // Restarting resets startTime but keeps elapsed, so elapsed grows across cycles.
            startTime = System.currentTimeMillis();
        }

        public int getState() {
            return state;
        }

        public void stop() {
            state = STATE_STOP;

            long end = System.currentTimeMillis();
            // Only positive spans are added, so a clock that moved backwards adds nothing. For
            // example, starting at 1000 and stopping at 1500 adds 500.
            if (end - startTime > 0) {
                elapsed += (end - startTime);
            }
        }

        private long elapsed;

    }

}
