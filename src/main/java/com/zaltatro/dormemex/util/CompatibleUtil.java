package com.zaltatro.dormemex.util;

import com.zaltatro.dormemex.entity.ReqGift;

/**
 * Which gift's animation resources play a gift. Every gift plays its own resources; the id stays
 * the one the request names.
 */
public class CompatibleUtil {

    public static int compatible(int giftId) {
        return giftId;
    }

    public static void compatible(ReqGift reqGift) {
        if (reqGift != null) {
            reqGift.compatibleId = compatible((int) reqGift.giftId);
        }
    }
}
