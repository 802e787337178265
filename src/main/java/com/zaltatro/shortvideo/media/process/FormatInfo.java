/*
 * Plain mutable holder for a source stream's codec data, durations and frame size.
 */
package com.zaltatro.shortvideo.media.process;

public class FormatInfo {
    public long codecContext;
    public byte[] sps;
    public byte[] pps;

    public long vidoeDuration;
    public long audioDuraion;

    public int width;
    public int height;
}
