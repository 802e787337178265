/*
 * Owns one TranscodingFilterGroup and one reusable MediaData, and is the outward entry for
 * transcoding frames. Calls are meant to go init, then setTranscodingParam, then any number of
 * render calls, then destroy. init sets up the group and adds the lookup, time-effect, lyric and
 * logo filters. setTranscodingParam maps a ProcessParam onto those filters through updateParam
 * keys. Each render fills the shared MediaData and hands it to one of the group's two process
 * paths. After destroy the group reference is null, so every later call returns without doing any
 * work.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.common.ProcessParam;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;

import java.nio.ByteBuffer;

public class TranscodingFilterGroupManager {

    private final String TAG = TranscodingFilterGroupManager.class.getSimpleName();
    /**
     * Set in the constructor and nulled only by destroy; every public method checks it for null
     * before use.
     */
    private TranscodingFilterGroup mTranscodingFilterGroup = null;
    /**
     * Becomes true only after an init that passed its checks; destroy does nothing while it is
     * false.
     */
    private boolean mIsInit = false;
    /**
     * One frame object is reused by every render call; each call overwrites its fields, and the
     * NV21 array allocated by the YUV render stays attached to it.
     */
    private MediaData mMediaData;
    /**
     * Stored by init and read only by the lyric parameters in setTranscodingParam.
     */
    private int mTextureWith;
    private int mTextureHeight;

    public TranscodingFilterGroupManager() {
        // 初始化对象
        mTranscodingFilterGroup = new TranscodingFilterGroup();
        mMediaData = new MediaData();
    }

    // 初始化方法
    public void init(int textureWidth, int textureHeight) {
        // Sizes that are zero or negative leave the manager uninitialised, so neither the group
        // nor the filters are set up, and a later destroy skips it.
        if (null != mTranscodingFilterGroup && 0 < textureWidth && 0 < textureHeight) {
            mTextureWith = textureWidth;
            mTextureHeight = textureHeight;
            mTranscodingFilterGroup.init(textureWidth, textureHeight);

            LookupFilter lookupFilter = new LookupFilter();
            mTranscodingFilterGroup.addFilter(lookupFilter);

            UnityTimeEffectFilter unityTimeEffectFilter = new UnityTimeEffectFilter();
            mTranscodingFilterGroup.addFilter(unityTimeEffectFilter);

            LyricFilter lyricFilter = new LyricFilter();
            mTranscodingFilterGroup.addFilter(lyricFilter);

            LogoFilter logoFilter = new LogoFilter();
            mTranscodingFilterGroup.addFilter(logoFilter);

            MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight);

            mIsInit = true;
        }
    }

    // 销毁方法
    public void destroy() {
        // Guarded by mIsInit, so calling destroy before a successful init, or calling it twice,
        // does nothing.
        if (null != mTranscodingFilterGroup && true == mIsInit) {
            mTranscodingFilterGroup.destory();
            // With the group nulled, later render and setTranscodingParam calls do nothing, and
            // init cannot start again either, since it also needs a non-null group.
            mTranscodingFilterGroup = null;
            mIsInit = false;

            MediaEffectLog.i(TAG, "destroy");
        }
    }

    /**
     * Each filter's settings go to updateParam under an integer key. Lookup settings are always
     * sent; time effects are sent only when effectList is non-empty; lyric and logo settings are
     * sent only when their flag equals 1.
     */
    public void setTranscodingParam(ProcessParam processParam) {
        if (null != mTranscodingFilterGroup && null != processParam) {
            // 设置时间特效参数
            if (null != processParam.effectList && 0 < processParam.effectList.size()) {
                // One param object collects all entries, and updateParam runs inside the loop, so
                // each pass resends the list built so far. With three effects, updateParam is
                // called three times, with one, two and then three entries.
                UnityTimeEffectParam unityTimeEffectParam = new UnityTimeEffectParam();
                for (int i = 0; i < processParam.effectList.size(); i++) {
                    UnityTimeEffectParam.UnityTimeEffectInternalParam unityTimeEffectInternalParam =
                            new UnityTimeEffectParam.UnityTimeEffectInternalParam();
                    unityTimeEffectInternalParam.startTime = processParam.effectList.get(i).getmStartTime();
                    unityTimeEffectInternalParam.endTime = processParam.effectList.get(i).getmEndTime();
                    unityTimeEffectInternalParam.filterType = processParam.effectList.get(i).getmEffectType();
                    unityTimeEffectParam.mUnityTimeEffectInternalParams.add(unityTimeEffectInternalParam);
                    mTranscodingFilterGroup.updateParam(102, unityTimeEffectParam);

                    MediaEffectLog.i(TAG, "setTranscodingParam startTime=" + unityTimeEffectInternalParam.startTime +
                            " endTime=" + unityTimeEffectInternalParam.endTime + " filterType=" +
                            unityTimeEffectInternalParam.filterType);
                }
            }

            //设置风格化结果参数
            LookupParam lookupParam = new LookupParam();
            // Only the first style path and strength are taken from the input; the second path,
            // its range and the slide value are cleared to null and zero.
            lookupParam.path = processParam.filterStyle;
            lookupParam.range = processParam.filterStrength;
            lookupParam.path1 = null;
            lookupParam.range1 = 0;
            lookupParam.slideValue = 0;
            mTranscodingFilterGroup.updateParam(18, lookupParam);

            MediaEffectLog.i(TAG, "setTranscodingParam lookupParam.path=" + lookupParam.path +
                    " lookupParam.range=" + lookupParam.range);

            // 设置歌词效果参数
            if (1 == processParam.hasLyric) {
                LyricParam lyricParam = new LyricParam();
                lyricParam.path = processParam.lyricPath;
                lyricParam.offsettime = processParam.offset;
                // Width and background size come from the texture size stored by init, so a call
                // before init sends zeros; the height is fixed at 100 and both offsets at 0.
                lyricParam.w = mTextureWith;
                lyricParam.h = 100;
                lyricParam.ox = 0;
                lyricParam.oy = 0;
                lyricParam.bgWidth = mTextureWith;
                lyricParam.bgHeight = mTextureHeight;
                mTranscodingFilterGroup.updateParam(8, lyricParam);

                MediaEffectLog.i(TAG, "setTranscodingParam lyricParam.path=" + lyricParam.path +
                        " lyricParam.offsettime=" + lyricParam.offsettime +
                        " lyricParam.w=" + lyricParam.w +
                        " lyricParam.h=" + lyricParam.h +
                        " lyricParam.ox=" + lyricParam.ox +
                        " lyricParam.oy=" + lyricParam.oy +
                        " lyricParam.bgWidth=" + lyricParam.bgWidth +
                        " lyricParam.bgHeight=" + lyricParam.bgHeight
                );
            }

            // 设置水印参数
            if (1 == processParam.hasWaterMark) {
                LogoParam logoParam = new LogoParam();
                logoParam.path = processParam.waterPath;
                logoParam.id = processParam.waterid;
                mTranscodingFilterGroup.updateParam(22, logoParam);

                MediaEffectLog.i(TAG, "setTranscodingParam logoParam.path=" + logoParam.path +
                        " logoParam.id=" + logoParam.id);
            }
        }
    }

    /**
     * Texture path: sets the texture id, timestamp and output array on the shared frame and runs
     * processTextureData; the fields set by the YUV render are left as they were.
     */
    public void render(int decoderTextureID, long pts, byte[] outputRgbaArray) {
        if (null != mTranscodingFilterGroup) {
            mMediaData.mTextureId = decoderTextureID;
            mMediaData.mTimestampMs = pts;
            mMediaData.mOutputRgbaArray = outputRgbaArray;
            mTranscodingFilterGroup.processTextureData(mMediaData);
        }
    }

    /**
     * YUV path: intputYuvBuffer must be array-backed, because the group reads it through array()
     * and arrayOffset().
     */
    public void render(ByteBuffer intputYuvBuffer, long pts, int width, int height,
                       int strideWidth, int strideHeight, byte[] outputRgbaArray) {
        if (null != mTranscodingFilterGroup) {
            mMediaData.mInputYuvBuffer = intputYuvBuffer;
            mMediaData.mTimestampMs = pts;
            mMediaData.mOutputRgbaArray = outputRgbaArray;
            mMediaData.mWidth = width;
            mMediaData.mHeight = height;
            mMediaData.mStrideWidth = strideWidth;
            mMediaData.mStrideHeight = strideHeight;

            // The NV21 array is allocated only on the first YUV render and reused after that,
            // sized width*height*3/2 from that first call; for 1280x720 this is 1280*720*3/2 =
            // 1382400 bytes.
            if (null == mMediaData.mOutputNV21Array) {
                mMediaData.mOutputNV21Array = new byte[width * height * 3 / 2];
            }
            mTranscodingFilterGroup.processYuvData(mMediaData);
        }
    }

}
