/*
 * Parcelable reward record holding a template id, type, count, info text and url. Equality looks
 * only at type and tplId, and any two empty-typed awards count as equal.
 */
package com.zaltatro.fanxing.modul.signin.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

public class Award implements Parcelable, Initable {

    public static final String TYPE_EMPTY = "empty"; //占位类型，表示空
    public static final String TYPE_GIFT = "Gift";
    public static final String TYPE_VIP = "Vip";
    public static final String TYPE_CAR = "Car";
    public static final String TYPE_STAR_CARD = "StarCard";


    public int tplId;
    public String type;
    public int num;
    public String info;
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tplId);
        dest.writeString(this.type);
        dest.writeInt(this.num);
        dest.writeString(this.info);
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<Award> CREATOR = new Parcelable.Creator<Award>() {
        public Award createFromParcel(Parcel source) {
            Award entity = new Award();
            entity.tplId = source.readInt();
            entity.type = source.readString();
            entity.num = source.readInt();
            entity.info = source.readString();
            entity.url = source.readString();
            return entity;
        }

        public Award[] newArray(int size) {
            return new Award[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o instanceof Award) {
            Award award = (Award)o;
            if (this.type.equalsIgnoreCase(TYPE_EMPTY) && award.type.equalsIgnoreCase(TYPE_EMPTY)) {
                return true;
            } else if (this.type.equals(award.type) && this.tplId == award.tplId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Award{" +
                "tplId=" + tplId +
                ", type='" + type + '\'' +
                ", num=" + num +
                ", info='" + info + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

}
