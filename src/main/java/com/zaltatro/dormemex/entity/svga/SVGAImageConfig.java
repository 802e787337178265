/*
 * Settings for one image slot: key and value strings, corner radius and border.
 */
package com.zaltatro.dormemex.entity.svga;

public class SVGAImageConfig
{
    public String key;
    public String value;

    public float radius;
    public float borderWidth;
    public String borderColor;
}
