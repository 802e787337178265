/*
 * Runs one video frame through a GPU pipeline for transcoding: an input stage, then every filter
 * held in the inherited filter map, then a read-back stage that writes into the frame's output
 * array. init must run first, because it creates the MediaEffectAPI that is shared by every stage
 * and every mapped filter. destory releases the stages and that API and nulls the filter map,
 * after which both process methods only log an error. processTextureData starts from a decoder
 * texture through the OES transform stage. processYuvData converts an I420 buffer to NV21 and
 * feeds it to the NV21 stage. Both paths share the same mapped filters and read-back stage.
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

public class TranscodingFilterGroup extends FilterGroup {

    private final String TAG = TranscodingFilterGroup.class.getSimpleName();
    /**
     * Input stage of processYuvData, fed the NV21 array that i420ToNV21 fills just before it.
     */
    private NV21ToTextureFilter mNv21ToTextureFilter;
    /**
     * Input stage of processTextureData, run before any mapped filter.
     */
    private OESTextureTransformFilter mOesTextureTransformFilter;
    /**
     * Last stage of both process paths, run after the mapped filters.
     */
    private ReadPixelsFilter mReadPixelsFilter;

    public TranscodingFilterGroup() {
        MediaEffectLog.i(TAG, "TranscodingFilterGroup()");
    }

    // 初始化方法
    @Override
    public void init(int textureWidth, int textureHeight) {
        // Checking before any work lets GL errors left by earlier calls show up under this tag
        // instead of being blamed on init.
        OpenGlUtils.checkGlError(TAG + " init begin");
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;

        // A new API object is created on every init, and every stage below receives this same
        // instance, so it must exist before any stage is initialised.
        mMediaEffectAPI = new MediaEffectAPI();
        mMediaEffectAPI.init();

        // 设置资源路径
        String lookupDir = FileUtils.buildDirPath(SvResManager.getInstance().getLookupDir());
        String watermark = SvResManager.getInstance().getWatermarkDir();
        String rootPath = SvResManager.getInstance().getTempRootPath();
        // The integer keys are passed through unchanged; only the lookup directory is first run
        // through buildDirPath.
        mMediaEffectAPI.setGlobalFilePath(4, lookupDir);
        mMediaEffectAPI.setGlobalFilePath(8, watermark);
        mMediaEffectAPI.setGlobalFilePath(0, rootPath);

        MediaEffectLog.i(TAG, "init lookupDir=" + lookupDir + " watermark=" + watermark +
                " rootPath=" + rootPath);

        if (mFilterList != null) {
            Iterator iterator = mFilterList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, BaseFilter> entry = (Map.Entry<Integer, BaseFilter>) iterator.next();
                BaseFilter baseFilter = entry.getValue();
                // Filters that report themselves already initialised are skipped, so none is
                // initialised twice.
                if (baseFilter != null && false == baseFilter.getIsInit()) {

                    baseFilter.init(mTextureWidth, mTextureHeight, mMediaEffectAPI);
                }
            }
        }

        // The three fixed stages are created anew on each init, with the same size and API as the
        // mapped filters.
        mOesTextureTransformFilter = new OESTextureTransformFilter();
        mOesTextureTransformFilter.init(textureWidth, textureHeight, mMediaEffectAPI);

        mReadPixelsFilter = new ReadPixelsFilter();
        mReadPixelsFilter.init(textureWidth, textureHeight, mMediaEffectAPI);

        mNv21ToTextureFilter = new NV21ToTextureFilter();
        mNv21ToTextureFilter.init(textureWidth, textureHeight, mMediaEffectAPI);

        OpenGlUtils.checkGlError(TAG + " init end");

        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight +
                " mMediaEffectAPI=" + mMediaEffectAPI);

    }

    // 销毁方法
    @Override
    public void destory() {
        OpenGlUtils.checkGlError(TAG + " destroy begin");

        // Only filters whose getIsInit reports true are destroyed; the map is then emptied and
        // dropped, and the process methods test exactly this null to refuse work.
        if (mFilterList != null) {
            Iterator iterator = mFilterList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, BaseFilter> entry = (Map.Entry<Integer, BaseFilter>) iterator.next();
                BaseFilter baseFilter = entry.getValue();
                if (baseFilter != null && true == baseFilter.getIsInit()) {
                    baseFilter.destroy();
                }
            }
            mFilterList.clear();
            mFilterList = null;
        }

        // Each stage is nulled after it is destroyed, so a second destory skips it.
        if (mOesTextureTransformFilter != null) {
            mOesTextureTransformFilter.destroy();
            mOesTextureTransformFilter = null;
        }

        if (mReadPixelsFilter != null) {
            mReadPixelsFilter.destroy();
            mReadPixelsFilter = null;
        }

        if (mNv21ToTextureFilter != null) {
            mNv21ToTextureFilter.destroy();
            mNv21ToTextureFilter = null;
        }

        // The shared API is released last, after every stage that was given it has been destroyed.
        if (mMediaEffectAPI != null) {
            mMediaEffectAPI.destroy();
            mMediaEffectAPI = null;
        }

        OpenGlUtils.checkGlError(TAG + " destroy end");

        MediaEffectLog.i(TAG, "destroy");
    }

    /**
     * Order is OES transform, then each mapped filter in the map's iteration order, then
     * read-back; returns false on every path.
     */
    public boolean processTextureData(MediaData mediaData) {
        OpenGlUtils.checkGlError(TAG + " processData begin");
        // 执行滤镜数据处理，调用前请确保 destory 方法没有执行过
        if (null != mFilterList && null != mediaData) {
            mOesTextureTransformFilter.processData(mediaData);
            Iterator iterator = mFilterList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, BaseFilter> entry = (Map.Entry<Integer, BaseFilter>) iterator.next();
                BaseFilter baseFilter = entry.getValue();

                // A null map entry stops the chain, but the read-back stage below still runs on
                // whatever was drawn so far.
                if (null != baseFilter) {
                    baseFilter.processData(mediaData);
                } else {
                    Log.e(TAG, "processTextureData baseFilter is null");
                    break;
                }
            }
            mReadPixelsFilter.processData(mediaData);
        } else {
            Log.e(TAG, "processTextureData error mFilterList is null");
        }

        OpenGlUtils.checkGlError(TAG + " processTextureData end");
        return false;
    }

    /**
     * Same chain as processTextureData, except the input is mInputYuvBuffer: its I420 bytes, read
     * from the backing array at the buffer's array offset, are converted into mOutputNV21Array
     * using the frame and stride sizes. The buffer must be array-backed, since ByteBuffer.array()
     * throws otherwise, and the NV21 array must already be allocated.
     */
    public boolean processYuvData(MediaData mediaData) {
        OpenGlUtils.checkGlError(TAG + " processYuvData begin");
        if (null != mFilterList && null != mediaData) {
            mMediaEffectAPI.i420ToNV21(mediaData.mInputYuvBuffer.array(), mediaData.mInputYuvBuffer.arrayOffset(),
                    mediaData.mWidth, mediaData.mHeight,
                    mediaData.mStrideWidth, mediaData.mStrideHeight,
                    mediaData.mOutputNV21Array);

            mNv21ToTextureFilter.processData(mediaData);

            Iterator iterator = mFilterList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, BaseFilter> entry = (Map.Entry<Integer, BaseFilter>) iterator.next();
                BaseFilter baseFilter = entry.getValue();

                if (null != baseFilter) {
                    baseFilter.processData(mediaData);
                } else {
                    Log.e(TAG, "processYuvData baseFilter is null");
                    break;
                }
            }
            mReadPixelsFilter.processData(mediaData);
        } else {
            Log.e(TAG, "processYuvData error mFilterList is null");
        }
        OpenGlUtils.checkGlError(TAG + " processYuvData end");
        return false;
    }

}
