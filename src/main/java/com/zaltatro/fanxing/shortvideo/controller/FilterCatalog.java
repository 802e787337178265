/*
 * An indexed, read-only catalog: getCount gives the size, and each getter takes an index into it.
 */
package com.zaltatro.fanxing.shortvideo.controller;

public interface FilterCatalog {

    int getCount();

    String getName(int index);

    int getIconRes(int index);

    String getFilterPath(int index);

    String getDescription(int index);

    int getOrder(int index);

}
