/*
 * Holds one user's id, token, nickname, avatar, sex, birthday and a match JSON string. It moves
 * through Android Parcels with a raw Creator that calls the protected Parcel constructor, and
 * ContactEntity nests it inside its own parcel.
 */
package com.zaltatro.college.kugouim.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.college.kugouim.imdb.BaseEntity;

public class IMSimpleUser extends BaseEntity implements Parcelable {

    public static final Creator<IMSimpleUser> CREATOR = new Creator() {
        @Override
        public IMSimpleUser createFromParcel(Parcel source) {
            return createUser(source);
        }

        @Override
        public IMSimpleUser[] newArray(int size) {
            return newUserArray(size);
        }

        public IMSimpleUser createUser(Parcel source) {
            return new IMSimpleUser(source);
        }

        public IMSimpleUser[] newUserArray(int size) {
            return new IMSimpleUser[size];
        }
    };
    /**
     * A plain numeric id; setUserId and the Parcel constructor are the only writers in this class.
     */
    long userId;
    String token;
    String nickname;
    String avatar;
    int sex;
    long birthday;
    String matchJson;

    public IMSimpleUser() {

    }

    /**
     * Reads in the same order writeToParcel writes: a long, three strings, an int, a long and a
     * string. Both sides must change together.
     */
    protected IMSimpleUser(Parcel in) {
        userId = in.readLong();
        token = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        sex = in.readInt();
        birthday = in.readLong();
        matchJson = in.readString();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userid) {
        userId = userid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Never returns null: a missing nickname gives a fixed placeholder string instead. The field
     * itself stays null and is parceled as null.
     */
    public String getNickname() {
        if (nickname == null) {
            return "testnickname";
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getMatchJson() {
        return matchJson;
    }

    public void setMatchJson(String matchJSON) {
        matchJson = matchJSON;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(token);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeInt(sex);
        dest.writeLong(birthday);
        // A null matchJson is written as an empty string, so after a round trip through a Parcel
        // it reads back as "" rather than null, unlike the other string fields.
        dest.writeString(matchJson == null ? "" : matchJson);
    }
}
