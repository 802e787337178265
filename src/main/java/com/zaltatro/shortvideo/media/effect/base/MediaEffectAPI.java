/*
 * A thin Java front for the native mediaeffect library, where one instance owns one native handle.
 * Each public call checks the handle and its arguments before passing through, and returns an
 * error code or a 0 id instead of calling native code when a check fails. init must succeed before
 * setGlobalFilePath, createFilter, setFilterParam or renderFilter reach the library, and destroy
 * releases the handle. i420ToNV21 is plain Java and needs neither the library nor the handle.
 */
package com.zaltatro.shortvideo.media.effect.base;

import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;

/**
 * native特效库（mediaeffect）的句柄：创建、设置、渲染滤镜。必须在GL线程上使用。
 * native库不可用时各方法返回 API_RESULT_INTERNAL_ERROR 或无效句柄
 */
public class MediaEffectAPI {

    private static final String TAG = "MediaEffectAPI";

    private static boolean sLibLoaded;

    static {
        // Runs once when the class loads; catching Throwable turns a missing or broken library
        // into sLibLoaded false rather than a class-loading failure.
        try {
            System.loadLibrary("mediaeffect");
            sLibLoaded = true;
        } catch (Throwable e) {
            MediaEffectLog.e(TAG, "loadLibrary mediaeffect failed: " + e.getMessage());
            sLibLoaded = false;
        }
    }

    private long mHandle = FilterCommon.INVALID_API_HANDLE;

    public static boolean isLibLoaded() {
        return sLibLoaded;
    }

    public int init() {
        if (!sLibLoaded) {
            return FilterCommon.API_RESULT_INTERNAL_ERROR;
        }
        // A repeated init keeps the existing handle instead of creating another.
        if (mHandle == FilterCommon.INVALID_API_HANDLE) {
            mHandle = nativeInit();
        }
        return mHandle == FilterCommon.INVALID_API_HANDLE ? FilterCommon.API_RESULT_INTERNAL_ERROR
                : FilterCommon.API_RESULT_SUCCESS;
    }

    public void destroy() {
        if (mHandle != FilterCommon.INVALID_API_HANDLE) {
            nativeDestroy(mHandle);
            // Setting the handle back to the invalid value makes a repeated destroy a no-op and
            // makes later calls fail isValid.
            mHandle = FilterCommon.INVALID_API_HANDLE;
        }
    }

    public boolean isValid() {
        return mHandle != FilterCommon.INVALID_API_HANDLE;
    }

    /**
     * @param type 0 临时文件根目录，4 lookup图目录，8 水印目录
     */
    public int setGlobalFilePath(int type, String path) {
        if (!isValid()) {
            // Without a handle this returns API_RESULT_NULL_POINTER, unlike the other checks,
            // which return API_RESULT_PARAM_ERROR.
            return FilterCommon.API_RESULT_NULL_POINTER;
        }
        return nativeSetGlobalFilePath(mHandle, type, path);
    }

    /**
     * @return 滤镜id；0表示创建失败
     */
    public int createFilter(int filterType, FilterInitParam initParam) {
        if (!isValid() || initParam == null) {
            return 0;
        }
        return nativeCreateFilter(mHandle, filterType, initParam);
    }

    public int destroyFilter(int filterId) {
        if (!isValid() || filterId == 0) {
            return FilterCommon.API_RESULT_PARAM_ERROR;
        }
        return nativeDestroyFilter(mHandle, filterId);
    }

    public int setFilterParam(int filterId, FilterParam param) {
        if (!isValid() || filterId == 0 || param == null) {
            return FilterCommon.API_RESULT_PARAM_ERROR;
        }
        return nativeSetFilterParam(mHandle, filterId, param);
    }

    /**
     * @return API_RESULT_SUCCESS 时 output 为渲染结果
     */
    public int renderFilter(int filterId, TextureData[] inputs, int inputCount, TextureData output, RenderParam renderParam) {
        if (!isValid() || filterId == 0 || inputs == null || output == null) {
            return FilterCommon.API_RESULT_PARAM_ERROR;
        }
        return nativeRenderFilter(mHandle, filterId, inputs, inputCount, output, renderParam);
    }

    /**
     * I420（可带行跨度）转NV21，结果写入 nv21
     */
    public int i420ToNV21(byte[] i420, int offset, int width, int height, int strideWidth, int strideHeight, byte[] nv21) {
        if (i420 == null || nv21 == null || width <= 0 || height <= 0) {
            return FilterCommon.API_RESULT_PARAM_ERROR;
        }
        // A stride of zero or less means the rows and plane heights carry no padding.
        int sw = strideWidth > 0 ? strideWidth : width;
        int sh = strideHeight > 0 ? strideHeight : height;
        // The size check uses integer maths: for 4x2 the NV21 output needs 4*2*3/2 = 12 bytes, and
        // the I420 input after offset needs sw*sh*3/2 bytes.
        if (nv21.length < width * height * 3 / 2 || i420.length - offset < sw * sh * 3 / 2) {
            return FilterCommon.API_RESULT_PARAM_ERROR;
        }
        for (int row = 0; row < height; row++) {
            // Copies only width bytes of each luma row, which drops any stride padding.
            System.arraycopy(i420, offset + row * sw, nv21, row * width, width);
        }
        int uOffset = offset + sw * sh;
        // Each chroma plane is taken as (sw/2)*(sh/2) bytes; with sw = 8 and sh = 4, U starts 32
        // bytes past offset and V starts 8 bytes after U.
        int vOffset = uOffset + (sw / 2) * (sh / 2);
        int out = width * height;
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int index = row * (sw / 2) + col;
                // NV21 interleaves chroma as V then U for each 2x2 block, read at the same index
                // in both planes.
                nv21[out++] = i420[vOffset + index];
                nv21[out++] = i420[uOffset + index];
            }
        }
        return FilterCommon.API_RESULT_SUCCESS;
    }

    private native long nativeInit();

    private native void nativeDestroy(long handle);

    private native int nativeSetGlobalFilePath(long handle, int type, String path);

    private native int nativeCreateFilter(long handle, int filterType, FilterInitParam initParam);

    private native int nativeDestroyFilter(long handle, int filterId);

    private native int nativeSetFilterParam(long handle, int filterId, FilterParam param);

    private native int nativeRenderFilter(long handle, int filterId, TextureData[] inputs, int inputCount,
                                          TextureData output, RenderParam renderParam);
}
