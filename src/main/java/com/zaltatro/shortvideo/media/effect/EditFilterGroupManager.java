/*
 * Owns one EditFilterGroup and exposes editing controls as parameter updates sent by filter id. It
 * uses 17 with CutToParam, 18 with LookupParam, 100 with ScreenParam and 102 with
 * UnityTimeEffectParam. init builds the group, adds the cut-to and lookup filters and sets the
 * surface size. Every setter and processData is ignored until init has set mIsInit, and destroy
 * clears that flag again.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.common.VideoSourceInfo;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;

import java.util.List;

public class EditFilterGroupManager
{
    private final String TAG = EditFilterGroupManager.class.getSimpleName();
    private EditFilterGroup mEditFilterGroup = null;
    private boolean mIsInit = false;

    public EditFilterGroupManager()
    {
        mEditFilterGroup = new EditFilterGroup();
    }

    public void init(int textureWidth, int textureHeight, int surfaceWidth, int surfaceHeight)
    {
        if (mEditFilterGroup != null)
        {
            // The group is initialised before addFilter, so the added filters receive the real
            // texture size and the group's MediaEffectAPI.
            mEditFilterGroup.init(textureWidth, textureHeight);

            CutToFilter cutToFilter = new CutToFilter();
            mEditFilterGroup.addFilter(cutToFilter);

            LookupFilter lookupFilter = new LookupFilter();
            mEditFilterGroup.addFilter(lookupFilter);

            ScreenParam screenParam = new ScreenParam();
            screenParam.mSurfaceWidth = surfaceWidth;
            screenParam.mSurfaceHeight = surfaceHeight;

            // Id 100 reaches the screen filter that the group holds outside its map.
            mEditFilterGroup.updateParam(100, screenParam);

            mIsInit = true;

            MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth +
                    " textureHeight=" + textureHeight +
                    " surfaceWidth=" + surfaceWidth +
                    " surfaceHeight=" + surfaceHeight
            );
        }
    }

    public void destroy()
    {
        // Tears down only once; repeated calls do nothing until init runs again.
        if ((mEditFilterGroup != null) && (true == mIsInit))
        {
            mEditFilterGroup.destory();

            mIsInit = false;

            MediaEffectLog.i(TAG, "destroy");
        }
    }

    /**
     * Builds a transition timeline from the clip list. A running time steps back by each clip's
     * transition length, records a window from that time lasting the transition length when the
     * type is not -1, then advances by the clip's duration. Example: clips (5s, 0s, -1) then (4s,
     * 1s, 2) give time 0 then 5; the second clip steps back to 4, gets window 4 to 5 of type 2,
     * and time becomes 8. The parameter is sent even when it holds no windows.
     */
    public void setCutToParam(List<VideoSourceInfo> videoSourceInfoList)
    {
        if ((true == mIsInit) && (mEditFilterGroup != null) && (videoSourceInfoList != null))
        {
            int infoListSize = videoSourceInfoList.size();
            VideoSourceInfo videoSourceInfo;
            float duration = 0;
            float transitionLen = 0;
            int transitionType = -1;
            float currtenDuration = 0;

            CutToParam cutToParam = new CutToParam();
            CutToParam.CutToInternalParam cutToInternalParam;
            for (int i=0; i<infoListSize; i++)
            {
                videoSourceInfo = videoSourceInfoList.get(i);
                if (videoSourceInfo != null)
                {
                    duration = videoSourceInfo.mDurationS;
                    transitionLen = videoSourceInfo.mTransitionDurationS;
                    transitionType = videoSourceInfo.mTransitionType;
                    // Null entries, non-positive durations and negative transition lengths are
                    // skipped and do not advance the time.
                    if ((duration > 0) && (transitionLen >= 0))
                    {
                        // Stepping back makes the window overlap the end of the previous clip; on
                        // the first clip a 1s transition gives a window from -1 to 0.
                        currtenDuration = currtenDuration -transitionLen;
                        if (-1 != transitionType)
                        {
                            cutToInternalParam = new CutToParam.CutToInternalParam();
                            cutToInternalParam.startTime = currtenDuration;
                            cutToInternalParam.endTime = cutToInternalParam.startTime + transitionLen;
                            cutToInternalParam.filterType = transitionType;
                            cutToParam.mCutToInternalParams.add(cutToInternalParam);

                            MediaEffectLog.i(TAG, "setCutToParam startTime=" + cutToInternalParam.startTime +
                                " endTime=" + cutToInternalParam.endTime +
                                " filterType=" + cutToInternalParam.filterType
                            );
                        }

                        currtenDuration = currtenDuration + duration;
                    }
                }
            }

            mEditFilterGroup.updateParam(17, cutToParam);
        }
    }

    public void setSurfaceSize(int surfaceWidth, int surfaceHeight)
    {
        // Non-positive sizes are ignored; otherwise the screen filter's surface size is replaced
        // through id 100.
        if ((true == mIsInit) && (mEditFilterGroup != null) && (surfaceWidth > 0) && (surfaceHeight > 0))
        {
            ScreenParam screenParam = new ScreenParam();
            screenParam.mSurfaceWidth = surfaceWidth;
            screenParam.mSurfaceHeight = surfaceHeight;

            mEditFilterGroup.updateParam(100, screenParam);

            MediaEffectLog.i(TAG, "setSurfaceSize width=" + surfaceWidth +
                    " height=" + surfaceHeight
            );
        }
    }

    public void setTimeEffectType(int timeEffectType)
    {
        // Accepts -1 through 5 and drops other values silently. -1 never adds the time-effect
        // filter, but it is still sent when the filter (id 102) is already present.
        if ((true == mIsInit) && (mEditFilterGroup != null) && (-1<=timeEffectType) && (timeEffectType<=5))
        {
            if (-1 != timeEffectType)
            {
                // The filter is added lazily on the first type other than -1 and then kept for
                // later calls.
                if (false == mEditFilterGroup.checkIsAddFilter(102))
                {    //添加特效
                    UnityTimeEffectFilter unityTimeEffectFilter = new UnityTimeEffectFilter();
                    mEditFilterGroup.addFilter(unityTimeEffectFilter);
                }
            }

            if (true == mEditFilterGroup.checkIsAddFilter(102))
            {
                UnityTimeEffectParam unityTimeEffectParam = new UnityTimeEffectParam();
                UnityTimeEffectParam.UnityTimeEffectInternalParam unityTimeEffectInternalParam = new UnityTimeEffectParam.UnityTimeEffectInternalParam();
                // The single entry carries -1 for both times; no time window is computed here.
                unityTimeEffectInternalParam.startTime = -1;
                unityTimeEffectInternalParam.endTime = -1;
                unityTimeEffectInternalParam.filterType = timeEffectType;
                unityTimeEffectParam.mUnityTimeEffectInternalParams.add(unityTimeEffectInternalParam);

                mEditFilterGroup.updateParam(102, unityTimeEffectParam);

                MediaEffectLog.i(TAG, "setTimeEffectType startTime=" + unityTimeEffectInternalParam.startTime +
                        " endTime=" + unityTimeEffectInternalParam.endTime +
                        " filterType=" + unityTimeEffectInternalParam.filterType
                );
            }
        }
    }

    public void setBeautyFaceParam(float smoothLevel, float whiteLevel)
    {

    }

    /**
     * Sends both lookup paths and strengths plus slideValue to id 18 in one update, with no range
     * checks here.
     */
    public void filterSwitch(String path, float range, String path1, float range1, float slideValue)
    {
        if ((true == mIsInit) && (mEditFilterGroup != null))
        {
            LookupParam lookupParam = new LookupParam();
            lookupParam.path = path;
            lookupParam.range = range;
            lookupParam.path1 = path1;
            lookupParam.range1 = range1;
            lookupParam.slideValue = slideValue;

            mEditFilterGroup.updateParam(18, lookupParam);

            MediaEffectLog.i(TAG, "filterSwitch firstPath=" + path +
                    " firstStrength=" + range +
                    " secondPath=" + path1 +
                    " secondStrength=" + range1 +
                    " slideValue=" + slideValue
            );
        }
    }

    public void processData(MediaData mediaData)
    {
        // Frames passed before init or after destroy are dropped without a log.
        if ((mEditFilterGroup != null) && (true == mIsInit))
        {
            mEditFilterGroup.processData(mediaData);
        }
    }
}
