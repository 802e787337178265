/*
 * Wraps a single RecordFilterGroup behind simple calls for the caller. init initializes the group
 * and then registers six effect filters in a fixed order. Each setter builds a new param object
 * and passes it to the group's updateParam under a fixed numeric id. processData forwards frames
 * only between init and destroy. destroy tears down the group and drops the reference; since only
 * the constructor creates a group, every method does nothing after destroy, including init.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;

/**
 * 功能：视频录制的滤镜组管理类(实现外部调用)
 **/
public class RecordFilterGroupManager {
    private final String TAG = RecordFilterGroupManager.class.getSimpleName();

    private RecordFilterGroup mRecordFilterGroup = null;
    private boolean mIsInit = false;

    //构造函数
    public RecordFilterGroupManager() {
        mRecordFilterGroup = new RecordFilterGroup();
    }

    /**
     * 初始化
     */
    public void init(int width, int height) {
        if (mRecordFilterGroup != null) {
            // The group's init loop only sees filters already in its list. The six filters below
            // are added after that loop has run.
            mRecordFilterGroup.init(width, height);

            //创建磨皮滤镜
            BeautyFaceFilter beautyFaceFilter = new BeautyFaceFilter();
            mRecordFilterGroup.addFilter(beautyFaceFilter);

            //创建lookup滤镜
            LookupFilter lookupFilter = new LookupFilter();
            mRecordFilterGroup.addFilter(lookupFilter);

            //创建2D贴纸滤镜
            Sticker2DFilter sticker2DFilter = new Sticker2DFilter();
            mRecordFilterGroup.addFilter(sticker2DFilter);

            //创建3D贴纸滤镜
            Sticker3DFilter sticker3DFilter = new Sticker3DFilter();
            mRecordFilterGroup.addFilter(sticker3DFilter);

            //创建大眼滤镜
            BigEyeFilter bigEyeFilter = new BigEyeFilter();
            mRecordFilterGroup.addFilter(bigEyeFilter);

            //创建瘦脸滤镜
            ThinFaceFilter thinFaceFilter = new ThinFaceFilter();
            mRecordFilterGroup.addFilter(thinFaceFilter);

            // Only set when a group exists, so processData and destroy stay inactive if the group
            // is missing.
            mIsInit = true;

            MediaEffectLog.i(TAG, "init textureWidth=" + width + " textureHeight=" + height);
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        // destroy does nothing unless init has run, so a group that was never initialized is kept.
        if (mRecordFilterGroup != null && true == mIsInit) {
            mRecordFilterGroup.destory();
            mRecordFilterGroup = null;

            mIsInit = false;

            MediaEffectLog.i(TAG, "destroy");
        }
    }

    /**
     * 设置磨皮参数
     */
    public void setBeautyFaceParam(float blurValue, float whiteValue, String lookupImagePath) {
        // The setters check only that the group exists and not mIsInit, so params can be sent
        // before init.
        if (mRecordFilterGroup != null) {
            BeautyFaceParam beautyFaceParam = new BeautyFaceParam();
            beautyFaceParam.blur = blurValue;
            beautyFaceParam.white = whiteValue;
            beautyFaceParam.lookupImagePath = lookupImagePath;
            // A new param object is built on every call, so no caller state is shared with the
            // filter through it.
            mRecordFilterGroup.updateParam(14, beautyFaceParam);

            MediaEffectLog.i(TAG, "setBeautyFaceParam blur=" + blurValue
                    + " white=" + whiteValue + " lookupImagePath=" + lookupImagePath);
        }
    }

    /**
     * 设置大眼参数
     */
    public void setBigEyeParam(float rangeValue) {
        if (mRecordFilterGroup != null) {
            BigEyeParam bigEyeParam = new BigEyeParam();
            bigEyeParam.range = rangeValue;
            // Like the other setters, this passes the value through with no range check.
            mRecordFilterGroup.updateParam(19, bigEyeParam);

            MediaEffectLog.i(TAG, "setBigEyeParam range=" + rangeValue);
        }
    }

    /**
     * 设置瘦脸参数
     */
    public void setThinFaceParam(float rangeVale) {
        if (mRecordFilterGroup != null) {
            ThinFaceParam thinFaceParam = new ThinFaceParam();
            thinFaceParam.range = rangeVale;
            mRecordFilterGroup.updateParam(20, thinFaceParam);

            MediaEffectLog.i(TAG, "setThinFaceParam range=" + rangeVale);
        }
    }

    /**
     * 滤镜切换
     */
    public void filterSwitch(String path, float range, String path1, float range1, float slideValue) {
        if (mRecordFilterGroup != null) {
            LookupParam lookupParam = new LookupParam();
            lookupParam.path = path;
            lookupParam.range = range;
            lookupParam.path1 = path1;
            lookupParam.range1 = range1;
            lookupParam.slideValue = slideValue;
            // Both lookup tables, their two strengths and slideValue travel together in one param,
            // so a single call replaces the whole lookup setting.
            mRecordFilterGroup.updateParam(18, lookupParam);

            MediaEffectLog.i(TAG, "filterSwitch firstPath=" + path + " firstStrength=" + range + " secondPath=" + path1
                    + " secondStrength=" + range1 + " slideValue=" + slideValue);
        }
    }

    /**
     * 设置2D贴纸滤镜
     */
    public void setSticker2DFilter(String jsonPath, String jsonParentPath) {
        if (mRecordFilterGroup != null) {
            Sticker2DParam sticker2DParam = new Sticker2DParam();
            sticker2DParam.jsonPath = jsonPath;
            sticker2DParam.jsonParentPath = jsonParentPath;
            mRecordFilterGroup.updateParam(21, sticker2DParam);

            MediaEffectLog.i(TAG, "setSticker2DFilter jsonPath=" + jsonPath + " jsonParentPath=" + jsonParentPath);
        }
    }

    /**
     * 设置3D贴纸滤镜
     */
    public void setSticker3DFilter(String jsonPath, String jsonParentPath) {
        if (mRecordFilterGroup != null) {
            Sticker3DParam sticker3DParam = new Sticker3DParam();
            sticker3DParam.jsonPath = jsonPath;
            sticker3DParam.jsonParentPath = jsonParentPath;
            mRecordFilterGroup.updateParam(23, sticker3DParam);

            MediaEffectLog.i(TAG, "setSticker3DFilter jsonPath=" + jsonPath + " jsonParentPath=" + jsonParentPath);
        }
    }

    /**
     * 处理音视频数据
     *
     * @param mediaData
     */
    public void processData(MediaData mediaData) {
        // Frames are dropped silently before init and after destroy.
        if (mRecordFilterGroup != null && true == mIsInit) {
            mRecordFilterGroup.processData(mediaData);
        }
    }
}
