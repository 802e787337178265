package com.zaltatro.fanxing.core.common.http;

import com.loopj.android.http.RequestParams;

/**
 * RequestParams whose query string ("a=1&b=2") can be read from outside the library.
 */
public class RequestParamsCompat extends RequestParams {

    @Override
    public String getParamString() {
        return super.getParamString();
    }
}
