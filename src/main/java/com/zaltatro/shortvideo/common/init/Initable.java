package com.zaltatro.shortvideo.common.init;

/**
 * 默认的初始化接口
 */
@SuppressWarnings("UnusedDeclaration")
public interface Initable {

}
