/*
 * Edit-time filter chain. init creates and owns one MediaEffectAPI, points it at the lookup,
 * watermark and temp directories, and initialises any filters already in the map. It also builds
 * an OES transform filter and a screen filter that live outside the map. processData runs the same
 * MediaData through the OES transform, then every mapped filter in insertion order, then the
 * screen filter. Filter id 100 is routed to the screen filter and all other ids to the map.
 * destory releases everything and drops the map, after which the map-based calls only log errors.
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

public class EditFilterGroup extends FilterGroup
{
    private final String TAG = EditFilterGroup.class.getSimpleName();
    private OESTextureTransformFilter mOesTextureTransformFilter;
    private ScreenFilter mScreenFilter;

    public EditFilterGroup()
    {
        MediaEffectLog.i(TAG, "EditFilterGroup()");
    }

    @Override
    public void init(int textureWidth, int textureHeight)
    {
        OpenGlUtils.checkGlError(TAG + " init begin");

        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;

        // One API per init, shared by every filter this group initialises and released last in
        // destory.
        mMediaEffectAPI = new MediaEffectAPI();
        mMediaEffectAPI.init();

        String lookupDir = FileUtils.buildDirPath(SvResManager.getInstance().getLookupDir());
        String watermarkDir = SvResManager.getInstance().getWatermarkDir();
        String rootPath = SvResManager.getInstance().getTempRootPath();

        // path types: 4 = lookup, 8 = watermark, 0 = root
        mMediaEffectAPI.setGlobalFilePath(4, lookupDir);
        mMediaEffectAPI.setGlobalFilePath(8, watermarkDir);
        mMediaEffectAPI.setGlobalFilePath(0, rootPath);

        MediaEffectLog.i(TAG, "init lookupDir=" + lookupDir +
                " watermark=" + watermarkDir +
                " rootPath=" + rootPath
        );

        // Filters added before init were offered a zero size and a null API; implementations that
        // check those, as NV21ToTextureFilter does, stay uninitialised until this loop.
        if (mFilterList != null)
        {
            Map.Entry<Integer, BaseFilter> filterList;
            BaseFilter baseFilter = null;
            Iterator<Map.Entry<Integer, BaseFilter>> iter = mFilterList.entrySet().iterator();
            while (iter.hasNext())
            {
                filterList = iter.next();
                baseFilter = filterList.getValue();
                if (baseFilter != null)
                {
                    if (false == baseFilter.getIsInit())
                    {
                        baseFilter.init(mTextureWidth, mTextureHeight, mMediaEffectAPI);
                    }
                }
            }
        }

        // These two filters are not stored in mFilterList, so map iteration and map lookups never
        // reach them.
        mOesTextureTransformFilter = new OESTextureTransformFilter();
        mOesTextureTransformFilter.init(textureWidth, textureHeight, mMediaEffectAPI);

        mScreenFilter = new ScreenFilter();
        mScreenFilter.init(textureWidth, textureHeight, mMediaEffectAPI);

        OpenGlUtils.checkGlError(TAG + " init end");

        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth +
                " textureHeight=" + textureHeight +
                " mMediaEffectAPI=" + mMediaEffectAPI
        );
    }

    @Override
    public void destory()
    {
        OpenGlUtils.checkGlError(TAG + " destroy begin");

        // Only initialised filters are destroyed; uninitialised ones are dropped with the map.
        if (mFilterList != null)
        {
            Map.Entry<Integer, BaseFilter> filterList;
            BaseFilter baseFilter = null;
            Iterator<Map.Entry<Integer, BaseFilter>> iter = mFilterList.entrySet().iterator();
            while (iter.hasNext())
            {
                filterList = iter.next();
                baseFilter = filterList.getValue();
                if ((baseFilter != null) && (true == baseFilter.getIsInit()))
                {
                    baseFilter.destroy();
                }
            }

            // The map is cleared and nulled, so later addFilter, map updateParam and processData
            // calls hit their null checks and log.
            mFilterList.clear();
            mFilterList = null;
        }

        if (mOesTextureTransformFilter != null)
        {
            mOesTextureTransformFilter.destroy();
            mOesTextureTransformFilter = null;
        }

        if (mScreenFilter != null)
        {
            mScreenFilter.destroy();
            mScreenFilter = null;
        }

        // The API goes last, after every filter that created native filters through it has
        // released them.
        if (mMediaEffectAPI != null)
        {
            mMediaEffectAPI.destroy();
            mMediaEffectAPI = null;
        }

        OpenGlUtils.checkGlError(TAG + " destroy end");

        MediaEffectLog.i(TAG, "destroy");
    }

    @Override
    public boolean updateParam(int filterId, BaseParam baseParam)
    {
        boolean ret = false;

        // 100 is the screen filter, held outside the filter list
        if ((100 == filterId) && (mScreenFilter != null))
        {
            mScreenFilter.updateParam(baseParam);
            ret = true;
        }
        else
        {
            // Any other id is looked up in the map by FilterGroup, which returns false when it is
            // absent.
            ret = super.updateParam(filterId, baseParam);
        }

        return ret;
    }

    @Override
    public boolean processData(MediaData mediaData)
    {
        OpenGlUtils.checkGlError(TAG + " processData begin");

        // Skips the whole chain, including the OES and screen filters, when the map was dropped or
        // no frame is given.
        if ((mFilterList == null) || (mediaData == null))
        {
            Log.e(TAG, "processData error mFilterList is null");
        }
        else
        {
            // The OES transform runs first on the frame, before any mapped filter.
            mOesTextureTransformFilter.processData(mediaData);

            Map.Entry<Integer, BaseFilter> filterList;
            BaseFilter baseFilter = null;
            Iterator<Map.Entry<Integer, BaseFilter>> iter = mFilterList.entrySet().iterator();
            // The LinkedHashMap keeps insertion order, so filters run in the order they were first
            // added; re-adding the same type keeps its original position.
            while (iter.hasNext())
            {
                filterList = iter.next();
                baseFilter = filterList.getValue();
                if (baseFilter != null)
                {
                    baseFilter.processData(mediaData);
                }
                else
                {
                    Log.e(TAG, "processData baseFilter is null");
                    // A null entry stops the mapped filters that follow it, but the screen filter
                    // below still runs.
                    break;
                }
            }

            mScreenFilter.processData(mediaData);
        }

        OpenGlUtils.checkGlError(TAG + " processData end");

        // Returns false on every path; EditFilterGroupManager ignores the result.
        return false;
    }
}
