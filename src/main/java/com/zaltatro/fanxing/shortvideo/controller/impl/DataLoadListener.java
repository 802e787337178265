/*
 * Callback a data source uses to report whether its items are ready.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

public interface DataLoadListener {

    void onDataReady();

    void onDataUnavailable();
}
