/*
 * Holds one video of a multi-show: cover, link, local file, ids, type, position, play or preview
 * mode, duration and recording step. New entries come from the from factories, and asking for
 * preview mode also stamps the current user's nick name and id. Entries sort by video_index and
 * cross screens as Parcelables. The show data reads mode and durationMs to find the recording
 * limit, and the screens compare video_type to tell the creator's video from the others.
 */
package com.zaltatro.collegeshortvideo.module.multishow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.shortvideo.common.init.Initable;

public class SVMultiShowVideoEntity implements Parcelable, Initable, Comparable{

    public static final int TYPE_CREATOR = 1;

    public static final int MODE_PLAY = 1;

    public static final int MODE_PREVIEW = 2;


    /**
     * 分段录制的步骤：拍摄步骤
     */
    public static final int STEP_SEC_RECORD = 1;

    /**
     * 分段录制的步骤：特效步骤
     */
    public static final int STEP_EFFECT = 3;


    public String cover = "";

    public String link = "";

    public String localPath = "";

    public String filename = "";

    public String video_id = "";

    public long kugou_id;

    public String nick_name = "";

    /**
     * Compared with TYPE_CREATOR to choose the left or right cover and to decide whether the
     * replace flag is shown.
     */
    public int video_type;

    public int video_index;

    /**
     * Defaults to play mode. from(int) and the start screens' replace taps switch entries to
     * preview.
     */
    public int mode = MODE_PLAY;

    /**
     * Only entries in play mode count toward the show's recording limit.
     */
    public long durationMs = 0;

    public int step = STEP_SEC_RECORD;

    /**
     * 是否可编辑（可拍摄）
     */
    public boolean isRecordStep(){
        return step == STEP_SEC_RECORD;
    }

    public boolean isEffectStep(){
        return step == STEP_EFFECT;
    }

    public boolean isCreatorType(){
        return video_type == TYPE_CREATOR;
    }

    public static SVMultiShowVideoEntity from(String link){
        SVMultiShowVideoEntity _v = new SVMultiShowVideoEntity();
        _v.link = link;
        return _v;
    }

    public static SVMultiShowVideoEntity from(int mode){
        SVMultiShowVideoEntity _v = new SVMultiShowVideoEntity();
        _v.mode = mode;
        if (_v.isPreviewMode()){
            // Preview mode requires UserSession to have a current user at this point.
            _v.nick_name = UserSession.getCurrentUser().getNickName();
            _v.kugou_id = UserSession.getKugouId();
        }
        return _v;
    }

    public boolean isPreviewMode(){
        return mode == MODE_PREVIEW;
    }

    public boolean isPlayMode(){
        return mode == MODE_PLAY;
    }

    @Override
    public int compareTo(Object o) {
        // Ascending by video_index: 2 against 5 gives -3, so index 2 sorts first. Any object that
        // is not an entity compares as equal.
        return o instanceof SVMultiShowVideoEntity ? this.video_index - ((SVMultiShowVideoEntity) o).video_index : 0;
    }


    public SVMultiShowVideoEntity() {
    }

    protected SVMultiShowVideoEntity(Parcel in) {
        // Twelve fields, read in exactly the order writeToParcel writes them, so adding a field
        // means changing both methods.
        cover = in.readString();
        link = in.readString();
        localPath = in.readString();
        filename = in.readString();
        video_id = in.readString();
        kugou_id = in.readLong();
        nick_name = in.readString();
        video_type = in.readInt();
        video_index = in.readInt();
        mode = in.readInt();
        durationMs = in.readLong();
        step = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeString(link);
        dest.writeString(localPath);
        dest.writeString(filename);
        dest.writeString(video_id);
        dest.writeLong(kugou_id);
        dest.writeString(nick_name);
        dest.writeInt(video_type);
        dest.writeInt(video_index);
        dest.writeInt(mode);
        dest.writeLong(durationMs);
        dest.writeInt(step);
    }

    public static final Creator<SVMultiShowVideoEntity> CREATOR = new Creator<SVMultiShowVideoEntity>() {
        @Override
        public SVMultiShowVideoEntity createFromParcel(Parcel in) {
            return new SVMultiShowVideoEntity(in);
        }

        @Override
        public SVMultiShowVideoEntity[] newArray(int size) {
            return new SVMultiShowVideoEntity[size];
        }
    };
}
