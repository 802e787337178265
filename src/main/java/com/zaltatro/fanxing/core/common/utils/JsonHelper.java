package com.zaltatro.fanxing.core.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson conversions. fromJson returns null for text that cannot be read.
 */
public class JsonHelper {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
