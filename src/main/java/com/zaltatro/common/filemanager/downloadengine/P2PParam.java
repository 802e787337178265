/*
 * Holds P2P and CDN tuning values that DownloadEngineProxy fills and hands to the native engine.
 * The constructor sets -1 on the speeds, CDN accelerate and scale fields, 0 on both timeouts, and
 * true on the telecom UA flag.
 */
package com.zaltatro.common.filemanager.downloadengine;

public class P2PParam {
    /**
     * Only the two minimum speeds and the two CDN accelerate values have setters; the timeouts,
     * scales and UA flag keep their constructor values for the life of the object.
     */
    private int minDownloadSpeed;
    private int minMVDownloadSpeed;

    // cdn加速参数
    private int playCDNAccelerate;
    private int playMVCDNAccelerate;

    private int seafileTimeout;
    private int seafileFirstTimeout;
    private int playSongScale;
    private int downSongScale;
    private int playMVScale;
    private int downMVScale;

    /**
     * Has a getter only, so it stays true for every instance.
     */
    private boolean isTelecomUA;

    public P2PParam() {
        minDownloadSpeed = -1;
        minMVDownloadSpeed = -1;

        // cdn加速参数
        playCDNAccelerate = -1;
        playMVCDNAccelerate = -1;

        seafileTimeout = 0;
        seafileFirstTimeout = 0;
        playSongScale = -1;
        downSongScale = -1;
        playMVScale = -1;
        downMVScale = -1;

        isTelecomUA = true;
    }

    public int getMinDownloadSpeed() {
        return minDownloadSpeed;
    }

    /**
     * Stored as given with no conversion; DownloadEngineProxy passes values it has already
     * multiplied by 1024.
     */
    public void setMinDownloadSpeed(int downloadSpeed) {
        this.minDownloadSpeed = downloadSpeed;
    }

    public int getMinMVDownloadSpeed() {
        return minMVDownloadSpeed;
    }

    public void setMinMVDownloadSpeed(int mvDownloadSpeed) {
        this.minMVDownloadSpeed = mvDownloadSpeed;
    }

    public void setPlayCDNAccelerate(int playCDNAccelerate) {
        this.playCDNAccelerate = playCDNAccelerate;
    }

    public int getPlayCDNAccelerate() {
        return playCDNAccelerate;
    }

    public int getPlayMVCDNAccelerate() {
        return playMVCDNAccelerate;
    }

    public void setPlayMVCDNAccelerate(int playMVCDNAccelerate) {
        this.playMVCDNAccelerate = playMVCDNAccelerate;
    }

    public int getSeafileFirstTimeout() {
        return seafileFirstTimeout;
    }

    public int getSeafileTimeout() {
        return seafileTimeout;
    }

    public int getPlaySongScale() {
        return playSongScale;
    }

    public int getDownSongScale() {
        return downSongScale;
    }

    public int getPlayMVScale() {
        return playMVScale;
    }

    public int getDownMVScale() {
        return downMVScale;
    }

    public boolean getTelecomUA() {
        return isTelecomUA;
    }
}
