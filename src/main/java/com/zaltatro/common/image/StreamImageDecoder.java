/*
 * Glide decoder for InputStream sources. It reads the whole stream into memory in 16 KB chunks,
 * then hands the bytes to ImageDecoding, which reads the header and then decodes the same array.
 */
package com.zaltatro.common.image;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets Glide decode an image stream into an ImageResource.
 */
public class StreamImageDecoder implements ResourceDecoder<InputStream, ImageResource> {

    public StreamImageDecoder(Context context) {
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        return source != null;
    }

    @Override
    public Resource<ImageResource> decode(InputStream source, int width, int height, Options options) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int len;
        // Reads to the end of the stream, and an IOException from read passes on to Glide. Closing
        // the stream stays with the caller.
        while ((len = source.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return ImageDecoding.decode(out.toByteArray(), width, height);
    }
}
