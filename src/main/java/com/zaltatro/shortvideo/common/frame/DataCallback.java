/*
 * A callback that receives an object of type T through setPresenter.
 */
package com.zaltatro.shortvideo.common.frame;

public interface DataCallback<T> {
    void setPresenter(T data);
}
