package com.zaltatro.shortvideo.common.base;

import android.view.KeyEvent;

/**
 * 描述：按键事件处理器接口定义
 *
 */
public interface KeyEventHandler {

    /**
     * 处理按键事件
     */
    boolean handleKeyEvent(int keyCode, KeyEvent event);

}
