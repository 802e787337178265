/*
 * Converts Chinese text to pinyin via PinyinHelper; null or empty input yields an empty string.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.sort;

import android.text.TextUtils;

public class PinyinUtil {
	
	public static String toPinyin(String chines){
		if(TextUtils.isEmpty(chines)){
			return "";
		}else{
			return PinyinHelper.toPinyin(chines);
		}
	}
}
