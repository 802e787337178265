/*
 * Rewrites image URLs so they request a given size token such as "100x100". Cover and logo URLs on
 * the /bss/mfx path go through a regex rewrite of a trailing _WxH suffix. /v2/fxroomcover/ and
 * /v2/fxuserlogo/ URLs swap a known size token or have one appended. adaptImageUrl sends video and
 * school images straight to suffix appending and resizes user logos only to sizes listed in
 * UserLogoSizes.
 */
package com.zaltatro.fanxing.core.common.guard;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrlHelper
{

    public static String adaptCoverUrl(String coverUrl, String size)
    {
        // The /bss/mfx branch is tried first and runs without the empty-size check. An empty size
        // still returns the URL unchanged, because contains("") is true.
        if (!TextUtils.isEmpty(coverUrl) && coverUrl.contains("/bss/mfx"))
        {
            coverUrl = rewriteBssSizeUrl(coverUrl, size);
        } else if ((!TextUtils.isEmpty(coverUrl)) && (!TextUtils.isEmpty(size))
                && (coverUrl.contains("/v2/fxroomcover/")))
        {
            // A URL that already contains the requested size is returned as is.
            if (coverUrl.contains(size))
                return coverUrl;
            // Only the first known token found, in this order, is replaced, and replace swaps
            // every occurrence of it. Example: "a_172x96.jpg" with "320x320" becomes
            // "a_320x320.jpg"; "a.jpg" gets a suffix and becomes "a.jpg_320x320.jpg".
            if (coverUrl.contains("156x156"))
                coverUrl = coverUrl.replace("156x156", size);
            else if (coverUrl.contains("172x96"))
                coverUrl = coverUrl.replace("172x96", size);
            else if (coverUrl.contains("176x110"))
                coverUrl = coverUrl.replace("176x110", size);
            else if (coverUrl.contains("234x234"))
                coverUrl = coverUrl.replace("234x234", size);
            else if (coverUrl.contains("253x196"))
                coverUrl = coverUrl.replace("253x196", size);
            else if (coverUrl.contains("320x320"))
                coverUrl = coverUrl.replace("320x320", size);
            else if (coverUrl.contains("352x220"))
                coverUrl = coverUrl.replace("352x220", size);
            else
                coverUrl = appendSizeSuffix(coverUrl, size);            
        }

        return coverUrl;
    }

    /**
     * The only sizes adaptImageUrl will request for /v2/fxuserlogo/ URLs.
     */
    public static interface UserLogoSizes {
        public static final String[] sizes = new String[]{
                "45x45",
                "85x85",
                "100x100",
                "200x200",
                "400x400",
                "640x640",
        };
    }

    public static String adaptLogoUrl(String logoUrl, String size)
    {
        if (!TextUtils.isEmpty(logoUrl) && logoUrl.contains("/bss/mfx"))
        {
            logoUrl = rewriteBssSizeUrl(logoUrl, size);
        } else if ((!TextUtils.isEmpty(logoUrl)) && (!TextUtils.isEmpty(size)) && 
                (logoUrl.contains("/v2/fxuserlogo/")))
        {
            if (logoUrl.contains(size))
                return logoUrl;
            if (logoUrl.contains("45x45"))
                logoUrl = logoUrl.replace("45x45", size);
            else if (logoUrl.contains("85x85"))
                logoUrl = logoUrl.replace("85x85", size);
            else if (logoUrl.contains("100x100"))
                logoUrl = logoUrl.replace("100x100", size);
            else if (logoUrl.contains("200x200"))
                logoUrl = logoUrl.replace("200x200", size);
            else if (logoUrl.contains("400x400"))
                logoUrl = logoUrl.replace("400x400", size);
            else if (logoUrl.contains("640x640"))
                logoUrl = logoUrl.replace("640x640", size);
            else {
                logoUrl = appendSizeSuffix(logoUrl, size);
            }           
        }
        return logoUrl;
    }

    public static String adaptImageUrl(String url, String size)
    {
        if (!TextUtils.isEmpty(url))
        {
            if ((url.contains("fxvideoimg")) || (url.contains("schoolimg")))
            {
                if (url.contains(size))
                    return url;
                url = appendSizeSuffix(url, size);
            }else if (url.contains("/v2/fxuserlogo/")) {
                // A size not in the list returns the logo URL unchanged instead of adapting it.
                boolean supportSize = false;
                for (String s : UserLogoSizes.sizes) {
                    if (s.equals(size)) {
                        supportSize = true;
                        break;
                    }
                }
                if (supportSize) {
                    return adaptLogoUrl(url, size);
                }
                return url;
            }
        }
        return url;
    }

    /**
     * Matches an underscore, two positive integers without leading zeros joined by x, and .png or
     * .jpg at the very end, e.g. "_200x200.png".
     */
    private static Pattern sizePattern = Pattern.compile("_([1-9]\\d*)x([1-9]\\d*)\\.(png|jpg)$");

    /**
     * Only URLs ending in .jpg, .jpeg or .png get a suffix; the original extension is kept and
     * repeated after the size. Other URLs pass through unchanged.
     */
    private static String appendSizeSuffix(String url, String size) {
        if (url.endsWith(".jpg")) {
            url = url + "_" + size + ".jpg";
        } else if (url.endsWith(".jpeg")) {
            url = url + "_" + size + ".jpeg";
        } else if (url.endsWith(".png")) {
            url = url + "_" + size + ".png";
        }
        return url;
    }

    private static String rewriteBssSizeUrl(String url, String size) {
        FxLogger.info("CloudImageHelper", "#bssSizeUrl#input, url = " + url + ", size = " + size);
        if (url.contains(size)) {
            return url;
        }
        Matcher matcher = sizePattern.matcher(url);
        // Because the pattern is anchored at the end, only the trailing suffix is replaced. The
        // extension becomes .png only if the URL ends in .png, and .jpg otherwise. Example:
        // "p_200x200.png" with "400x400" gives "p_400x400.png". With no match, "p.jpeg" gives
        // "p.jpeg_400x400.jpg".
        if (matcher.find()) {
            url = matcher.replaceAll("_" + size + (url.endsWith(".png") ? ".png" : ".jpg"));
        } else {
            url = url + "_" + size + (url.endsWith(".png") ? ".png" : ".jpg");
        }

        FxLogger.info("CloudImageHelper", "#bssSizeUrl#output url: " + url);
        return url;
    }

}
