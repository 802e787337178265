/*
 * Computes fixed storage paths once, when the class is first loaded. Most paths hang off the
 * external storage root; splashDir uses the app's files dir, and the sv paths use the sv
 * subdirectory from CacheDirUtil, falling back to an sv folder under external storage when that is
 * null.
 */
package com.zaltatro.fanxing.common.storage;

import android.os.Environment;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.io.File;

public class StoragePaths {
    public static final String albumDir;
    public static final String cameraMultiDir;
    public static final String cropImagesDir;
    public static final String discoveryDir;
    public static final String effectDir;
    public static final String externalStorageDir;
    public static final String fanxingAlbumDir;
    public static final String giftBagDir;
    public static final String giftDir;
    public static final String imagesDir;
    public static final String loveshowImagesDir;
    public static final String loveshowVideoDir;
    public static final String messageOffsetDir;
    public static final String originalMusicDir;
    public static final String otherImagesDir;
    public static final String segmentsDir;
    public static final String shareImagesDir;
    public static final File svDir;
    public static final String svRootPath;
    public static final String svCacheDir;
    public static final String userImagesDir;
    public static final String splashDir;
    public static final String thumbImagesDir;
    public static final String webpsDir;

    static {
        // Set first because most later paths are built from it, just as giftBagDir is built from
        // giftDir.
        externalStorageDir = Environment.getExternalStorageDirectory().toString();
        discoveryDir = externalStorageDir + "/1822/.discovery/dynamic/";
        cameraMultiDir = externalStorageDir + "/1822/.images/.other/.cameremulti/";
        albumDir = externalStorageDir + "/1822/.images/.other/.album/";
        imagesDir = externalStorageDir + "/1822/images/";
        giftDir = externalStorageDir + "/fanxing/.gift/";
        giftBagDir = giftDir + ".giftbag/";
        userImagesDir = externalStorageDir + "/fanxing/.images/.user/";
        cropImagesDir = externalStorageDir + "/fanxing/.images/.crop/";
        shareImagesDir = externalStorageDir + "/fanxing/.images/.share/";
        loveshowImagesDir = externalStorageDir + "/fanxing/.images/.loveshow/";
        loveshowVideoDir = externalStorageDir + "/fanxing/video/loveshow/";
        fanxingAlbumDir = externalStorageDir + "/fanxing/fanxing_album/";
        otherImagesDir = externalStorageDir + "/1822/.images/.other/";
        thumbImagesDir = externalStorageDir + "/1822/.images/.thumb/";
        // FxApplication.appContext must be set before this class is first used, or the static
        // block throws and the class fails to initialize.
        splashDir = FxApplication.appContext.getFilesDir() + "/.splash/";
        svDir = CacheDirUtil.getSubDir(SdkFacade.getApplication(), "sv");
        // A root taken from svDir has no trailing slash but the fallback ends in one, so children
        // in that case look like root/sv//segments/.
        svRootPath = svDir != null ? svDir.getAbsolutePath() : externalStorageDir + "/sv/";
        originalMusicDir = svRootPath + "/originalmusic/";
        segmentsDir = svRootPath + "/segments/";
        webpsDir = svRootPath + "/webps/";
        effectDir = svRootPath + "/effect/";
        // Built from getCacheRoot rather than svRootPath, so this cache path can sit under a
        // different root from the other sv paths.
        svCacheDir = CacheDirUtil.getCacheRoot(SdkFacade.getApplication()) + "/sv/cache/";
        messageOffsetDir = svRootPath + "/messageoffet/";
    }
}
