package com.zaltatro.dormemex.entity;

import com.zaltatro.dormemex.core.AnimType;

/**
 * A request to play a gift's animation: which gift, how many, from whom to whom, and the texts
 * and pictures the animation shows (args: nickname, level, label and the like, by animation).
 * isCountinue marks a combo: a request of the same gift between the same two users adds its count
 * to the one playing.
 */
public class ReqGift {

    public long giftId;
    public long giftCount;
    public boolean isCountinue;
    public String[] args;

    public long senderId;
    public long receiverid;
    public String senderUserLogo;
    public String receiveUserLogo;

    /**
     * The gift id whose resources play this gift (see CompatibleUtil).
     */
    public int compatibleId;

    /**
     * Seconds the animation lasts where the animation does not set its own length.
     */
    public float animDuration;

    /**
     * The request number of the gift order, reported with the animation's result.
     */
    public String fxReqNo;

    /**
     * The socket message the request came from, and its command.
     */
    public String originalMsg;
    public int cmd;

    public boolean isNotShowGiftNotice;

    public ReqGift() {
    }

    public ReqGift(long giftId, long giftCount, boolean isCountinue) {
        this(giftId, giftCount, isCountinue, null);
    }

    public ReqGift(long giftId, long giftCount, boolean isCountinue, String[] args) {
        this.giftId = giftId;
        this.giftCount = giftCount;
        this.isCountinue = isCountinue;
        this.args = args == null ? new String[0] : args;
        this.compatibleId = (int) giftId;
    }

    /**
     * Whether the gift's downloaded animation is an SVGA one, which the SVGA player shows rather
     * than the libGDX stage.
     */
    public boolean isSvgaType() {
        return AnimType.getType((int) giftId) == AnimType.SVGA_ANIM;
    }
}
