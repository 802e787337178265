/*
 * Extends the presenter callback with a result report, an attachment check and access to a
 * Context.
 */
package com.zaltatro.shortvideo.common.frame;

import android.content.Context;

public interface LoadCallback<T> extends DataCallback<T> {
    void showResult(boolean success, int type, String errorMessage);

    boolean isAttached();

    Context getContext();
}
