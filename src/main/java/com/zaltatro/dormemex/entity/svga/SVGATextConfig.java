/*
 * Settings for one text slot: text, size, color, key, value list, and shadow offset and color.
 */
package com.zaltatro.dormemex.entity.svga;

import java.util.List;

public class SVGATextConfig
{
    public String text;
    public float size;
    public String color;
    public String key;
    public List<String> value;
    public float shadowX;
    public float shadowY;
    public String shadowColor;

}
