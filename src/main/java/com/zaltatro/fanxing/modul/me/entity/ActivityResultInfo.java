/*
 * Pairs an integer result type with an Intent carrying result data, alongside four integer
 * request-code constants.
 */
package com.zaltatro.fanxing.modul.me.entity;

import android.content.Intent;

public class ActivityResultInfo {
	public static final int REQUEST_CODE_28=28;
	public static final int REQUEST_CODE_30=30;
	public static final int REQUEST_CODE_35=35;
	public static final int REQUEST_CODE_38=38;
	
	public Intent resultData;
	public int resultType;

    public ActivityResultInfo(int resultType,Intent resultData){
        this.resultType = resultType;
        this.resultData = resultData;
    }
}
