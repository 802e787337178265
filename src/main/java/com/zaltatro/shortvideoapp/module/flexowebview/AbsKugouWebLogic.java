/*
 * Base for web logic handlers: keeps the callback given to the constructor in a protected field
 * that subclasses use to reach the page.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import com.zaltatro.shortvideoapp.module.flexowebview.web.IKugouBaseWebCallback;
import com.zaltatro.shortvideoapp.module.flexowebview.web.IKugouWebLogicCallBack;

/**
 * 通用抽象逻辑处理
 *
 */

public abstract class AbsKugouWebLogic implements IKugouWebLogicCallBack {
    protected IKugouBaseWebCallback mWebCallback;
    public AbsKugouWebLogic(IKugouBaseWebCallback _callback) {
        mWebCallback = _callback;
    }
}
