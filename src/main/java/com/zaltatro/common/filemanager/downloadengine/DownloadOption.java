package com.zaltatro.common.filemanager.downloadengine;

/**
 * How to run a download: its speed priority, whether P2P may be used, whether it may run on a
 * mobile network, whether it is a background download, and its play (seek) position in ms.
 */
public class DownloadOption {

    private final DownloadSpeedPriority speedPriority;
    private final boolean useP2P;
    private final boolean allowMobile;
    private final boolean background;
    private final int position;

    public DownloadOption(DownloadSpeedPriority speedPriority, boolean useP2P, boolean allowMobile,
                          boolean background, int position) {
        this.speedPriority = speedPriority;
        this.useP2P = useP2P;
        this.allowMobile = allowMobile;
        this.background = background;
        this.position = position;
    }

    public DownloadSpeedPriority getSpeedPriority() {
        return speedPriority;
    }

    public boolean isUseP2P() {
        return useP2P;
    }

    public boolean isAllowMobile() {
        return allowMobile;
    }

    public boolean isBackground() {
        return background;
    }

    public int getPosition() {
        return position;
    }
}
