/*
 * Copies plain text to the system clipboard, using the ClipData API on Honeycomb and later and the
 * older text clipboard class below it.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.zaltatro.shortvideo.common.util.ApiLevel;

/**
 * 剪贴板相关
 * 
 */
public final class ClipboardUtils {
    /**
     * 直接复制文本内容到剪贴板
     * 
     * @param context
     * @param text
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyText(Context context, String text) {
        if (ApiLevel.isHoneycombOrAbove()) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is null; only the text is stored.
            cmb.setPrimaryClip(ClipData.newPlainText(null, text));
        } else {
            // Both branches fetch the same CLIPBOARD_SERVICE; only the cast differs by API level.
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
        }
    }
}
