/*
 * Holds a topic's data as two Parcelable parts, an audio header (HeadEntity) and a page of videos
 * (BodyEntity), so the whole object can travel through a Parcel. The outer writeToParcel writes
 * each part with writeParcelable, and the protected constructor reads them back in the same order.
 * Each part in turn writes and reads its own fields in one fixed order. The video part keeps a
 * hasNext flag and a list of VideoEntity items rebuilt through VideoEntity.CREATOR. Each class's
 * only constructor is the protected parcel one, so any other filling in happens through the
 * setters.
 */
package com.zaltatro.fanxing.shortvideo.topic.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class VideoTypeEntity implements Parcelable, Initable {

    /**
     * Android looks this field up by name when a VideoTypeEntity is read back, for example through
     * an enclosing object's readParcelable call. Both overrides just forward to the helpers.
     */
    public static final Creator<VideoTypeEntity> CREATOR = new Creator<VideoTypeEntity>() {
        public VideoTypeEntity readVideoType(Parcel source) {
            return new VideoTypeEntity(source);
        }

        public VideoTypeEntity[] newVideoTypeArray(int size) {
            return new VideoTypeEntity[size];
        }

        @Override
        public VideoTypeEntity createFromParcel(Parcel source) {
            return readVideoType(source);
        }

        @Override
        public VideoTypeEntity[] newArray(int size) {
            return newVideoTypeArray(size);
        }
    };

    /**
     * Either part may be null. writeParcelable records a null, and readParcelable then returns
     * null, so callers of getAudio and getVideos must check for it.
     */
    private HeadEntity audio;
    private BodyEntity videos;

    protected VideoTypeEntity(Parcel source) {
        // Reads must stay in the order audio then videos, as writeToParcel writes them. Each class
        // loader is used to resolve the class name that writeParcelable stored ahead of its part.
        this.audio = source.readParcelable(HeadEntity.class.getClassLoader());
        this.videos = source.readParcelable(BodyEntity.class.getClassLoader());
    }

    public HeadEntity getAudio() {
        return audio;
    }

    public void setAudio(HeadEntity audio) {
        this.audio = audio;
    }

    public BodyEntity getVideos() {
        return videos;
    }

    public void setVideos(BodyEntity videos) {
        this.videos = videos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested object writes its own class name and then its fields, so the matching reads
        // above need no length or type information.
        dest.writeParcelable(this.audio, flags);
        dest.writeParcelable(this.videos, flags);
    }

    /**
     * Every field here is a String, including duration, start and end, so any numeric use needs
     * parsing by the caller. Nulls are written and read back as null.
     */
    public static class HeadEntity implements Parcelable, Initable {

        public static final Creator<HeadEntity> CREATOR = new Creator<HeadEntity>() {
            public HeadEntity readHeadEntity(Parcel source) {
                return new HeadEntity(source);
            }

            public HeadEntity[] newHeadEntityArray(int size) {
                return new HeadEntity[size];
            }

            @Override
            public HeadEntity createFromParcel(Parcel source) {
                return readHeadEntity(source);
            }

            @Override
            public HeadEntity[] newArray(int size) {
                return newHeadEntityArray(size);
            }
        };
        private String audio_id;
        private String author_name;
        private String audio_name;
        private String hash;
        private String cover;
        private String duration;
        private String start;
        private String end;

        /**
         * Reads the eight strings in the same order writeToParcel writes them. A new field must go
         * in at the same position on both sides.
         */
        protected HeadEntity(Parcel source) {
            this.audio_id = source.readString();
            this.author_name = source.readString();
            this.audio_name = source.readString();
            this.hash = source.readString();
            this.cover = source.readString();
            this.duration = source.readString();
            this.start = source.readString();
            this.end = source.readString();
        }

        public String getAudio_id() {
            return audio_id;
        }

        public void setAudio_id(String audio_id) {
            this.audio_id = audio_id;
        }

        public String getAuthor_name() {
            return author_name;
        }

        public void setAuthor_name(String author_name) {
            this.author_name = author_name;
        }

        public String getAudio_name() {
            return audio_name;
        }

        public void setAudio_name(String audio_name) {
            this.audio_name = audio_name;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.audio_id);
            dest.writeString(this.author_name);
            dest.writeString(this.audio_name);
            dest.writeString(this.hash);
            dest.writeString(this.cover);
            dest.writeString(this.duration);
            dest.writeString(this.start);
            dest.writeString(this.end);
        }
    }

    /**
     * A page of VideoEntity items plus a hasNext flag. The flag is carried in the parcel as a
     * single byte.
     */
    public static class BodyEntity implements Parcelable, Initable {

        public static final Creator<BodyEntity> CREATOR = new Creator<BodyEntity>() {
            public BodyEntity readBodyEntity(Parcel source) {
                return new BodyEntity(source);
            }

            public BodyEntity[] newBodyEntityArray(int size) {
                return new BodyEntity[size];
            }

            @Override
            public BodyEntity createFromParcel(Parcel source) {
                return readBodyEntity(source);
            }

            @Override
            public BodyEntity[] newArray(int size) {
                return newBodyEntityArray(size);
            }
        };
        private boolean hasNext;
        private List<VideoEntity> list;

        protected BodyEntity(Parcel source) {
            // Any nonzero byte reads back as true; writeToParcel only ever writes 1 for true or 0
            // for false.
            this.hasNext = source.readByte() != 0;
            // Each element is rebuilt through VideoEntity.CREATOR, which hands off to OpusInfo's
            // parcel constructor. A null list comes back as null.
            this.list = source.createTypedArrayList(VideoEntity.CREATOR);
        }

        public boolean isHasNext() {
            return hasNext;
        }

        public void setHasNext(boolean hasNext) {
            this.hasNext = hasNext;
        }

        public List<VideoEntity> getList() {
            return list;
        }

        public void setList(List<VideoEntity> list) {
            this.list = list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the parcel constructor: the flag byte first, then the typed list.
            dest.writeByte((byte) (hasNext ? 1 : 0));
            dest.writeTypedList(list);
        }

    }

}
