/*
 * Persists the user's chosen city, province and selection type through PrefsUtil under five keys
 * and caches them in a static CityState. save writes the prefs and then updates the cache. Each
 * getter calls load, which reads prefs only while the cache is null. After the first save or load,
 * getters answer from memory and no longer see pref changes made elsewhere.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.Context;

public class SameCityStore {

    /**
     * Null until the first save or getter call, then kept for the life of the process.
     */
    private static CityState state;

    public static void save(Context context, int type, String provinceId, String provinceName, String cityCode, String cityName) {
        PrefsUtil.put(context, "same_city_select_type", type);
        PrefsUtil.put(context, "same_city_select_city_code", cityCode);
        PrefsUtil.put(context, "same_city_select_city_name", cityName);
        PrefsUtil.put(context, "same_city_select_province_id", provinceId);
        PrefsUtil.put(context, "same_city_select_province_name", provinceName);

        // An existing cache is updated in place, so the getters see the new values at once.
        if (state == null) {
            state = new CityState();
        }
        state.type = type;
        // The province values are kept as areaId and areaName.
        state.areaId = provinceId;
        state.areaName = provinceName;
        state.cityCode = cityCode;
        state.cityName = cityName;
    }

    private static void load(Context appContext) {
        if (state == null) {
            state = new CityState();
            // The defaults 0 and "" make the getters return Integer and String, which match the
            // types save stores, so these casts hold when the keys are missing.
            state.type = (Integer) PrefsUtil.get(appContext, "same_city_select_type", 0);
            state.areaId = (String) PrefsUtil.get(appContext, "same_city_select_province_id", "");
            state.areaName = (String) PrefsUtil.get(appContext, "same_city_select_province_name", "");

            state.cityCode = (String) PrefsUtil.get(appContext, "same_city_select_city_code", "");
            state.cityName = (String) PrefsUtil.get(appContext, "same_city_select_city_name", "");

        }
    }

    public static String getCityCode(Context context) {
        load(context);
        return state.cityCode;
    }

    public static String getCityName(Context context) {
        load(context);
        return state.cityName;
    }


    public static String getAreaId(Context context) {
        load(context);
        return state.areaId;
    }

    public static String getAreaName(Context context) {
        load(context);
        return state.areaName;
    }

    public static int getType(Context context) {
        load(context);
        return state.type;
    }

    private static class CityState {
        String cityCode;
        String cityName;
        String areaName;
        String areaId;
        int type;
    }
}
