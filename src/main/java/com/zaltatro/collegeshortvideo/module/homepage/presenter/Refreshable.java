/*
 * Implemented by the homepage presenters, whose load() starts their network fetch.
 */
package com.zaltatro.collegeshortvideo.module.homepage.presenter;

public interface Refreshable {

    /**
     * 进行初始化加载
     */
    void load();
}
