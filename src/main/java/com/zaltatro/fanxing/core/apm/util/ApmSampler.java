/*
 * Static helpers for APM: percentage sampling with a uniform random float, a master switch fixed
 * to off, and URL encoding of values in UTF-8 with spaces written as %20.
 */
package com.zaltatro.fanxing.core.apm.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

/**
 * APM采样工具
 */
public class ApmSampler {
    /**
     * 百分比采样
     */
    public static boolean sample(float percent){
        if(percent <= 0f) return false;
        if(percent >= 100f) return true;
        float data = new Random().nextFloat();
        // With percent 25, the call passes when the draw in [0,1) is below 0.25, so about one call
        // in four.
        return data < (percent / 100f);
    }

    /**
     * APM开关，当前始终关闭
     */
    public static boolean isEnabled(){
        return false;
    }

    public static String encode(String value){
        if(TextUtils.isEmpty(value)) return "";
        String encode = null;
        try {
            encode = URLEncoder.encode(value, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
        }
        return encode;
    }
}
