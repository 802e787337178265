package com.zaltatro.fanxing.core.location.picker;

import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;

/**
 * Told what the user picked: a province and a city, or a whole province (city null).
 */
public interface LocationPickListener {
    void onLocationPicked(ProvinceInfo provinceInfo, CityInfo cityInfo);

    void onCancel();
}
