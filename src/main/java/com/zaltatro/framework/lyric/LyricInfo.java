package com.zaltatro.framework.lyric;

/**
 * The result of loading a lyric file: the data, or what went wrong (a message, or the line that
 * could not be read and its text).
 */
public class LyricInfo {

    public LyricData lyricData;

    public String filePath;

    public long fileSize;

    public boolean hasError;

    public String errorInfo;

    public int errorRow = -1;

    public String errorRowText;
}
