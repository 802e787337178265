/*
 * Push hooks for registering and unregistering a user id, and for initializing with a Context.
 */
package com.zaltatro.fanxing.core.push;

import android.content.Context;

/**
 * 注册/注销推送回调接口
 */
public interface PushCallback {

    public void register(Context context, long userId);
    public void unregister(Context context, long userId);
    public void init(Context context);
}
