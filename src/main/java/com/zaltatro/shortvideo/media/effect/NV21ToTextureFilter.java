/*
 * Uploads an NV21 byte frame into a GL texture through a native filter of type 10. init checks the
 * size and API, creates the native filter and an output texture of that size, and marks the filter
 * ready. processData hands mediaData.mOutputNV21Array to the native renderer and, on success,
 * points mediaData.mTextureId at the output texture. destroy releases both, and calling it again
 * is harmless.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class NV21ToTextureFilter extends BaseFilter {
    private final String TAG = NV21ToTextureFilter.class.getSimpleName();
    private int mNV21ToTextureFilterID = 0;

    public NV21ToTextureFilter() {
        this.mFilterType = 10;
    }

    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        // An invalid size or null API leaves mIsInit false, so a group will try init again later.
        if(textureWidth > 0 && textureHeight > 0 && mediaEffectAPI != null) {
            this.mTextureWidth = textureWidth;
            this.mTextureHeight = textureHeight;
            this.mMediaEffectAPI = mediaEffectAPI;
            this.mFilterInitParam.nTextureWidth = this.mTextureWidth;
            this.mFilterInitParam.nTextureHeight = this.mTextureHeight;
            // destroy treats id 0 as having no native filter.
            this.mNV21ToTextureFilterID = this.mMediaEffectAPI.createFilter(this.mFilterType, this.mFilterInitParam);
            this.mTextureDataInput[0].textureID = -1;
            this.mTextureDataInput[0].data = null;
            this.mTextureDataInput[1].textureID = -1;
            this.mTextureDataInput[1].data = null;
            // One output texture at the init size is reused for every frame, so each frame
            // overwrites the previous result.
            this.mTextureDataOutput.textureID = OpenGlUtils.createTexture(3553, this.mTextureWidth, this.mTextureHeight);
            this.mTextureDataOutput.data = null;
            this.mIsInit = true;
            MediaEffectLog.i(this.TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight + " mNV21ToTextureFilterID=" + this.mNV21ToTextureFilterID);
        }

    }

    public void destroy() {
        // Each release is guarded and its handle reset, so a second destroy only clears mIsInit.
        if(this.mNV21ToTextureFilterID != 0) {
            this.mMediaEffectAPI.destroyFilter(this.mNV21ToTextureFilterID);
            this.mNV21ToTextureFilterID = 0;
        }

        if(this.mTextureDataOutput.textureID != -1) {
            OpenGlUtils.deleteTexture(this.mTextureDataOutput.textureID);
            this.mTextureDataOutput.textureID = -1;
        }

        this.mIsInit = false;
    }

    public void processData(MediaData mediaData) {
        // Needs init and an NV21 array; the array is read from the output field, so an earlier
        // stage must have filled it.
        if(this.mIsInit && mediaData != null && mediaData.mOutputNV21Array != null) {
            this.mTextureDataInput[0].data = mediaData.mOutputNV21Array;
            this.mRenderParam.pts = mediaData.mTimestampMs;
            // Only input slot 0 is passed; the presentation time comes from the frame timestamp.
            int ret = this.mMediaEffectAPI.renderFilter(this.mNV21ToTextureFilterID, this.mTextureDataInput, 1, this.mTextureDataOutput, this.mRenderParam);
            if(ret != 0) {
                MediaEffectLog.e(this.TAG, "renderFilter error mNV21ToTextureFilterID=" + this.mNV21ToTextureFilterID + " result=" + ret);
            } else {
                // On a non-zero result mTextureId keeps its previous value, so later filters still
                // see the old texture.
                mediaData.mTextureId = this.mTextureDataOutput.textureID;
            }
        } else {
            MediaEffectLog.e(this.TAG, "processData param is error mIsInit=" + this.mIsInit);
        }

    }
}
