package com.zaltatro.fanxing.core.location.entity;

/**
 * A province: its key (areaId, e.g. "guangdong") and its name (areaName, e.g. "广东省").
 */
public class ProvinceInfo {
    public String areaId;
    public String areaName;

    public ProvinceInfo(String areaId, String areaName) {
        this.areaId = areaId;
        this.areaName = areaName;
    }
}
