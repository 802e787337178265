/*
 * Carries video recording settings as public, mutable fields with defaults such as 20 fps, a GOP
 * size of 60 and audio recording turned on. v_profile takes one of the V_PROFILE constants, and
 * its default of 0 equals V_PROFILE_BASELINE. toString prints the fields only up to endMs, so
 * gopSize, reportConfig, useHardwareEncoder and isCostarRecAudioMute do not appear in its output.
 */
package com.zaltatro.common.player.liveplayer;

public class VideoRecordParam {
    public int v_bit_rate = 0;//非0表示用户设置了值
    public boolean v_cut_pic_to_fill_target = true;
    public boolean v_use_open_gl = false;
    public int v_profile = 0;
    public int v_fps = 20;
    public int v_crf = -1;
    public boolean r_record_audio = true;
    public boolean r_receive_audio = false;
    public String accompany = null;
    public long startMs = 0;
    public long endMs = 0;

    public int gopSize = 60;
    public String reportConfig = null;//json配置数据

    public boolean useHardwareEncoder = false;

    public boolean isCostarRecAudioMute = false;

    public static final int V_PROFILE_BASELINE = 0;
    public static final int V_PROFILE_NONE = 1;
    public static final int V_PROFILE_MAIN = 2;
    public static final int V_PROFILE_HIGH = 3;

    @Override
    public String toString() {
        return "VideoRecordParam{" +
                "v_bit_rate=" + v_bit_rate +
                ", v_cut_pic_to_fill_target=" + v_cut_pic_to_fill_target +
                ", v_use_open_gl=" + v_use_open_gl +
                ", v_profile=" + v_profile +
                ", v_fps=" + v_fps +
                ", v_crf=" + v_crf +
                ", r_record_audio=" + r_record_audio +
                ", r_receive_audio=" + r_receive_audio +
                ", accompany='" + accompany + '\'' +
                ", startMs=" + startMs +
                ", endMs=" + endMs +
                '}';
    }
}
