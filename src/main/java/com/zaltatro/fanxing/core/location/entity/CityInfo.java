package com.zaltatro.fanxing.core.location.entity;

/**
 * A city: its name and, when known, its map code (gaodeCode).
 */
public class CityInfo {
    public String cityName;
    public String gaodeCode;

    public CityInfo(String cityName, String gaodeCode) {
        this.cityName = cityName;
        this.gaodeCode = gaodeCode;
    }
}
