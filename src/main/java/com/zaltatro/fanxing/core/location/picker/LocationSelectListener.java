package com.zaltatro.fanxing.core.location.picker;

import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;

/**
 * Told what the user picked (city null for a whole province) and when the picker closes.
 */
public interface LocationSelectListener {
    void onCitySelected(ProvinceInfo provinceInfo, CityInfo cityInfo);

    void onDismiss();
}
