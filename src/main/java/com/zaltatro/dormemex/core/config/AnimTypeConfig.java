package com.zaltatro.dormemex.core.config;

import com.zaltatro.dormemex.entity.svga.SVGABaseItem;
import com.zaltatro.dormemex.entity.svga.SVGAGiftItem;
import java.util.List;

/**
 * The config of a gift package: its animation type, what to preload (pictures and frame folders), and for SVGA animations their files and length.
 */
public class AnimTypeConfig {
    public int animationType;
    public float duration;
    public SVGABaseItem data;
    public SVGABaseItem carromData;
    public SVGAGiftItem carrom;
    public List<String> imageNameList;
    public List<String> frameDirNameList;
}
