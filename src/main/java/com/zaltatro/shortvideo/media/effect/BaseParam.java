package com.zaltatro.shortvideo.media.effect;

/**
 * 滤镜参数基类；子类各自提供 copyValueFrom 与 toString
 */
public class BaseParam {
}
