/*
 * Holds one profile label, built from server JSON by parse or rebuilt from a Parcel, and written
 * out again by toJSONObject and writeToParcel. Identity rests on id and type only, so equal labels
 * may differ in name and icon, and hashCode reads the same two fields.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A label (hobby, trait) a user shows on the profile: {"label_id":3,"label_type":"运动",
 * "label_name":"篮球"}. The icon is that of its category. Two labels are equal when id and type
 * are.
 */
public class UserLabelEntity implements Parcelable, Initable {
    private int label_id;
    private String label_type;
    private String label_name;
    /**
     * Left out of the JSON that toJSONObject writes; it travels only through parse and the Parcel.
     */
    private String icon;

    public UserLabelEntity(int id, String type, String name, String icon) {
        this.label_id = id;
        this.label_type = type;
        this.label_name = name;
        this.icon = icon;
    }

    /**
     * Missing keys fall back to optInt's 0 and optString's empty text for id, type and name, while
     * a missing icon stays null because of the explicit null default.
     */
    public static UserLabelEntity parse(JSONObject json) {
        return new UserLabelEntity(json.optInt("label_id"), json.optString("label_type"),
                json.optString("label_name"), json.optString("icon", null));
    }

    /**
     * Writes id, type and name but not icon, so parse(toJSONObject()) yields a label with a null
     * icon; a failed put is only logged.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("label_id", label_id);
            json.put("label_type", label_type);
            json.put("label_name", label_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getId() {
        return label_id;
    }

    public String getType() {
        return label_type;
    }

    public String getName() {
        return label_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserLabelEntity)) {
            return false;
        }
        UserLabelEntity other = (UserLabelEntity) o;
        return label_id == other.label_id
                && (label_type == null ? other.label_type == null : label_type.equals(other.label_type));
    }

    @Override
    public int hashCode() {
        // Matches equals: id 3 with a null type hashes to 31 * 3 = 93, and name and icon are left
        // out just as equals leaves them out.
        return 31 * label_id + (label_type == null ? 0 : label_type.hashCode());
    }

    @Override
    public String toString() {
        return label_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor (id, type, name, icon); changing one side
     * alone swaps the values read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(label_id);
        dest.writeString(label_type);
        dest.writeString(label_name);
        dest.writeString(icon);
    }

    protected UserLabelEntity(Parcel in) {
        label_id = in.readInt();
        label_type = in.readString();
        label_name = in.readString();
        icon = in.readString();
    }

    public static final Parcelable.Creator<UserLabelEntity> CREATOR = new Parcelable.Creator<UserLabelEntity>() {
        @Override
        public UserLabelEntity createFromParcel(Parcel source) {
            return new UserLabelEntity(source);
        }

        @Override
        public UserLabelEntity[] newArray(int size) {
            return new UserLabelEntity[size];
        }
    };
}
