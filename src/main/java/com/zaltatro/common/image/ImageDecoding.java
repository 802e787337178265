/*
 * decode first reads only the header to learn the source size, and returns null if the bytes can't
 * be read as an image. It then picks inSampleSize with sampleSize and decodes the bitmap. The
 * bitmap and the source's full size are wrapped in a Glide Resource whose size is the bitmap's
 * bytes and whose recycle frees the bitmap.
 */
package com.zaltatro.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.request.target.Target;

/**
 * Decoding shared by the image decoders: the bytes' bounds first, then the bitmap sampled down by
 * a power of two until it is no larger than the size asked (Target.SIZE_ORIGINAL: full size).
 */
final class ImageDecoding {

    private ImageDecoding() {
    }

    static Resource<ImageResource> decode(byte[] data, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        // A width or height of zero or less means BitmapFactory couldn't read the header, so null
        // is returned instead of throwing.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        // Keeps the size from before sampling, so callers know the real dimensions after a 2x or
        // 4x sample.
        final ImageResource image = new ImageResource(bitmap, bounds.outWidth, bounds.outHeight);
        return new Resource<ImageResource>() {
            @Override
            public Class<ImageResource> getResourceClass() {
                return ImageResource.class;
            }

            @Override
            public ImageResource get() {
                return image;
            }

            @Override
            public int getSize() {
                return image.getByteCount();
            }

            @Override
            public void recycle() {
                if (image.getBitmap() != null) {
                    image.getBitmap().recycle();
                }
            }
        };
    }

    static int sampleSize(int sourceWidth, int sourceHeight, int width, int height) {
        // The full size is decoded when Glide asks for SIZE_ORIGINAL or for a size of zero or
        // less.
        if (width == Target.SIZE_ORIGINAL || height == Target.SIZE_ORIGINAL || width <= 0 || height <= 0) {
            return 1;
        }
        int sample = 1;
        // Doubles the sample only while both sides, halved once more, still reach the request, so
        // the bitmap never ends smaller than asked. Example: 4000x3000 asked at 900x700 gives
        // sample 2 (2000x1500), then 4 (1000x750). Sample 8 would give 500x375, so the result is
        // 4.
        while (sourceWidth / (sample * 2) >= width && sourceHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
