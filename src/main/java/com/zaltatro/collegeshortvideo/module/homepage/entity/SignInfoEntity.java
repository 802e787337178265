/*
 * Sign-in information built only through parse, since the constructor is private. After parsing,
 * the fields are read-only through getters.
 */
package com.zaltatro.collegeshortvideo.module.homepage.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SignInfoEntity implements Initable {
    private int mCount;
    private Date mStartDate;
    private Date mEndDate;
    private int mSignState;

    private SignInfoEntity() {

    }

    public static SignInfoEntity parse(JSONObject jsonObject) {
        // A null argument gives null, so callers must check the result.
        if (null == jsonObject) return null;

        SignInfoEntity result = new SignInfoEntity();
        // optInt yields 0 when count or signState is missing or not numeric.
        result.mCount = jsonObject.optInt("count");
        result.mSignState = jsonObject.optInt("signState");

        // A new formatter is made on each call, because SimpleDateFormat keeps mutable state and
        // is not thread-safe. It expects text in yyyy-MM-dd form.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            // A missing key yields "", which fails to parse. If start_date fails, end_date is
            // never tried, so both dates stay null; if only end_date fails, the start date is
            // kept.
            result.mStartDate = sdf.parse(jsonObject.optString("start_date"));
            result.mEndDate = sdf.parse(jsonObject.optString("end_date"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getCount() {
        return mCount;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public int getSignState() {
        return mSignState;
    }
}
