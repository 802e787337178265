package com.zaltatro.college.kugouim.constract.callback;

/**
 * Receives the result of an IM call that completes later.
 */
public interface ResultCallback<T> {
    void onResult(T entity);
}
