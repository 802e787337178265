package com.zaltatro.fanxing.core.apm;

/**
 * Kinds of network-quality samples, with the percentage of them that is reported.
 */
public enum NetQualityEnum {
    STATISTICS(10f);

    private final float pickupPercent;

    NetQualityEnum(float pickupPercent) {
        this.pickupPercent = pickupPercent;
    }

    public float getPickupPercent() {
        return pickupPercent;
    }
}
