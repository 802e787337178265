package com.zaltatro.fanxing.stub;

/**
 * 空的占位类
 */
public class Placeholder {

}
