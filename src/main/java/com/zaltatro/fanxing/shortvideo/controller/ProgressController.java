package com.zaltatro.fanxing.shortvideo.controller;

/**
 * A FilterCatalog that also carries the selected entry's index, which can be read and set.
 */
public interface ProgressController extends FilterCatalog {

    int getSelectedIndex();

    void setSelectedIndex(int index);

}
