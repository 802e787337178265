/*
 * Holds one user record for the matching list. parse fills it from a server JSON object,
 * writeToParcel and the Parcel constructor carry it through a Parcel and back, and helpers turn
 * the login time and gender into display values. parse never throws; if it fails partway it
 * returns whatever fields were already set. Equality rests on userid alone, and list lookups such
 * as the adapter's contains depend on that.
 */
package com.zaltatro.collegeshortvideo.module.homepage.discovery.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.time.TimeFormatter;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.shortvideo.common.init.Initable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMatcherEntity implements Parcelable, Initable {
    public long userid;//用户ID
    public String nickname;//用户昵称
    public String pic;//用户头像
    public int certification_status;//用户学生认证状态
    public int master_status;//用户主播身份
    public String sign;//个性签名
    public String school;//学校名称
    public String area_name;//用户所在区域名
    public int gender;//用户性别
    public List<UserLabelEntity> label_list;//用户标签
    public String relation_desc;
    public String longitude;//返回经度
    public String latitude;//返回纬度
    public String login_time;//最近登录时间
    public int create_activity_id;//	发起的活动id
    public String create_activity_title;//	发起的活动标题
    public int join_activity_id;//	参与的活动id
    public String join_activity_title;//	参与的活动标题
    public String grade;//入学年份
    public String college;//学院名

    /**
     * optString yields an empty string for a missing key and optInt yields 0. Gender is the
     * exception: it defaults to 2, which matches neither gender drawable.
     */
    public static UserMatcherEntity parse(JSONObject json) {
        UserMatcherEntity entity = new UserMatcherEntity();
        try {
            entity.userid = json.optLong("userid");
            entity.nickname = json.optString("nickname");
            entity.pic = json.optString("pic");
            entity.certification_status = json.optInt("certification_status");
            entity.master_status = json.optInt("master_status");
            entity.sign = json.optString("sign");
            entity.school = json.optString("school");
            entity.grade = json.optString("grade");
            entity.college = json.optString("college");
            entity.area_name = json.optString("area_name");
            entity.gender = json.optInt("gender",2);
            entity.relation_desc = json.optString("relation_desc");
            entity.longitude = json.optString("longitude");
            entity.latitude = json.optString("latitude");
            entity.login_time = json.optString("login_time");

            // label_list stays null when the key is missing. The list is assigned only after every
            // element parses, so a bad element leaves it null rather than partly filled.
            JSONArray array = json.optJSONArray("label_list");
            if (array != null) {
                List<UserLabelEntity> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    UserLabelEntity artistLableEntity = UserLabelEntity.parse(array.getJSONObject(i));
                    list.add(artistLableEntity);
                }
                entity.label_list = list;
            }
            // Activity fields come from nested objects with daily_id and daily_title keys; without
            // the object the id stays 0 and the title stays null.
            JSONObject createActObj = json.optJSONObject("create_activity");
            if(createActObj!=null){
                entity.create_activity_id = createActObj.optInt("daily_id");
                entity.create_activity_title = createActObj.optString("daily_title");
            }
            JSONObject joinActObj = json.optJSONObject("join_activity");
            if(joinActObj!=null){
                entity.join_activity_id = joinActObj.optInt("daily_id");
                entity.join_activity_title = joinActObj.optString("daily_title");
            }
        } catch (Exception e) {

        }

        return entity;
    }
    @Override
    public boolean equals(Object o) {
        // Two entities with the same userid are equal whatever their other fields hold.
        return (o instanceof UserMatcherEntity && ((UserMatcherEntity)o).userid == userid);
    }

    /**
     * Returns null when formatting throws, and the adapter then shows its fallback text instead.
     */
    public String getLoginTime(){
        String ret = null;
        try{
            ret = TimeFormatter.getInstance().formatTimeString(login_time);
        }catch(Exception ignored){

        }
        return ret;
    }

    /**
     * Gender 0 and 1 each map to a drawable. Any other value, including the parse default 2,
     * returns null so no icon is drawn.
     */
    public Drawable getGenderDrawable() {
        if (gender == 0) {
            return FxApplication.appContext.getResources().getDrawable(R.drawable.abs);
        } else if (gender == 1) {
            return FxApplication.appContext.getResources().getDrawable(R.drawable.abt);
        } else
            return null;
    }

    public UserMatcherEntity() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly. master_status comes before
        // certification_status in both, unlike the field declarations.
        dest.writeLong(this.userid);
        dest.writeString(this.nickname);
        dest.writeString(this.pic);
        dest.writeInt(this.master_status);
        dest.writeInt(this.certification_status);
        dest.writeString(this.sign);
        dest.writeString(this.school);
        dest.writeString(this.area_name);
        dest.writeInt(this.gender);
        // writeTypedList records a null list as null, and createTypedArrayList reads it back as
        // null.
        dest.writeTypedList(this.label_list);
        dest.writeString(this.relation_desc);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
        dest.writeString(this.login_time);
        dest.writeInt(this.create_activity_id);
        dest.writeString(this.create_activity_title);
        dest.writeInt(this.join_activity_id);
        dest.writeString(this.join_activity_title);
        dest.writeString(this.grade);
        dest.writeString(this.college);
    }

    protected UserMatcherEntity(Parcel in) {
        this.userid = in.readLong();
        this.nickname = in.readString();
        this.pic = in.readString();
        this.master_status = in.readInt();
        this.certification_status = in.readInt();
        this.sign = in.readString();
        this.school = in.readString();
        this.area_name = in.readString();
        this.gender = in.readInt();
        this.label_list = in.createTypedArrayList(UserLabelEntity.CREATOR);
        this.relation_desc = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.login_time = in.readString();
        this.create_activity_id = in.readInt();
        this.create_activity_title = in.readString();
        this.join_activity_id = in.readInt();
        this.join_activity_title = in.readString();
        this.grade = in.readString();
        this.college = in.readString();
    }

    /**
     * Parcelable requires this to rebuild entities, and arrays of them, from a Parcel.
     */
    public static final Creator<UserMatcherEntity> CREATOR = new Creator<UserMatcherEntity>() {
        @Override
        public UserMatcherEntity createFromParcel(Parcel source) {
            return new UserMatcherEntity(source);
        }

        @Override
        public UserMatcherEntity[] newArray(int size) {
            return new UserMatcherEntity[size];
        }
    };
}
