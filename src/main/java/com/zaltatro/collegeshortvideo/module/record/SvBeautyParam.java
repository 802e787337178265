/*
 * Holds one adjustable parameter as a current value inside a min..max range and converts between
 * that value and a 0-100 progress scale in both directions. It is passed as a Parcelable, with
 * fields written and read in the fixed order id, current, max, min, description.
 */
package com.zaltatro.collegeshortvideo.module.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.shortvideo.common.util.DebugLog;

public class SvBeautyParam implements Parcelable,Initable {
    public float mCurValue;
    public float mMaxValue;
    public float mMinValue;
    public String mDesc = "";
    public int mId;

    private final static String TAG = "SvBeautyParam";

    public SvBeautyParam()
    {

    }


    public SvBeautyParam(int id, float curValue, float minValue, float maxValue,String desc)
    {
        this.mId = id;
        this.mCurValue = curValue;
        this.mMaxValue = maxValue;
        this.mMinValue = minValue;
        this.mDesc = desc;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (int, then three floats, then a
     * string); changing one side without the other shifts every later field.
     */
    protected SvBeautyParam(Parcel in) {
        mId = in.readInt();
        mCurValue = in.readFloat();
        mMaxValue = in.readFloat();
        mMinValue = in.readFloat();
        mDesc = in.readString();
    }

    /**
     * Clamps the progress to 0..100, then maps it linearly into min..max; for example, with min 0
     * and max 2, progress 50 gives 0 + 50 * 2 / 100 = 1.0, and progress 150 is treated as 100 and
     * gives 2.0.
     */
    public void updateValue(int value)
    {
        float range = mMaxValue - mMinValue;
        if(value < 0)
        {
            value = 0;
        }

        if(value > 100)
        {
            value = 100;
        }

        this.mCurValue = mMinValue + value * range / 100;
        if(DebugLog.debug) FxLogger.debug(TAG, "updateValue: mCurValue=" + this.mCurValue + ",mDesc=" + this.mDesc);
    }

    /**
     * Inverse of updateValue, rounded to the nearest integer: min 0, max 2, current 1.0 gives
     * round(1.0 / 2 * 100) = 50. The result is not clamped, so a current value outside min..max
     * yields progress below 0 or above 100.
     */
    public int getProgress()
    {
        float range = mMaxValue - mMinValue;
        float cur = mCurValue - mMinValue;
        int progress = Math.round(cur / range * 100.0F);
        if(DebugLog.debug) FxLogger.debug(TAG, "getProgress: " + progress);
        return progress;
    }



    public static final Creator<SvBeautyParam> CREATOR = new Creator<SvBeautyParam>() {
        @Override
        public SvBeautyParam createFromParcel(Parcel in) {
            return new SvBeautyParam(in);
        }

        @Override
        public SvBeautyParam[] newArray(int size) {
            return new SvBeautyParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: id, current, max, min, description.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeFloat(mCurValue);
        dest.writeFloat(mMaxValue);
        dest.writeFloat(mMinValue);
        dest.writeString(mDesc);
    }
}
