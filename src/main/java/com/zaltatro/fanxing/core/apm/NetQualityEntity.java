package com.zaltatro.fanxing.core.apm;

import com.zaltatro.fanxing.core.apm.util.ApmSampler;

import java.util.HashMap;

/**
 * A network-quality sample ready to report. Whether it is reported is drawn once, when it is made,
 * by its kind's percentage.
 */
public class NetQualityEntity {
    private final NetQualityEnum type;
    private final NetQualityData data;
    private final boolean sampled;

    public NetQualityEntity(NetQualityEnum type, NetQualityData data) {
        this.type = type;
        this.data = data;
        this.sampled = ApmSampler.sample(type == null ? 0f : type.getPickupPercent());
    }

    public NetQualityEnum getType() {
        return type;
    }

    public boolean isSampled() {
        return sampled;
    }

    public HashMap<String, Object> getParams() {
        return data == null ? new HashMap<String, Object>() : data.toParams();
    }
}
