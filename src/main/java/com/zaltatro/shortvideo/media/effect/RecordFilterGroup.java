/*
 * Runs the recording effect chain around one shared MediaEffectAPI handle. init creates that
 * handle once, registers the global resource paths on it, initializes any listed filters not yet
 * initialized, and rebuilds an internal OES conversion filter and an internal copy filter.
 * processData feeds one MediaData through OES conversion, then through every listed filter in the
 * map's iteration order, and finally through the copy filter, each step updating the same object.
 * destory releases the listed filters first, then the internal filters, and the handle last,
 * because every filter was given that handle.
 */
package com.zaltatro.shortvideo.media.effect;

import android.util.Log;

import com.zaltatro.shortvideo.media.api.effect.utils.FileUtils;
import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.dyres.SvResManager;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * 功能：视频录制的滤镜组类
 **/
public class RecordFilterGroup extends FilterGroup {
    private final String TAG = RecordFilterGroup.class.getSimpleName();

    /**
     * Created only in init. processData calls it without a null check, so init must run before
     * processData.
     */
    private OESTextureTransformFilter mOesTextureTransformFilter;
    private CopyFilter mCopyFilter;

    //构造方法
    public RecordFilterGroup() {
        MediaEffectLog.i(TAG, "EditFilterGroup()");
    }

    /**
     * 初始化
     */
    @Override
    public void init(int width, int height) {
        OpenGlUtils.checkGlError(TAG + " init begin");

        mTextureWidth = width;
        mTextureHeight = height;

        // A MediaEffectAPI handle is created on the first init and kept until destory(). Every filter
        // receives this handle, and destory() releases it only after the filters.
        if (mMediaEffectAPI == null) {
            mMediaEffectAPI = new MediaEffectAPI();
            mMediaEffectAPI.init();
        }

        //初始化文件路径
        String lookup = FileUtils.buildDirPath(SvResManager.getInstance().getLookupDir());
        String watermark = SvResManager.getInstance().getWatermarkDir();
        String resRootDir = SvResManager.getInstance().getTempRootPath();
        // The lookup directory goes through buildDirPath first; the watermark and root paths are
        // passed as returned. The numeric keys are passed exactly as written.
        mMediaEffectAPI.setGlobalFilePath(4, lookup);
        mMediaEffectAPI.setGlobalFilePath(8, watermark);
        mMediaEffectAPI.setGlobalFilePath(0, resRootDir);

        MediaEffectLog.i(TAG, "init lookupDir=" + lookup + " watermark=" + watermark + " rootPath=" + resRootDir);

        //初始化滤镜组列表
        if (mFilterList != null) {
            Iterator iter = mFilterList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, BaseFilter> entry = (Map.Entry<Integer, BaseFilter>) iter.next();
                BaseFilter baseFilter = entry.getValue();
                // Filters that are already initialized are skipped, so a second init leaves them
                // at the size they were first initialized with.
                if (baseFilter != null && !baseFilter.getIsInit()) {
                    baseFilter.init(mTextureWidth, mTextureHeight, mMediaEffectAPI);
                }
            }
        }

        //初始化内部的OES纹理转换滤镜
        if (mOesTextureTransformFilter != null) {
            // The old instance is destroyed before it is replaced, which frees its program and
            // framebuffers. After a re-init the internal filters match the new width and height.
            mOesTextureTransformFilter.destroy();
        }
        mOesTextureTransformFilter = new OESTextureTransformFilter();
        mOesTextureTransformFilter.init(width, height, mMediaEffectAPI);

        //初始化拷贝滤镜
        if (mCopyFilter != null) {
            mCopyFilter.destroy();
        }
        mCopyFilter = new CopyFilter();
        mCopyFilter.init(width, height, mMediaEffectAPI);

        OpenGlUtils.checkGlError(TAG + " init end");

        MediaEffectLog.i(TAG, "init textureWidth=" + width + " textureHeight=" + height + " mMediaEffectAPI=" + mMediaEffectAPI);
    }

    /**
     * 销毁
     */
    @Override
    public void destory() {
        OpenGlUtils.checkGlError(TAG + " destroy begin");

        //销毁滤镜组列表
        if (mFilterList != null) {
            Iterator iter = mFilterList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, BaseFilter> entry = (Map.Entry<Integer, BaseFilter>) iter.next();
                BaseFilter baseFilter = entry.getValue();
                // Only initialized filters are destroyed, which avoids deleting GL objects that
                // were never created.
                if (baseFilter != null && true == baseFilter.getIsInit()) {
                    baseFilter.destroy();
                }
            }
            mFilterList.clear();
            // With the list set to null, processData returns false from now on.
            mFilterList = null;
        }

        //销毁OES纹理转换滤镜
        if (mOesTextureTransformFilter != null) {
            mOesTextureTransformFilter.destroy();
            mOesTextureTransformFilter = null;
        }

        //销毁拷贝滤镜
        if (mCopyFilter != null) {
            mCopyFilter.destroy();
            mCopyFilter = null;
        }

        //销毁媒体特效句柄
        if (mMediaEffectAPI != null) {
            // The handle is destroyed after all filters that received it during init.
            mMediaEffectAPI.destroy();
            mMediaEffectAPI = null;
        }

        OpenGlUtils.checkGlError(TAG + " destroy end");

        MediaEffectLog.i(TAG, "destroy");
    }

    /**
     * 处理音视频数据
     *
     * @param mediaData
     * @return 返回是否已经处理完成
     */
    @Override
    public boolean processData(MediaData mediaData) {
        OpenGlUtils.checkGlError(TAG + " processData begin");

        //检测参数有效性
        if (mFilterList == null || mediaData == null) {
            // The same message is logged whether the list or the mediaData is null.
            Log.e(TAG, "processData error mFilterList is null");
            OpenGlUtils.checkGlError(TAG + " processData end");
            return false;
        }

        //先进行OES_TEXTURE_EXTRAL到Texture_2D的转换
        mOesTextureTransformFilter.processData(mediaData);

        // Filters run in the order the map's entry set iterates, and each one sees the output left
        // in mediaData by the one before.
        Iterator iter = mFilterList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, BaseFilter> entry = (Map.Entry<Integer, BaseFilter>) iter.next();
            BaseFilter baseFilter = entry.getValue();
            if (baseFilter == null) {
                Log.e(TAG, "processData baseFilter is null");
                // A null entry ends the loop, so any remaining filters are skipped, but the copy
                // filter below still runs.
                break;
            }

            baseFilter.processData(mediaData);
        }

        //最后进行纹理拷贝
        mCopyFilter.processData(mediaData);

        OpenGlUtils.checkGlError(TAG + " processData end");
        // true means the whole chain ran, including the copy step.
        return true;
    }
}
