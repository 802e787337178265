package com.zaltatro.fanxing.modul.category.event;

/**
 * Posted when the user picks the area the same-city lists show: type 1 for a whole province
 * (city fields null), type 0 for a city of it.
 */
public class LocationChangedEvent {

    public final int type;
    public final String provinceId;
    public final String provinceName;
    public final String cityCode;
    public final String cityName;

    public LocationChangedEvent(int type, String provinceId, String provinceName, String cityCode, String cityName) {
        this.type = type;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.cityCode = cityCode;
        this.cityName = cityName;
    }
}
