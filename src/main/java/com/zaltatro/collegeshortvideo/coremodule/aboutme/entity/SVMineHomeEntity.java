/*
 * Holds a user's profile page data: counters such as fans, follows, likes and moments, profile
 * details like school, city, sign and birthday, coordinates, labels, activity links, and weekly,
 * monthly and yearly champion values for boys and girls. It can pass through an Android Parcel:
 * the Parcel constructor and writeToParcel move every field in one fixed sequence, and CREATOR
 * rebuilds instances from it. Some counters are strings defaulting to "0" while others are ints,
 * so each must be read with its own type.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class SVMineHomeEntity implements Parcelable,Initable {

    /**
     * Defaults of "0" and "" keep these strings non-null for objects built with the no-arg
     * constructor; a Parcel read can still set them to null if null was written.
     */
    public String comments = "0";
    public int fans;
    public String favorite = "0";
    public int follows;
    public String img = "";
    public long kugou_id;
    public int likes;
    public String location = "";
    public String nick_name = "";
    public String opus = "0";
    public int moments = 0;
    public int album_photo;//相册照片数
    public String originals = "0";
    public int sex;

    //个人资料的字段
    public int age;
    public int masterStatus;
    public int studentStatus;
    public String sign = "";
    public String city = "";//居住地
    public String provinceKey = "";//省字段
    public String middleSchool = "";//中学
    public String school = "";//大学
    public String university = "";
    public String colleage = "";
    public String profession = "";//专业
    public String grade = "";//大学入学年份，用于卡片
    public String constellation = "";
    public long user_id;
    public int star_status = 0;//0表示非音乐人，1表示音乐人
    //关于用户地理位置的字段
    public int focus_status;
    public String latitude;//纬度
    public String longitude;//经度
    public String birthday;//生日
    public String height;
    public String weight;

    //个人信息页的标签展示
    public List<UserLabelEntity> labels;
    //创建和参与的活动信息
    public String create_activity_id;
    public String create_activity_title;
    public String join_activity_id;
    public String join_activity_title;
    //个人信息页面的总榜单实体
    public int boy_week_champion;
    public int boy_month_champion;
    public int boy_year_champion;
    public int girl_week_champion;
    public int girl_month_champion;
    public int girl_year_champion;




    public SVMineHomeEntity() {
    }

    /**
     * Reads fields in the sequence writeToParcel writes them, which is not declaration order:
     * album_photo comes after labels, and the champion ints come before latitude. A new field must
     * be added at the same point in both methods, or every later field shifts.
     */
    protected SVMineHomeEntity(Parcel in) {
        comments = in.readString();
        fans = in.readInt();
        favorite = in.readString();
        follows = in.readInt();
        img = in.readString();
        kugou_id = in.readLong();
        likes = in.readInt();
        location = in.readString();
        nick_name = in.readString();
        opus = in.readString();
        moments = in.readInt();
        originals = in.readString();
        sex = in.readInt();
        age = in.readInt();
        masterStatus = in.readInt();
        studentStatus = in.readInt();
        sign = in.readString();
        city = in.readString();
        provinceKey = in.readString();
        middleSchool = in.readString();
        school = in.readString();
        university = in.readString();
        colleage = in.readString();
        profession = in.readString();
        grade = in.readString();
        constellation = in.readString();
        user_id = in.readLong();
        star_status = in.readInt();
        focus_status = in.readInt();
        boy_week_champion = in.readInt();
        boy_month_champion = in.readInt();
        boy_year_champion = in.readInt();
        girl_week_champion = in.readInt();
        girl_month_champion = in.readInt();
        girl_year_champion = in.readInt();
        latitude = in.readString();
        longitude = in.readString();
        birthday = in.readString();
        height = in.readString();
        weight = in.readString();
        // Rebuilt through UserLabelEntity.CREATOR; a list that was null when written comes back
        // null, not empty.
        labels = in.createTypedArrayList(UserLabelEntity.CREATOR);
        album_photo = in.readInt();
        create_activity_id = in.readString();
        create_activity_title = in.readString();
        join_activity_id = in.readString();
        join_activity_title = in.readString();

    }

    /**
     * True only when star_status equals 1; any other value, such as 2, gives false.
     */
    public boolean isSingerStatus() {
        return star_status == 1;
    }


    /**
     * Lets Android recreate this entity from a Parcel, for example when it is put into an Intent
     * or Bundle.
     */
    public static final Creator<SVMineHomeEntity> CREATOR = new Creator<SVMineHomeEntity>() {
        @Override
        public SVMineHomeEntity createFromParcel(Parcel in) {
            return new SVMineHomeEntity(in);
        }

        @Override
        public SVMineHomeEntity[] newArray(int size) {
            return new SVMineHomeEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the exact order the Parcel constructor reads; see that constructor for the
        // ordering rule.
        dest.writeString(comments);
        dest.writeInt(fans);
        dest.writeString(favorite);
        dest.writeInt(follows);
        dest.writeString(img);
        dest.writeLong(kugou_id);
        dest.writeInt(likes);
        dest.writeString(location);
        dest.writeString(nick_name);
        dest.writeString(opus);
        dest.writeInt(moments);
        dest.writeString(originals);
        dest.writeInt(sex);
        dest.writeInt(age);
        dest.writeInt(masterStatus);
        dest.writeInt(studentStatus);
        dest.writeString(sign);
        dest.writeString(city);
        dest.writeString(provinceKey);
        dest.writeString(middleSchool);
        dest.writeString(school);
        dest.writeString(university);
        dest.writeString(colleage);
        dest.writeString(profession);
        dest.writeString(grade);
        dest.writeString(constellation);
        dest.writeLong(user_id);
        dest.writeInt(star_status);
        dest.writeInt(focus_status);
        dest.writeInt(boy_week_champion);
        dest.writeInt(boy_month_champion);
        dest.writeInt(boy_year_champion);
        dest.writeInt(girl_week_champion);
        dest.writeInt(girl_month_champion);
        dest.writeInt(girl_year_champion);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(birthday);
        dest.writeString(height);
        dest.writeString(weight);
        // Each label is written through its own writeToParcel, so UserLabelEntity must stay
        // Parcelable.
        dest.writeTypedList(labels);
        dest.writeInt(album_photo);
        dest.writeString(create_activity_id);
        dest.writeString(create_activity_title);
        dest.writeString(join_activity_id);
        dest.writeString(join_activity_title);

    }
}
