/*
 * Posted on EventBus by SendWishTipFragment after a send succeeds, carrying the target uid and
 * media id.
 */
package com.zaltatro.collegeshortvideo.module.wish;

public class WishSentEvent {
    public long targetUid;
    public String targetMediaId;

    public WishSentEvent(long targetUID, String targetMediaId) {
        this.targetUid = targetUID;
        this.targetMediaId = targetMediaId;
    }
}
