package com.zaltatro.dormemex.entity;

/**
 * What the animation side tells the app about a gift's animation: status 0 started, 1 ended,
 * 2 failed; animType 3 is a libGDX gift animation.
 */
public class AnimPlayStatusEntity {

    public long giftId;
    public long senderId;
    public long receiverId;
    public String originalMsg;
    public int cmd;

    public int status;
    public int animType;
    public boolean isNotShowGiftNotice;

    public AnimPlayStatusEntity(long giftId, long senderId, long receiverId, String originalMsg, int cmd) {
        this.giftId = giftId;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.originalMsg = originalMsg;
        this.cmd = cmd;
    }
}
