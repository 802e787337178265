/*
 * Holds an image verification code: the key, the Bitmap and the URL are fixed at construction,
 * while the ticket starts as null and is the one value that can be set afterwards.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 字符验证码
 *
 */
public class ImgVerifyCode implements Initable {

    public final String mVerifyKey;
    public final Bitmap mVerifyCode;
    public final String mUrl;

    private String mTicket;

    public ImgVerifyCode(String key, Bitmap code, String url) {
        mVerifyKey = key;
        mVerifyCode = code;
        mUrl = url;
    }

    public void setTicket(String ticket) {
        mTicket = ticket;
    }

    public String getTicket() {
        return mTicket;
    }
}
