/*
 * Carries one multi-show session between screens: a parent video id, audio, two int flags and the
 * ordered list of videos. It travels in Bundles as a Parcelable and is deep-copied through JSON
 * before each edit. It offers helpers to size, read, append to and truncate the list, and to
 * compute the shortest play-mode duration.
 */
package com.zaltatro.collegeshortvideo.module.multishow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.List;

public class SVMultiShowData implements Parcelable, Initable{

    public String parent_video_id = "";

    public int record_sound = 0;

    /**
     * 是否为编辑后重新拍摄
     */
    public int replace_flag = 0;


    public AudioEntity audio;

    public List<SVMultiShowVideoEntity> videos;

    public long getMultiShowRecordLimit(){
        // Integer.MAX_VALUE marks "no match". Play durations 15000 and 9000 give 9000, and a show
        // with no play-mode video gives 0.
        long _min = Integer.MAX_VALUE;
        for (SVMultiShowVideoEntity entity : videos) {
            if (entity.isPlayMode()) {
                _min = Math.min(_min, entity.durationMs);
            }
        }
        return _min == Integer.MAX_VALUE ? 0 : _min;
    }

    public int getMultiShowVideoSize(){
        return videos == null ? 0 : videos.size();
    }

    public SVMultiShowVideoEntity getMultiShowVideoAt(int index){
        return videos == null ? null : videos.get(index);
    }

    public SVMultiShowVideoEntity addMultiShowVideo(SVMultiShowVideoEntity video){
        if (videos != null) videos.add(video);
        return video;
    }

    public void subMultiShowVideos(int start){
        // Keeps the first start videos only when 0 < start < size. For example, 4 videos with
        // start 2 keep indices 0 and 1, while start 0 or start >= size change nothing. The old
        // list is cleared, so any other holder of it sees it empty.
        if (videos != null && videos.size() > start && start > 0){
            List<SVMultiShowVideoEntity> _sub = new ArrayList<>(videos.subList(0, start));
            videos.clear();
            videos = _sub;
        }
    }


    public static SVMultiShowData from(SVMultiShowData that){
        // The JSON round trip yields separate objects, so callers can change modes and flags on
        // the copy while the source stays as it is.
        return that == null ? null : JsonUtil.parse(JsonUtil.toJson(that), SVMultiShowData.class);
    }


    public SVMultiShowData() {
    }

    protected SVMultiShowData(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them.
        audio = in.readParcelable(AudioEntity.class.getClassLoader());
        videos = in.createTypedArrayList(SVMultiShowVideoEntity.CREATOR);
        parent_video_id = in.readString();
        record_sound = in.readInt();
        replace_flag = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(audio, flags);
        dest.writeTypedList(videos);
        dest.writeString(parent_video_id);
        dest.writeInt(record_sound);
        dest.writeInt(replace_flag);
    }

    public static final Creator<SVMultiShowData> CREATOR = new Creator<SVMultiShowData>() {
        @Override
        public SVMultiShowData createFromParcel(Parcel in) {
            return new SVMultiShowData(in);
        }

        @Override
        public SVMultiShowData[] newArray(int size) {
            return new SVMultiShowData[size];
        }
    };
}
