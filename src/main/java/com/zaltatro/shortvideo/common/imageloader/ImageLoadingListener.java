package com.zaltatro.shortvideo.common.imageloader;

/**
 * 同 ImageLoadListener
 */
public interface ImageLoadingListener extends ImageLoadListener {
}
