/*
 * Shared shape of an animation item: the file path plus its image, text, vibration and audio
 * settings.
 */
package com.zaltatro.dormemex.entity.svga;

import java.util.List;

public class SVGABaseItem
{
    public String svgaFilePath;

    public List<SVGAImageConfig> images;
    public List<SVGATextConfig> texts;
    public SVGAVibrateConfig vibrate;
    public SVGAAudioConfig audio;
}
