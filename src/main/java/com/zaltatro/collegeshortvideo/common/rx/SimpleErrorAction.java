/*
 * An Rx Action1 that ignores the value it receives and only writes it to the debug log.
 */
package com.zaltatro.collegeshortvideo.common.rx;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import rx.functions.Action1;

public class SimpleErrorAction<T>
        implements Action1<T> {
    @Override
    public void call(T t) {
        FxLogger.debug("SimpleErrorAction", "call() called with: t = [" + t + "]");
    }

}
