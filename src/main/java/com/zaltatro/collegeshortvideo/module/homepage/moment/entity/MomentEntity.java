/*
 * Models one feed item that can wrap a video, daily, wish or label, confession or activity
 * payload. Which one applies depends on type and on which d_ field is non-null. Helper methods
 * check type together with the matching payload to read or change the publish status, build the
 * time label, and pick the id and comment type used for requests. Static converters map daily and
 * confession items to and from the Moment model. The object crosses components through
 * writeToParcel and its mirror Parcel constructor.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.time.TimeBean;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.time.TimeFormatter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.Moment;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideo.common.init.Initable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 类描述：朋友圈实体
 */

public class MomentEntity  implements Parcelable, Initable {

    /**
     * Shared parser for add_time in getPublishTime, using the pattern year-month-day
     * hour:minute:second and the device's default locale.
     */
    private static final DateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public boolean isLocal;
    /**
     * 帖子类型，2=日常帖，3=表白帖，1=作品帖
     */
    public int type;
    public int userid;
    public int likes;
    public int comment;
    public int is_love;
    public int is_attention;
    public String nickname;
    public String city;
    public String school;
    public String pic;
    /**
     * Defaults to 2, for which getGenderDrawable returns null; only 0 and 1 map to a drawable.
     */
    public int gender = 2;
    public String add_time;
    public String master_status;
    public String longitude;
    public String latitude;

    public OpusInfo d_video;

    public DailyEntity d_daily;

    /**
     * 许愿帖，标签帖
     */
    public WishEntity d_wish;

    /**
     * 表白帖
     */
    public ExpressionEntity d_expression;

    /**
     * Starts as an empty list, but the Parcel constructor replaces it with null when a null list
     * was written.
     */
    public List<ImageEntry> shownPics = new ArrayList<>();

    public List<LikeUser> likeUsers;

    /**
     * 活动实体
     */
    public ActivityEntity d_activity;

    private MomentEntity() {
    }


    /**
     * The four shared instances come from the private constructor and have no payload, so
     * getPrimaryId is null for each and equals matches them only by reference.
     */
    public static MomentEntity EMPTY = new MomentEntity();
    public static MomentEntity NO_MORE = new MomentEntity();
    public static MomentEntity HEADER = new MomentEntity();
    public static MomentEntity EXTRA = new MomentEntity();

    public MomentEntity(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public static final Creator<MomentEntity> CREATOR = new Creator<MomentEntity>() {
        @Override
        public MomentEntity createFromParcel(Parcel in) {
            return new MomentEntity(in);
        }

        @Override
        public MomentEntity[] newArray(int size) {
            return new MomentEntity[size];
        }
    };

    /**
     * Must read in writeToParcel's order; each nested payload is read with its own class's loader
     * and comes back null when null was written.
     */
    protected MomentEntity(Parcel in) {
        isLocal = in.readByte() != 0;
        type = in.readInt();
        userid = in.readInt();
        likes = in.readInt();
        comment = in.readInt();
        is_love = in.readInt();
        is_attention = in.readInt();
        nickname = in.readString();
        city = in.readString();
        school = in.readString();
        pic = in.readString();
        gender = in.readInt();
        add_time = in.readString();
        master_status = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        d_video = in.readParcelable(OpusInfo.class.getClassLoader());
        d_daily = in.readParcelable(DailyEntity.class.getClassLoader());
        d_wish = in.readParcelable(WishEntity.class.getClassLoader());
        d_expression = in.readParcelable(ExpressionEntity.class.getClassLoader());
        shownPics = in.createTypedArrayList(ImageEntry.CREATOR);
        likeUsers = in.createTypedArrayList(LikeUser.CREATOR);
        d_activity = in.readParcelable(ActivityEntity.class.getClassLoader());
    }


    /**
     * True only for a type 2 item that actually carries its daily payload.
     */
    public boolean isSupportDaily() {
        return type == 2 && d_daily != null;
    }

    public boolean isSupportReward() {
        return d_wish != null && d_wish.label_type == 1;
    }
    /**
     * A vote post needs label_type 2 and a choices list of at least two entries; a null list or
     * fewer than two options gives false.
     */
    public boolean isSupportChoice() {
        return d_wish != null && d_wish.label_type == 2 && d_wish.choices != null && d_wish.choices.size()>=2;
    }

    /**
     * Starts at 1 and keeps it when type and payload do not match. For example, type 3 with
     * d_expression null returns 1, while type 2 with daily_status 0 returns 0.
     */
    public int getPublishStatus() {
        int publishStatus = 1;
        if (type == 2 && d_daily != null) {
            publishStatus = d_daily.daily_status;
        } else if (type == 1 && d_video != null) {
            publishStatus = d_video.status;
        } else if (type == 3 && d_expression != null) {
            publishStatus = d_expression.expression_status;
        }
        return publishStatus;
    }

    /**
     * Writes into the same payload getPublishStatus reads; when type and payload do not match, the
     * call changes nothing.
     */
    public void updatePublishStatus(int status) {
        if (type == 2 && d_daily != null) {
            d_daily.daily_status = status;
        } else if (type == 1 && d_video != null) {
            d_video.status = status;
        } else if (type == 3 && d_expression != null) {
            d_expression.expression_status = status;
        }
    }

    /**
     * Only a daily item's status can replace the time. Status 0 gives under review, 2 gives review
     * not passed and 4 gives removed officially. Status 1 falls through to formatting, and any
     * other status returns add_time raw. Every other type is formatted directly. A null or
     * mismatched add_time makes parse throw, and the raw add_time is then returned.
     */
    public String getPublishTime() {
        try {
            if (type == 2 && d_daily != null) {
                switch (d_daily.daily_status) {
                    case 0:
                        return "审核中";
                    case 1:
                        break;
                    case 2:
                        return "审核不通过";
                    case 4:
                        return "官方删除";
                    default:
                        return add_time;
                }
            }
            return TimeFormatter.getInstance().formatMoment(sDateFormat.parse(add_time));
        } catch (Exception ignore) {
        }
        return add_time;
    }

    /**
     * Returns "1" for a video with an id, "2" for a daily with an id, and "1" otherwise,
     * confession posts included; the video check comes first, so an item with both payloads counts
     * as video.
     */
    public String getCommentRequestType() {
        if(d_video != null && !TextUtils.isEmpty(d_video.id)) {
            return "1";
        } else if(d_daily != null && !TextUtils.isEmpty(d_daily.daily_id)) {
            return "2";
        }
        return "1";
    }

    /**
     * Uses the same precedence as getCommentRequestType; returns null when neither the video nor
     * the daily payload has a non-empty id.
     */
    public String getPrimaryId() {
        if(d_video != null && !TextUtils.isEmpty(d_video.id)) {
            return d_video.id;
        } else if(d_daily != null && !TextUtils.isEmpty(d_daily.daily_id)) {
            return d_daily.daily_id;
        }
        return null;
    }


    /**
     * Only gender 0 and 1 map to a drawable resource; any other value, including the default 2,
     * returns null, so callers must allow for a missing icon.
     */
    public Drawable getGenderDrawable() {
        if (gender == 0) {
            return FxApplication.appContext.getResources().getDrawable(R.drawable.rn);
        } else if (gender == 1) {
            return FxApplication.appContext.getResources().getDrawable(R.drawable.rp);
        }
        return null;
    }

    /**
     * Equal when it is the same reference or when the primary ids match; an item with a null
     * primary id equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof MomentEntity) &&
                (obj == this || ((MomentEntity) obj).getPrimaryId() != null && ((MomentEntity) obj).getPrimaryId().equals(getPrimaryId()));
    }

    /**
     * Expects a daily item: d_daily must be non-null and master_status an integer string, or a
     * NullPointerException or NumberFormatException is thrown.
     */
    public static Moment transformTo(MomentEntity oldMoment) {
        Moment newMoment = new Moment(oldMoment.isLocal);
        newMoment.masterStatus = Integer.parseInt(oldMoment.master_status);
        newMoment.uid = oldMoment.userid;
        newMoment.userName = oldMoment.nickname;
        newMoment.pic = oldMoment.pic;
        newMoment.school = oldMoment.school;
        newMoment.comments = oldMoment.comment;
        newMoment.likes = oldMoment.likes;
        newMoment.isLike = oldMoment.is_love == 1;
        newMoment.title = oldMoment.d_daily.daily_title;
        newMoment.images = oldMoment.d_daily.picture_file_list;
        newMoment.momentId = oldMoment.d_daily.daily_id;
        newMoment.publishStatus = oldMoment.d_daily.daily_status;
        newMoment.content = oldMoment.d_daily.daily_content;
        newMoment.timeBean = new TimeBean(oldMoment.add_time);
        return newMoment;
    }

    /**
     * Builds a type 3 item whose poster fields are copied both to the outer entity and into the
     * nested ExpressionEntity; the Moment's target user becomes the expressed user, and the image
     * list reference is shared, not copied.
     */
    public static MomentEntity transformToDeclaration(Moment oldMoment) {
        MomentEntity newMoment = new MomentEntity(oldMoment.isLocal);
        newMoment.type = 3;
        newMoment.master_status = String.valueOf(oldMoment.masterStatus);
        newMoment.userid = oldMoment.uid;
        newMoment.nickname = oldMoment.userName;
        newMoment.pic = oldMoment.pic;
        newMoment.school = oldMoment.school;
        newMoment.comment = oldMoment.comments;
        newMoment.likes = oldMoment.likes;
        newMoment.is_love = oldMoment.isLike ? 1 : 0;
        ExpressionEntity d_declaration = new ExpressionEntity();
        d_declaration.pic = oldMoment.pic;
        d_declaration.userid = oldMoment.uid;
        d_declaration.nickname = oldMoment.userName;
        d_declaration.school = oldMoment.school;
        d_declaration.expression_content = oldMoment.content;
        d_declaration.picture_file_list = oldMoment.images;
        d_declaration.expressed_nickname = oldMoment.target_nickname;
        d_declaration.expressed_userid = oldMoment.target_userid;
        d_declaration.expression_status = oldMoment.publishStatus;
        newMoment.d_expression = d_declaration;
        return newMoment;
    }

    /**
     * Reverse of transformTo for a type 2 item, also carrying over the Moment's wishEntity;
     * masterStatus is stored as a decimal string so that transformTo can parse it back.
     */
    public static MomentEntity transformFrom(Moment oldMoment) {
        MomentEntity newMoment = new MomentEntity(oldMoment.isLocal);
        newMoment.type = 2;
        newMoment.master_status = String.valueOf(oldMoment.masterStatus);
        newMoment.userid = oldMoment.uid;
        newMoment.nickname = oldMoment.userName;
        newMoment.pic = oldMoment.pic;
        newMoment.school = oldMoment.school;
        newMoment.comment = oldMoment.comments;
        newMoment.likes = oldMoment.likes;
        newMoment.is_love = oldMoment.isLike ? 1 : 0;
        newMoment.d_wish = oldMoment.wishEntity;
        DailyEntity d_daily = new DailyEntity();
        d_daily.daily_id = oldMoment.momentId;
        d_daily.picture_file_list = oldMoment.images;
        d_daily.daily_title = oldMoment.title;
        d_daily.daily_status = oldMoment.publishStatus;
        d_daily.daily_content = oldMoment.content;
        newMoment.d_daily = d_daily;
        return newMoment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the Parcel layout that the protected constructor reads back.
        dest.writeByte(isLocal ? (byte) 1 : (byte) 0);
        dest.writeInt(type);
        dest.writeInt(userid);
        dest.writeInt(likes);
        dest.writeInt(comment);
        dest.writeInt(is_love);
        dest.writeInt(is_attention);
        dest.writeString(nickname);
        dest.writeString(city);
        dest.writeString(school);
        dest.writeString(pic);
        dest.writeInt(gender);
        dest.writeString(add_time);
        dest.writeString(master_status);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeParcelable(d_video, flags);
        dest.writeParcelable(d_daily, flags);
        dest.writeParcelable(d_wish, flags);
        dest.writeParcelable(d_expression, flags);
        dest.writeTypedList(shownPics);
        dest.writeTypedList(likeUsers);
        dest.writeParcelable(d_activity, flags);
    }
}
