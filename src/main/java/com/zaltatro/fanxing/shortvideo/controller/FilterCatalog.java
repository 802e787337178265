package com.zaltatro.fanxing.shortvideo.controller;

/**
 * Entries are read by index, and getCount gives how many exist.
 */
public interface FilterCatalog {

    int getCount();

    String getName(int index);

    int getType(int index);

    String getIconPath(int index);

    String getDescription(int index);

    int getOrder(int index);

}
