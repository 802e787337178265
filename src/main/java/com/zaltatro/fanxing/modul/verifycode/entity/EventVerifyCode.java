/*
 * Carries the outcome of a slider verification to VerifyCodeHelper.onEvent. eventWhat holds one of
 * the VERIFY_CODE_BACK_* codes and from holds the origin. eventObj is an optional payload, which
 * onEvent casts to ThirdVerifyInfo when the code is success.
 */
package com.zaltatro.fanxing.modul.verifycode.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 滑块验证码回调事件
 */
public class EventVerifyCode implements Initable {

    public static final int VERIFY_CODE_BACK_SUCCESSDE = 1;
    public static final int VERIFY_CODE_BACK_CANCEL = 2;
    public static final int VERIFY_CODE_BACK_TIMEOUT = 3;
    public static final int VERIFY_CODE_BACK_FAIL = 4;
    public static final int VERIFY_CODE_BACK_FROM_KEYCODE = 5;

    /**
     * The -1 matches none of the codes 1 to 5, but both constructors overwrite it.
     */
    public int eventWhat = -1;

    public int from;
    /**
     * 事件中携带的Object数据
     */
    public Object eventObj;

    public EventVerifyCode(int what, int from) {
        this.eventWhat = what;
        this.from = from;
    }

    public EventVerifyCode(int what, int from, Object obj) {
        this.eventWhat = what;
        this.eventObj = obj;
        this.from = from;
    }
}
