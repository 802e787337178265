/*
 * Holds the settings for one processing pass: effect parameters, a filter style with its strength,
 * and lyric and watermark flags with their file paths and placement values.
 */
package com.zaltatro.shortvideo.media.common;

import com.zaltatro.common.player.liveplayer.mvplayer.EffectParam;

import java.util.ArrayList;

public class ProcessParam
{
    public ArrayList<EffectParam> effectList;
    public String filterStyle = null;
    public float filterStrength = 0;

    public int hasLyric;
    public String lyricPath;

    public String waterid;
    public int hasWaterMark;
    public String waterPath;
    public int offset;
    public int format;
}
