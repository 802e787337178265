/*
 * Process-wide singleton that gates two outputs on readiness: state changes go to ComponentMonitor
 * and stack strings go to an IStackWriter. Both calls are dropped silently unless the started flag
 * is set and a writer is present.
 */
package com.zaltatro.common.app.monitor;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.RemoteException;

import com.zaltatro.common.app.monitor.component.ComponentMonitor;

import java.util.ArrayList;
import java.util.List;

public final class BlockMonitor {

    private boolean started;
    private IStackWriter stackWriter;

    private boolean enabled = true;

    private List<String> loopStacks = new ArrayList<>();
    private List<String> writerStacks = new ArrayList<>();

    private final Object lock = new Object();

    private BlockMonitor() {
        // Construction fails only when DebugChecks.enabled is set and the API level is below 16 or
        // at least 26; otherwise the instance is built on any level.
        if ((Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT >= 26) && DebugChecks.enabled) {
            throw new UnsupportedOperationException("not support in current api level");
        }
    }

    public static BlockMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isReady() {
        return started && stackWriter != null;
    }

    public void recordState(Object layer, int state) {
        recordStateOpen(layer, false, state);
    }

    public void recordStateOpen(Object layer, boolean isOpen, int state) {
        if (isReady()) {
            ComponentMonitor.getInstance().onStateChanged(layer, isOpen, state);
        }
    }

    public void writeStack(String stack) {
        if (isReady()) {
            try {
                // A RemoteException is printed and swallowed, so a failing writer loses that one
                // stack while the caller carries on.
                stackWriter.writeStack(stack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The holder idiom builds INSTANCE on the first getInstance call.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        static final BlockMonitor INSTANCE = new BlockMonitor();
    }
}
