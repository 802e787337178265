package com.zaltatro.fanxing.core.statistics.cscc;

/**
 * Shared settings of the statistics channel: the AES IV of its encryption and the difference
 * between the server's clock and this device's, which record times are corrected by.
 */
public class CsccManager {
    private static final CsccManager INSTANCE = new CsccManager();

    /**
     * 16 characters, as AES wants.
     */
    public String aesIv = "0102030405060708";

    private volatile long serverOffsetMillis = 0;

    public static CsccManager getInstance() {
        return INSTANCE;
    }

    /**
     * Records the server's time (milliseconds) as seen now, so later record times follow it.
     */
    public void setServerTime(long serverTimeMillis) {
        serverOffsetMillis = serverTimeMillis - System.currentTimeMillis();
    }

    /**
     * A local time (milliseconds) as server time in seconds.
     */
    public long getAdjustedSeconds(long localTimeMillis) {
        return (localTimeMillis + serverOffsetMillis) / 1000L;
    }
}
