/*
 * Models a confession post together with its poster's details. An instance is built from server
 * JSON by parse, from a Parcel, or as a bare id holder. parse fills fields leniently with opt
 * getters and returns null when expression_id is missing or any other exception escapes.
 * writeToParcel and the Parcel constructor mirror each other field for field. A theme slot is
 * stored as an index into a fixed nine-entry Theme table: setThemePos sets it, getTheme resolves
 * it, and it travels through the Parcel.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.collegeshortvideo.module.expression.theme.Theme;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.shortvideo.common.init.Initable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：表白实体
 */

public class ExpressionEntity implements Parcelable, Initable {

    public String expression_id;
    public String expression_content;
    public long expressed_userid;
    public String expressed_nickname;
    public List<ImageEntry> picture_file_list;
    public String video_bss_file_name;
    public String video_bss_img;
    public String video_bss_gif;
    public int expression_status;
    public String area_name;
    // 下面是楼主信息
    public int likes;
    public int comment;
    public int forward;
    public int is_love;
    public long userid;
    public String nickname;
    public String school;
    public String pic;
    public int gender;
    public String add_time;
    public String master_status;
    public int certification_status;

    /**
     * isLocal travels through the Parcel as one byte; isVirtual is set only by the two-argument
     * constructor.
     */
    public boolean isLocal;
    public boolean isVirtual;

    /**
     * Starts at -1, which getTheme treats as out of range and answers with Theme.WHITE.
     */
    private int theme_pos = -1;

    /**
     * Only expression_id is read with getString, so a missing id throws and the whole result
     * becomes null; every other key falls back to the opt default, an empty string or 0, instead
     * of failing.
     */
    public static ExpressionEntity parse(JSONObject jsonObject) {
        ExpressionEntity entity = new ExpressionEntity();
        try {
            entity.expression_id = jsonObject.getString("expression_id");
            entity.expression_content = jsonObject.optString("expression_content");
            entity.expressed_userid = jsonObject.optLong("expressed_userid");
            // A zero from optLong is retried through the string form. An absent key gives an empty
            // string there, which is skipped so the id stays 0.
            if(entity.expressed_userid == 0 && !jsonObject.optString("expressed_userid").isEmpty()) {
                // Integer.parseInt throws on text that is not an int, and the outer catch then
                // makes parse return null for the whole entity.
                entity.expressed_userid = Integer.parseInt(jsonObject.optString("expressed_userid"));
            }
            entity.expressed_nickname = jsonObject.optString("expressed_nickname");
            JSONArray picJsonArray = jsonObject.optJSONArray("picture_file_list");
            // An absent or empty array leaves picture_file_list null rather than an empty list.
            if (picJsonArray != null && picJsonArray.length() > 0) {
                List<ImageEntry> pictures = new ArrayList<>();
                for (int i = 0; i < picJsonArray.length(); i++) {
                    // A malformed element is dropped on its own, so the list can be shorter than
                    // the JSON array.
                    try {
                        JSONObject picJson = picJsonArray.getJSONObject(i);
                        ImageEntry pic = new ImageEntry();
                        // The JSON key filename fills ImageEntry.url.
                        pic.url = picJson.optString("filename");
                        pic.width = picJson.optInt("width");
                        pic.height = picJson.optInt("height");
                        pictures.add(pic);
                    } catch (Exception ignored) {}
                }
                entity.picture_file_list = pictures;
            }
            entity.video_bss_file_name = jsonObject.optString("video_bss_file_name");
            entity.video_bss_img = jsonObject.optString("video_bss_img");
            entity.video_bss_gif = jsonObject.optString("video_bss_gif");
            entity.expression_status = jsonObject.optInt("expression_status");
            entity.area_name = jsonObject.optString("area_name");
            entity.likes = jsonObject.optInt("likes");
            entity.comment = jsonObject.optInt("comment");
            entity.forward = jsonObject.optInt("forward");
            entity.is_love = jsonObject.optInt("is_love");
            entity.userid = jsonObject.optLong("userid");
            entity.nickname = jsonObject.optString("nickname");
            entity.school = jsonObject.optString("school");
            entity.pic = jsonObject.optString("pic");
            entity.gender = jsonObject.optInt("gender");
            entity.school = jsonObject.optString("school");
            entity.add_time = jsonObject.optString("add_time");
            entity.master_status = jsonObject.optString("master_status");
            entity.certification_status = jsonObject.optInt("certification_status");
        } catch (Exception e) {
            // Any failure discards the partly filled entity, so callers must check the result for
            // null.
            entity = null;
        }
        return entity;
    }

    public ExpressionEntity() {}


    public static final Creator<ExpressionEntity> CREATOR = new Creator<ExpressionEntity>() {
        @Override
        public ExpressionEntity createFromParcel(Parcel in) {
            return new ExpressionEntity(in);
        }

        @Override
        public ExpressionEntity[] newArray(int size) {
            return new ExpressionEntity[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them and ends with isLocal as a byte,
     * then theme_pos; a mismatch would shift every later value.
     */
    protected ExpressionEntity(Parcel in) {
        expression_id = in.readString();
        expression_content = in.readString();
        expressed_userid = in.readLong();
        expressed_nickname = in.readString();
        picture_file_list = in.createTypedArrayList(ImageEntry.CREATOR);
        video_bss_file_name = in.readString();
        video_bss_img = in.readString();
        video_bss_gif = in.readString();
        expression_status = in.readInt();
        area_name = in.readString();
        likes = in.readInt();
        comment = in.readInt();
        forward = in.readInt();
        is_love = in.readInt();
        userid = in.readLong();
        nickname = in.readString();
        school = in.readString();
        pic = in.readString();
        gender = in.readInt();
        add_time = in.readString();
        master_status = in.readString();
        certification_status = in.readInt();
        isLocal = in.readByte() != 0;
        theme_pos = in.readInt();
    }

    /**
     * Sets only the id and isVirtual; every other field keeps its default, so theme_pos is -1 and
     * getTheme gives WHITE.
     */
    public ExpressionEntity(String expression_id, boolean isVirtual) {
        this.expression_id = expression_id;
        this.isVirtual = isVirtual;
    }

    /**
     * Equality depends only on expression_id; an argument whose id is null is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ExpressionEntity) {
            if(((ExpressionEntity) obj).expression_id != null && ((ExpressionEntity) obj).expression_id.equals(this.expression_id)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(expression_id);
        dest.writeString(expression_content);
        dest.writeLong(expressed_userid);
        dest.writeString(expressed_nickname);
        dest.writeTypedList(picture_file_list);
        dest.writeString(video_bss_file_name);
        dest.writeString(video_bss_img);
        dest.writeString(video_bss_gif);
        dest.writeInt(expression_status);
        dest.writeString(area_name);
        dest.writeInt(likes);
        dest.writeInt(comment);
        dest.writeInt(forward);
        dest.writeInt(is_love);
        dest.writeLong(userid);
        dest.writeString(nickname);
        dest.writeString(school);
        dest.writeString(pic);
        dest.writeInt(gender);
        dest.writeString(add_time);
        dest.writeString(master_status);
        dest.writeInt(certification_status);
        // The boolean is sent as one byte, 1 or 0, which the Parcel constructor decodes with != 0.
        dest.writeByte(isLocal ? (byte) 1 : (byte) 0);
        dest.writeInt(theme_pos);
    }

    /**
     * Nine slots, with WHITE at indices 2, 5 and 8.
     */
    private static final Theme[] THEME = new Theme[]{Theme.RED, Theme.BLUE, Theme.WHITE,
            Theme.ORANGE, Theme.LIGHT_GREEN, Theme.WHITE, Theme.PURPLE, Theme.DARK_GREEN, Theme.WHITE};

    public void setThemePos(int pos) {
        // Adding the length before the modulo wraps small negatives. With 9 slots, pos -1 gives (9
        // - 1) % 9 = 8 and pos 10 gives 19 % 9 = 1. A pos below -9, such as -10, still gives -1,
        // and getTheme then answers WHITE.
        theme_pos = (THEME.length + pos) % THEME.length;
    }

    public int getThemePos() {
        return theme_pos;
    }

    public Theme getTheme() {
        // Covers the initial -1 and any other index outside the table by falling back to WHITE.
        if(theme_pos >= 0 && theme_pos < THEME.length) {
            return THEME[theme_pos];
        } else {
            return Theme.WHITE;
        }
    }
}
