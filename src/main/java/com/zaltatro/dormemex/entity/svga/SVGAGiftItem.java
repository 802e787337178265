/*
 * Base item extended with frame placement and an offset value.
 */
package com.zaltatro.dormemex.entity.svga;

public class SVGAGiftItem extends SVGABaseItem
{
    public SVGAFrameConfig frame;//以屏幕中心为原点

    public float offset;

}
