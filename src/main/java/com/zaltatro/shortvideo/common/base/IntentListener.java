/*
 * Callback that a page implements to receive the Intent passed to its onNewIntent.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Intent;

/**
 * 页面收到新Intent（onNewIntent）时的回调
 */
public interface IntentListener {

    void onNewIntent(Intent intent);
}
