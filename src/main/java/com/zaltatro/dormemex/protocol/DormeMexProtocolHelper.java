/*
 * Copies a map of protocol parameters into an org.json JSONObject, one entry per key.
 */
package com.zaltatro.dormemex.protocol;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 *  协议参数辅助类
 *
 */
public class DormeMexProtocolHelper {

    /**
     *
     * 构建参数JSONObject
     */
    public static JSONObject buildParams(Map<String, Object> params) {
        JSONObject result = null;
        try {
            // A null map yields an empty object, just as an empty map does.
            if (params == null) {
                result = new JSONObject();
            } else {
                result = new JSONObject();
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    Object val = params.get(key);
                    // putOpt stores nothing when the key or the value is null, so such entries are
                    // left out rather than written as JSON null.
                    result.putOpt(key, val);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, entries copied so far are dropped and an empty object is returned,
            // so callers always get a non-null result.
            result = new JSONObject();
        }
        return result;
    }
}
