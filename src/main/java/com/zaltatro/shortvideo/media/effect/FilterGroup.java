/*
 * Base container for an ordered set of filters keyed by each filter's type. addFilter initialises
 * a filter that is not yet initialised with the group's texture size and API, then stores it under
 * getFilterType(). updateParam, getParam, checkIsAddFilter and deleteFilter look filters up by
 * that same id. Each of them rejects a null or empty map and negative ids, logging instead of
 * throwing. init, destory and processData are empty hooks; subclasses such as EditFilterGroup set
 * the size and API and run the chain.
 */
package com.zaltatro.shortvideo.media.effect;

import android.util.Log;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.LinkedHashMap;

public class FilterGroup {
    protected final String TAG = FilterGroup.class.getSimpleName();
    protected int mTextureWidth;
    protected int mTextureHeight;
    protected MediaEffectAPI mMediaEffectAPI = null;
    /**
     * Insertion-ordered, so a subclass iterating it runs filters in add order; adding the same
     * type again replaces the filter at its old position.
     */
    protected LinkedHashMap<Integer, BaseFilter> mFilterList = new LinkedHashMap<>();

    public FilterGroup() {
        MediaEffectLog.i(this.TAG, "FilterGroup()");
    }

    public void init(int textureWidth, int textureHeight) {
    }

    public void destory() {
    }

    public boolean updateParam(int filterId, BaseParam baseParam) {
        boolean ret = false;
        // A null or empty map, or a negative id, skips the lookup and returns false; the call is
        // logged either way.
        if (this.mFilterList != null && this.mFilterList.size() > 0 && filterId >= 0) {
            if (this.mFilterList.containsKey(filterId)) {
                BaseFilter baseFilter = this.mFilterList.get(filterId);
                if (baseFilter != null) {
                    baseFilter.updateParam(baseParam);
                    ret = true;
                } else {
                    Log.e(this.TAG, "updateParam error baseFilter is null");
                }
            } else {
                Log.e(this.TAG, "updateParam error filter not find filterType=" + filterId);
            }
        } else {
            Log.e(this.TAG, "updateParam error mFilterList=" + this.mFilterList + " mFilterList.size()=" + (this.mFilterList == null ? -1 : this.mFilterList.size()) + " filterType=" + filterId);
        }

        MediaEffectLog.i(this.TAG, "updateParam filterType=" + filterId + " baseParam=" + (baseParam == null ? "null" : baseParam.toString()));
        return ret;
    }

    /**
     * Same guards as updateParam; returns null when the filter is missing or when it keeps
     * BaseFilter's default getParam.
     */
    public BaseParam getParam(int filterId) {
        BaseParam baseParam = null;
        if (this.mFilterList != null && this.mFilterList.size() > 0 && filterId >= 0) {
            if (this.mFilterList.containsKey(filterId)) {
                BaseFilter baseFilter = this.mFilterList.get(filterId);
                if (baseFilter != null) {
                    baseParam = baseFilter.getParam();
                } else {
                    Log.e(this.TAG, "getParam error baseFilter is null");
                }
            } else {
                Log.e(this.TAG, "getParam error filter not find filterType=" + filterId);
            }
        } else {
            Log.e(this.TAG, "getParam error mFilterList=" + this.mFilterList + " mFilterList.size()=" + (this.mFilterList == null ? -1 : this.mFilterList.size()) + " filterType=" + filterId);
        }

        MediaEffectLog.i(this.TAG, "getParam filterType=" + filterId + " baseParam=" + (baseParam == null ? "null" : baseParam.toString()));
        return baseParam;
    }

    public boolean checkIsAddFilter(int filterId) {
        // False for a null or empty map and for negative ids, otherwise plain key membership.
        return this.mFilterList != null && this.mFilterList.size() > 0 && filterId >= 0 ? this.mFilterList.containsKey(filterId) : false;
    }

    public boolean addFilter(BaseFilter baseFilter) {
        OpenGlUtils.checkGlError(this.TAG + " addFilter begin");
        boolean ret = false;
        if (this.mFilterList != null) {
            // Before a subclass init sets them, the size here is 0 and the API null, so filters
            // that validate these stay uninitialised.
            if (false == baseFilter.getIsInit()) {
                baseFilter.init(this.mTextureWidth, this.mTextureHeight, this.mMediaEffectAPI);
            }

            // A filter whose type is still -1 is stored under key -1, which every lookup rejects
            // because they require ids of 0 or more.
            this.mFilterList.put(baseFilter.getFilterType(), baseFilter);
            ret = true;
            MediaEffectLog.i(this.TAG, "addFilter baseFilter=" + baseFilter.getFilterType());
        } else {
            Log.e(this.TAG, "addFilter error mFilterList is null");
        }

        OpenGlUtils.checkGlError(this.TAG + " addFilter end");
        return ret;
    }

    public boolean deleteFilter(int filterId) {
        OpenGlUtils.checkGlError(this.TAG + " deleteFilter begin");
        boolean ret = false;
        if (this.mFilterList != null && this.mFilterList.size() > 0 && filterId >= 0) {
            if (this.mFilterList.containsKey(filterId)) {
                BaseFilter baseFilter = this.mFilterList.get(filterId);
                // The filter is destroyed before it leaves the map, whether or not it was ever
                // initialised.
                baseFilter.destroy();
                this.mFilterList.remove(filterId);
                ret = true;
            } else {
                Log.e(this.TAG, "deleteFilter error filter not find filterType=" + filterId);
            }
        } else {
            Log.e(this.TAG, "deleteFilter error mFilterList=" + this.mFilterList + " mFilterList.size()=" + (this.mFilterList == null ? -1 : this.mFilterList.size()) + " filterType=" + filterId);
        }

        OpenGlUtils.checkGlError(this.TAG + " deleteFilter end");
        return ret;
    }

    /**
     * Returns -1 for a dropped map, distinct from 0 for an empty one.
     */
    public int getFilterListLen() {
        if (this.mFilterList != null) {
            return this.mFilterList.size();
        }
        Log.e(this.TAG, "getFilterListLen error mFilterList is null");
        return -1;
    }

    public boolean  processData(MediaData mediaData) {
        return false;
    }
}
