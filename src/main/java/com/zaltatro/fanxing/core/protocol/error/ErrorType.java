/*
 * Formats error codes as strings made of an E, a one-digit type, a two-digit step and a six-digit
 * code.
 */
package com.zaltatro.fanxing.core.protocol.error;

import java.util.Locale;

public enum ErrorType {
    NETWORK_ERROR(1),
    SERVER_ERROR(2),
    HTTP_ERROR(3),
    CLIENT_ERROR(4),
    BUSINISS_ERROR(5),
    OPT_ERROR(6);

    private final int mType;
    /**
     * Step and code live on the shared enum constant, so a set call changes every later toString
     * of that constant.
     */
    private int mStep = 0;  //00，01～99，默认为00；
    private int mErrorCode = 0;//000000，六位以上时取末六位，不足六位补0；

    ErrorType(int type) {
        mType = type;
    }

    public int getStep() {
        return mStep;
    }

    public void setStep(int step) {
        mStep = step;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        StringBuilder err = new StringBuilder();
        err.append("E");
        err.append(mType);           //一位数字，用于定义错误类型；
        if (mErrorCode >= 1000000) {
            mErrorCode = mErrorCode % 1000000;
        }
        // For example, SERVER_ERROR with step 3 and code 1234567 is trimmed to 234567 and prints
        // E203234567; the trimmed value is also written back into the field.
        err.append(String.format(Locale.getDefault(), "%02d%06d", mStep, mErrorCode));
        return err.toString();
    }
}
