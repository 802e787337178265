package com.zaltatro.fanxing.common.filemanager.entity;

/**
 * What the server tells about a file to download: where it is and the song data that goes with
 * it (size in bytes, title, length and bit rate).
 */
public class DownloadInfo {
    public String url;
    public String fileName;
    public int fileSize;
    public int timeLength;
    public int bitRate;
}
