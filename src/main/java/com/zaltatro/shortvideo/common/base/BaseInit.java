/*
 * Initable contract whose implementations set themselves up from a Context.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Context;

import com.zaltatro.shortvideo.common.init.Initable;

public interface BaseInit extends Initable {
    void init(Context context);
}
