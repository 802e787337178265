/*
 * Holds a frame time with its display text, plus a WebP path that is set after construction.
 */
package com.zaltatro.fanxing.shortvideo.upload;

public class FrameThumbnail {
    private long frameAtTime;
    /**
     * Null until setWebpPath is called.
     */
    private String webpPath;
    private String displayTime;

    public FrameThumbnail(long frameAtTime, String displayTime) {
        this.frameAtTime = frameAtTime;
        this.displayTime = displayTime;
    }

    public String getWebpPath() {
        return webpPath;
    }

    public void setWebpPath(String webpPath) {
        this.webpPath = webpPath;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public long getFrameAtTime() {
        return frameAtTime;
    }

}
