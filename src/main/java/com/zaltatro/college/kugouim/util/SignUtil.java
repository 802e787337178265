/*
 * Builds a lowercase request signature by hashing the sorted parameters, the secret key and an
 * optional body.
 */
package com.zaltatro.college.kugouim.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class SignUtil {

    public static String sign(String secretKey,
                              Map<String, Object> params,
                              String bodyString) {
        StringBuilder paramsStringBuilder = new StringBuilder();
        // Keys are sorted in natural String order, each followed by its value. For example, {b=2,
        // a=1} with key k and body x hashes "a1b2kx", and a null value appends the text null.
        appendSorted(paramsStringBuilder, params);

        paramsStringBuilder.append(secretKey);
        if (!TextUtils.isEmpty(bodyString)) {
            paramsStringBuilder.append(bodyString);
        }

        HashUtil hash = new HashUtil();
        String raw_sign = hash.hashWithCharset(paramsStringBuilder.toString(), "UTF-8");
        // Locale.US keeps the lowercase form independent of the device locale.
        String sign = raw_sign.toLowerCase(Locale.US);

        return sign;
    }

    private static void appendSorted(StringBuilder sb, Map<String, Object> params) {
        ArrayList<String> mapKeys = new ArrayList<String>(params.keySet());
        Collections.sort(mapKeys);
        for (String key : mapKeys) {
            sb.append(key).append(params.get(key));
        }
    }
}
