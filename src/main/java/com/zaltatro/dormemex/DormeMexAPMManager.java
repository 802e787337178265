package com.zaltatro.dormemex;

import com.zaltatro.dormemex.apm.IDormeMexAPM;

/**
 * The measuring points that the host hands in; a point left null is not measured.
 */
public class DormeMexAPMManager {

    private static final DormeMexAPMManager INSTANCE = new DormeMexAPMManager();

    /**
     * The list of gift resources asked from the server.
     */
    public IDormeMexAPM gdxGiftResListAPM;

    /**
     * A gift package downloaded and unpacked.
     */
    public IDormeMexAPM gdxGiftResDownloadUnzipAPM;

    /**
     * A gift animation's resources loaded.
     */
    public IDormeMexAPM gdxGiftResLoadAPM;

    /**
     * A gift request played (gift show rate).
     */
    public IDormeMexAPM gdxGsrApm;

    private DormeMexAPMManager() {
    }

    public static DormeMexAPMManager getInstance() {
        return INSTANCE;
    }
}
