package com.zaltatro.fx.ums;

/**
 * Settings of the usage statistics: debug turns on their log output.
 */
public class UmsConfig {

    public static boolean debug = false;
}
