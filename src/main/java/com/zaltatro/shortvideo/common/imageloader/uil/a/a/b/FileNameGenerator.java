/*
 * Maps an image address to the file name a disk cache stores it under.
 */
package com.zaltatro.shortvideo.common.imageloader.uil.a.a.b;

/**
 * 由图片地址生成缓存文件名
 */
public interface FileNameGenerator {

    String generate(String imageUri);
}
