package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What the DJ effect of a video's music needs: the music (file, beats, chords, key) and the two
 * materials the mixer plays against it, the beat track and the chord track. hasInit tells
 * whether the player has been given them; a new song clears it.
 */
public class AudioDJEntity implements Parcelable {

    public static final int MATERIAL_BEATS = 1;
    public static final int MATERIAL_CHORDS = 2;

    private SVDJMusicInfoEntity musicMsg;
    private SVDJMaterailMessage materailMessage1;
    private SVDJMaterailMessage materailMessage2;
    private boolean hasInit;

    public AudioDJEntity() {
    }

    protected AudioDJEntity(Parcel in) {
        if (in.readInt() == 1) {
            musicMsg = new SVDJMusicInfoEntity(in.readString(), in.readString(), in.readString(), in.readString());
        }
        if (in.readInt() == 1) {
            materailMessage1 = new SVDJMaterailMessage(in.readInt(), in.readString());
        }
        if (in.readInt() == 1) {
            materailMessage2 = new SVDJMaterailMessage(in.readInt(), in.readString());
        }
        hasInit = in.readInt() == 1;
    }

    /**
     * Takes the music's file and its beat, chord and key data (as the song list gives them) and
     * makes the beat and chord materials from them. The player has to be given them anew.
     */
    public void createMusicInfo(String path, String dbeats, String chords, String tonality) {
        musicMsg = new SVDJMusicInfoEntity(path, dbeats, chords, tonality);
        materailMessage1 = new SVDJMaterailMessage(MATERIAL_BEATS, dbeats);
        materailMessage2 = new SVDJMaterailMessage(MATERIAL_CHORDS, chords);
        hasInit = false;
    }

    /**
     * The DJ mix needs the music file and its beats.
     */
    public boolean hasDJSource() {
        return musicMsg != null && !TextUtils.isEmpty(musicMsg.path) && !TextUtils.isEmpty(musicMsg.dbeats);
    }

    public SVDJMusicInfoEntity getMusicMsg() {
        return musicMsg;
    }

    public SVDJMaterailMessage getMaterailMessage1() {
        return materailMessage1;
    }

    public SVDJMaterailMessage getMaterailMessage2() {
        return materailMessage2;
    }

    public boolean isHasInit() {
        return hasInit;
    }

    public void setHasInit(boolean hasInit) {
        this.hasInit = hasInit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(musicMsg != null ? 1 : 0);
        if (musicMsg != null) {
            dest.writeString(musicMsg.path);
            dest.writeString(musicMsg.dbeats);
            dest.writeString(musicMsg.chords);
            dest.writeString(musicMsg.tonality);
        }
        writeMaterial(dest, materailMessage1);
        writeMaterial(dest, materailMessage2);
        dest.writeInt(hasInit ? 1 : 0);
    }

    private static void writeMaterial(Parcel dest, SVDJMaterailMessage material) {
        dest.writeInt(material != null ? 1 : 0);
        if (material != null) {
            dest.writeInt(material.type);
            dest.writeString(material.data);
        }
    }

    public static final Creator<AudioDJEntity> CREATOR = new Creator<AudioDJEntity>() {
        @Override
        public AudioDJEntity createFromParcel(Parcel in) {
            return new AudioDJEntity(in);
        }

        @Override
        public AudioDJEntity[] newArray(int size) {
            return new AudioDJEntity[size];
        }
    };

    /**
     * The music of the DJ mix; the fields are read by the native mixer.
     */
    public static class SVDJMusicInfoEntity {
        public String path;
        public String dbeats;
        public String chords;
        public String tonality;

        public SVDJMusicInfoEntity(String path, String dbeats, String chords, String tonality) {
            this.path = path;
            this.dbeats = dbeats;
            this.chords = chords;
            this.tonality = tonality;
        }
    }

    /**
     * A material of the DJ mix: its type (1 beats, 2 chords) and data.
     */
    public static class SVDJMaterailMessage {
        public int type;
        public String data;

        public SVDJMaterailMessage(int type, String data) {
            this.type = type;
            this.data = data;
        }
    }
}
