package com.zaltatro.common.filemanager.entity;

/**
 * A stream that the download engine made for a download (read while it downloads): the engine's
 * reference to it (0 for none), and whether it reads from a file that is already complete.
 */
public class DownloadStream {

    private final long ref;
    private final boolean complete;

    public DownloadStream(long ref, boolean complete) {
        this.ref = ref;
        this.complete = complete;
    }

    public long getRef() {
        return ref;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isValid() {
        return ref != 0;
    }
}
