/*
 * Public pair of a tab id and its count, set by the constructor.
 */
package com.zaltatro.collegeshortvideo.module.homepage.model;

public class TabCount {
    public int tabId;
    public int count;

    public TabCount(int tabId, int count){
        this.tabId = tabId;
        this.count = count;
    }
}
