package com.zaltatro.fanxing.shortvideo.controller;

/**
 * A FilterCatalog that also carries a progress value that can be read and set.
 */
public interface ProgressController extends FilterCatalog {

    int getProgress();

    void setProgress(int progress);

}
