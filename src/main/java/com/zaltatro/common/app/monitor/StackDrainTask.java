/*
 * Empties the shared queue into BlockMonitor.writeStack, then reposts itself on the loop handler,
 * repeating every second until removed from it.
 */
package com.zaltatro.common.app.monitor;

import java.util.Queue;

class StackDrainTask implements Runnable {

    BlockMonitor monitor;
    Queue queue;

    @Override
    public void run() {
        while (!queue.isEmpty()) {
            monitor.writeStack((String) queue.poll());
        }

        MonitorHandlers.getHandler().postDelayed(this, 1000);
    }
}
