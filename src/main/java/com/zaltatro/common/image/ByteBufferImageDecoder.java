/*
 * Glide decoder for ByteBuffer sources. handles accepts any non-null buffer with bytes left.
 * decode copies the remaining bytes into an array and passes them, with the requested size, to
 * ImageDecoding.
 */
package com.zaltatro.common.image;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Lets Glide decode an image held in a ByteBuffer into an ImageResource.
 */
public class ByteBufferImageDecoder implements ResourceDecoder<ByteBuffer, ImageResource> {

    public ByteBufferImageDecoder(Context context) {
    }

    @Override
    public boolean handles(ByteBuffer source, Options options) throws IOException {
        return source != null && source.remaining() > 0;
    }

    @Override
    public Resource<ImageResource> decode(ByteBuffer source, int width, int height, Options options) throws IOException {
        // duplicate shares the bytes but has its own position, so reading here leaves the source
        // buffer's position unchanged.
        ByteBuffer copy = source.duplicate();
        byte[] data = new byte[copy.remaining()];
        copy.get(data);
        return ImageDecoding.decode(data, width, height);
    }
}
