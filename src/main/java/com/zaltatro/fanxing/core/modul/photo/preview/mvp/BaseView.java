package com.zaltatro.fanxing.core.modul.photo.preview.mvp;

/**
 * MVP view base class.
 */
public interface BaseView {
    /**
     * 显示Loading
     */
    void showLoading();
}
