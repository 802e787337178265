package com.zaltatro.dormemex.protocol;

/**
 * The server requests the host provides: the big gifts' resource list, and the report of a gift
 * package offered to a gray group. A request left null is not made.
 */
public class DormeMexProtocolManager {

    private static final DormeMexProtocolManager INSTANCE = new DormeMexProtocolManager();

    public IDormeMexProtocol bigGiftVersionV2;

    public IDormeMexProtocol reportBigGiftGray;

    private DormeMexProtocolManager() {
    }

    public static DormeMexProtocolManager getInstance() {
        return INSTANCE;
    }
}
