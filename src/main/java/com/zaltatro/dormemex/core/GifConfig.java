/*
 * Holds the animation resource settings as a single enum instance. It builds local folder names
 * from MD5Utils hashes under directories from StorageUtils, turns relative gift resource paths
 * into full URLs, and makes an SVGA quality choice. The root path and the quality flag both need
 * the application context from DormeMexManager. The root path is read once when the enum is first
 * used, and the quality flag on the first call to useLowQualityForSVGA. Both keep whatever they
 * got, even if the context was still null at that moment.
 */
package com.zaltatro.dormemex.core;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.dormemex.DormeMexManager;
import com.zaltatro.dormemex.util.MD5Utils;
import com.zaltatro.dormemex.util.StorageUtils;

import java.io.File;

public enum GifConfig {
    INSTANCE;

    private final String ANIM_ROOT_DIR_NAME = "anim";//sd卡放资源文件夹的名称
    public final String CONFIG_NAME = "config.txt";//配置文件名称
    public final String ANIM_DOWNLOAD_URL_ROOTPATH = "http://res.example"; // 下载url
    /**
     * Fixed when the enum is constructed; it stays an empty string if the context was not yet
     * available or the directory lookup threw.
     */
    public String animResRootPath = getAnimResRootPath();// 资源根目录
    public String HEAD_PORTRAIT = "headPortrait"; // 头像目录-根据md5转换
    /**
     * A source path containing this marker is joined to the bss domain in fixGiftResUrl instead of
     * the download root.
     */
    private static String BSS_TAG = "/bss/mfx";// bss 的标识，没有这个json里的路径不是完整的图片，需要拼接bss的域名

    // 可用内存（这个值小于等于该值 认为是低端机）
    private final long SVGA_LOW_QUALITY_MEMORY_THRESHOLD = 125;
    /**
     * Null until the first useLowQualityForSVGA call; after that it holds the answer for the life
     * of the process.
     */
    private Boolean mUseLowQuality;
    public final String SVGA_FIRST_BG_FILE_NAME = "data.svga"; //高清首屏背景文件名
    public final String SVGA_LOOP_BG_FILE_NAME = "carromData.svga";//高清循环背景文件名
    public final String SVGA_GIFT_OBJ_FILE_NAME = "carrom.svga";//高清礼物文件名

    public final String SVGA_FIRST_BG_LOW_FILE_NAME = "data_low.svga";//流畅首屏背景文件名
    public final String SVGA_LOOP_BG_LOW_FILE_NAME = "carromData_low.svga";//流畅循环背景文件名
    public final String SVGA_GIFT_OBJ_LOW_FILE_NAME = "carrom_low.svga";//流畅礼物文件名

    /**
     * Names the folder by the MD5 of "anim", not the plain word, under StorageUtils' disk file
     * directory; any failure is printed and yields an empty string.
     */
    private String getAnimResRootPath() {
        Context context = DormeMexManager.INSTANCE.getApplicationContext();

        String path = "";
        if (context != null) {
            try {
                File diskFileDir = StorageUtils.getDiskFileDir(context,
                        MD5Utils.getMd5(ANIM_ROOT_DIR_NAME));
                if (diskFileDir != null) {
                    path = diskFileDir.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Returns only a relative segment, a separator plus the MD5 of the URL, so the same URL always
     * maps to the same subfolder name.
     */
    public String getAnimDirPath(String url) {
        return File.separator + MD5Utils.getMd5(url);
    }

    public String fixGiftResUrl(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        if (src.startsWith("https://") || src.startsWith("http://") || src.startsWith("file://")) {
            return src;
        }
        //也可能是bss路径
        String domain;
        if (src.contains(BSS_TAG)) {
            domain = "http://bss.example";
        } else {
            domain = ANIM_DOWNLOAD_URL_ROOTPATH;
        }
        if (domain.endsWith("/")) {
            domain = domain.substring(1);
        }
        // Ensures a slash between domain and path when the path arrives without one.
        if (!src.startsWith("/")) {
            src = "/" + src;
        }
        return domain + src;
    }

    /**
     * 将资源名转为md5
     */
    public String changeResName(String name) {
        return MD5Utils.getMd5(name);
    }

    /**
     * 获取头像icon缓存目录
     */
    public File getHeadPortraitDir() {
        Context context = DormeMexManager.INSTANCE.getApplicationContext();
        // Uses the cache directory rather than the file directory, named by the MD5 of
        // HEAD_PORTRAIT; returns null when the context is not yet set.
        return context == null ? null : StorageUtils.getDiskCacheDir(context, MD5Utils.getMd5(HEAD_PORTRAIT));
    }

    //=========================================svga相关start=================================

    // 是否使用低品质
    public boolean useLowQualityForSVGA() {
        if (null != mUseLowQuality) {
            return mUseLowQuality.booleanValue();
        }
        Context context = DormeMexManager.INSTANCE.getApplicationContext();
        // A missing context or ActivityManager falls back to high quality, and that fallback is
        // cached too, so later calls do not recheck once the context exists.
        if (null == context) {
            mUseLowQuality = false;
            return mUseLowQuality.booleanValue();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == am) {
            mUseLowQuality = false;
            return mUseLowQuality.booleanValue();
        }
        // getMemoryClass reports the per-app heap limit in megabytes, so a device allowing 128 MB
        // returns false while one allowing 96 MB returns true.
        long mem = am.getMemoryClass();
        if (mem <= SVGA_LOW_QUALITY_MEMORY_THRESHOLD) {
            // 低端机
            mUseLowQuality = true;
            return mUseLowQuality.booleanValue();
        }
        mUseLowQuality = false;
        return mUseLowQuality.booleanValue();
    }

    //=========================================svga相关end=================================

}
