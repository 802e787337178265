package com.zaltatro.dormemex.entity;

import com.zaltatro.dormemex.entity.svga.SVGAConfigModel;

/**
 * A big gift's animation package: where to fetch it (giftUrl) and its version, and once it is
 * unpacked, the folder it lies in (animDirPath, under the animation root) and its animation type.
 * giftSourceType 1 marks a package offered to a gray group (grayConditionId).
 */
public class DownloadItem {

    public int giftId;
    public long giftVersion;
    public String giftUrl;
    public String animDirPath;
    public int animationType;
    public int giftSourceType;
    public String grayConditionId;

    /**
     * The SVGA files of the package, for animations of the SVGA type.
     */
    public SVGAConfigModel svgaConfigModel;
}
