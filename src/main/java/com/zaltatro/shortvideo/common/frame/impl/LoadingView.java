/*
 * A view lifecycle contract that also exposes a settable loading flag.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.frame.ViewLifecycle;

public interface LoadingView extends ViewLifecycle {
    void setLoading(boolean isLoading);

    boolean isLoading();
}
