/*
 * Mutable holder for one packet or decoded frame that FfmpegDecoder hands to native decode,
 * carrying the data, microsecond timestamps, size, flags, dimensions and indices.
 */
package com.zaltatro.shortvideo.media.codec;

import com.zaltatro.shortvideo.media.base.annotations.CalledByNative;

import java.nio.ByteBuffer;

@CalledByNative
public class FrameInfo {
    public ByteBuffer data = null;
    public boolean endOfStream;
    public int offset;
    public int index;
    public int index1;
    public long ptsUs = 0;
    public long unityPtsUs;
    public long dtsUs = 0;
    public int size = 0;
    public int flags = 0;
    public int width = 0;
    public int height = 0;
    public int strideWidth = 0;
    public int strideHeight = 0;
    /**
     * -1 means no buffer index is assigned.
     */
    public int bufferIndex = -1;
    public boolean needDrawImage;

    /**
     * Leaves endOfStream, index, index1, unityPtsUs and needDrawImage as they were; data.clear
     * resets only the buffer's position and limit, not its bytes.
     */
    public void clear() {
        offset = 0;
        size = 0;
        ptsUs = 0;
        dtsUs = 0;
        flags = 0;
        width = 0;
        height = 0;
        strideWidth = 0;
        strideHeight = 0;
        bufferIndex = -1;
        if (data != null) {
            data.clear();
        }
    }

    @Override
    public String toString() {
        String ptsUsString = "ptsUs:" + ptsUs;
        String dtsUsString = ",dtsUs:" + dtsUs;
        String sizeString = ",size:" + size;
        String flagString = ",flags:" + flags;
        String descString = ",bufferIndex:" + bufferIndex;
        return ptsUsString + dtsUsString + sizeString + flagString + descString;
    }
}
