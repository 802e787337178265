/*
 * Holds one landmark record and makes it Parcelable so it can be passed between Android
 * components. The record has an id, name, description, picture, video count, the owning user's id,
 * nickname and school, a numeric type and a video picture. The numeric type is looked up in a
 * static SparseArray that supplies a display name and a default drawable, with a fallback when the
 * type has no entry. Two records are equal when their landmark ids match.
 */
package com.zaltatro.collegeshortvideo.module.landmark.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.init.Initable;

public class LandMarkEntity implements Parcelable, Initable {

    private int landmark_id;
    private String landmark_name;
    private String landmark_desc;
    private String landmark_pic;
    private int video_count;
    private int userid;
    private String nickname;
    private String school;

    /**
     * Key into DEFAULT_HOLDERS. Only 0 through 7 have entries; any other value takes the fallbacks
     * in getDefaultIcon and getTypeName.
     */
    private int type;
    private String video_pic;

    public LandMarkEntity() {
    }

    public int getLandmark_id() {
        return landmark_id;
    }

    public void setLandmark_id(int landmark_id) {
        this.landmark_id = landmark_id;
    }

    public String getLandmark_name() {
        return landmark_name;
    }

    public void setLandmark_name(String landmark_name) {
        this.landmark_name = landmark_name;
    }

    public String getLandmark_desc() {
        return landmark_desc;
    }

    public void setLandmark_desc(String landmark_desc) {
        this.landmark_desc = landmark_desc;
    }

    public String getLandmark_pic() {
        return landmark_pic;
    }

    public void setLandmark_pic(String landmark_pic) {
        this.landmark_pic = landmark_pic;
    }

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * The parameter is named username, but its value is stored in nickname.
     */
    public void setNickname(String username) {
        this.nickname = username;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVideo_pic() {
        return video_pic;
    }

    public void setVideo_pic(String video_pic) {
        this.video_pic = video_pic;
    }

    /**
     * Looks up the entry for type. For example, type 4 gives R.drawable.s1, while type 9 has no
     * entry and gives R.drawable.rv, the same icon as type 0.
     */
    public int getDefaultIcon() {
        TypeHolder holder = DEFAULT_HOLDERS.get(type);
        return holder != null ? holder.drawable : R.drawable.rv;
    }

    /**
     * An unknown type yields "common", while type 0 yields its own table name. So the two cases
     * share an icon but not a name.
     */
    public String getTypeName() {
        TypeHolder holder = DEFAULT_HOLDERS.get(type);
        return holder != null ? holder.name : "common";
    }

    /**
     * Compares landmark_id alone, so two records with the same id but different names or pictures
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof LandMarkEntity && ((LandMarkEntity) obj).landmark_id == landmark_id;
    }

    /**
     * Immutable pair of a display name and a drawable resource id for one landmark type.
     */
    private static final class TypeHolder {
        private final String name;
        private final int drawable;

        TypeHolder(String name, int drawable) {
            this.name = name;
            this.drawable = drawable;
        }

    }

    /**
     * The anonymous subclass initializer fills keys 0 to 7 in ascending order, which lets
     * SparseArray.append add each key at the end of the array.
     */
    private static final SparseArray<TypeHolder> DEFAULT_HOLDERS = new SparseArray<TypeHolder>() {{
        append(0, new TypeHolder("地标", R.drawable.rv));
        append(1, new TypeHolder("校门", R.drawable.rx));
        append(2, new TypeHolder("图书馆", R.drawable.rz));
        append(3, new TypeHolder("教学楼", R.drawable.ru));
        append(4, new TypeHolder("食堂", R.drawable.s1));
        append(5, new TypeHolder("操场", R.drawable.s0));
        append(6, new TypeHolder("体育馆", R.drawable.ry));
        append(7, new TypeHolder("园亭", R.drawable.rw));
    }};

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in LandMarkEntity(Parcel) exactly, starting
        // with type before the id. A field added to one method must go at the same position in the
        // other.
        dest.writeInt(this.type);
        dest.writeInt(this.landmark_id);
        dest.writeString(this.landmark_name);
        dest.writeString(this.landmark_desc);
        dest.writeString(this.landmark_pic);
        dest.writeInt(this.video_count);
        dest.writeInt(this.userid);
        dest.writeString(this.nickname);
        dest.writeString(this.school);
        dest.writeString(this.video_pic);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Any mismatch shifts every later
     * value into the wrong field.
     */
    protected LandMarkEntity(Parcel in) {
        this.type = in.readInt();
        this.landmark_id = in.readInt();
        this.landmark_name = in.readString();
        this.landmark_desc = in.readString();
        this.landmark_pic = in.readString();
        this.video_count = in.readInt();
        this.userid = in.readInt();
        this.nickname = in.readString();
        this.school = in.readString();
        this.video_pic = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR. Parcel uses it to rebuild records through the
     * protected constructor and to allocate typed arrays.
     */
    public static final Creator<LandMarkEntity> CREATOR = new Creator<LandMarkEntity>() {
        @Override
        public LandMarkEntity createFromParcel(Parcel source) {
            return new LandMarkEntity(source);
        }

        @Override
        public LandMarkEntity[] newArray(int size) {
            return new LandMarkEntity[size];
        }
    };
}
