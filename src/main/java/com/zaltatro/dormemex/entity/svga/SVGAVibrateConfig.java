package com.zaltatro.dormemex.entity.svga;

/**
 *  "vibrate" : {
 "vibrateTime" : 990,
 "delayTime" : 0
 }
 */
public class SVGAVibrateConfig
{
    /**
     * 延迟震动的时间(动画开始经过的时间，到震动开始震动的时间)；时间单位为毫秒
     *
     */
    public long delayTime;
    /**
     * 单次震动的时间，时间单位为毫秒
     */
    public long vibrateTime;
}
