/*
 * Holds a single process-wide static boolean flag, initially false.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

/**
 * 存储在homepage周期内共享的标志位数据
 */

public class HomepageFlags {

    public static boolean sharedFlag = false;

}
