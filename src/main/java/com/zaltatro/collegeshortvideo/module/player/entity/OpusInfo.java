/*
 * Holds one short video as received from the server, plus a few values kept only on the device,
 * and moves it between Android components as a Parcel. writeToParcel and the Parcel constructor
 * walk every field in one fixed order, the transient ones included, so the two must stay in step.
 * Identity rests on id alone: equals and hashCode compare only it, which lets lists drop repeated
 * videos. updateInfo refreshes an existing object in place from a newer copy, and isIllegal reads
 * the refreshed status_v2 to spot removed videos.
 */
package com.zaltatro.collegeshortvideo.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 短视频作品。Field names follow the server keys, so the Gson-parsed lists fill them directly;
 * OpusInfoParser maps the other lists by hand.
 */
public class OpusInfo implements Initable, Parcelable {

    /**
     * status value of a video taken down.
     */
    public static final int STATUS_REMOVED = 4;

    /**
     * Each field must be read in the Parcel constructor and written in writeToParcel at the same
     * position. It must also be copied in updateInfo if a refresh should change it. A field added
     * to only one of the two Parcel methods shifts every value read after it.
     */
    public String id; // 视频 id
    public String title; // 视频标题
    public String video_desc;
    public String filename; // 视频hashcode
    public String list_cover; // 封面
    public String gif_cover; // 封面gif
    public String gif;
    public int video_duration; // 视频时长
    public int video_filesize; // 视频文件大小
    public String add_time; // 视频添加时间
    public long user_id; // 用户id
    public int kugou_id;
    public String nick_name; // 昵称
    public String img; // 头像
    public String link; // 播放路径
    public String link_backup; // 备用播放路径
    public String mark_link; // 带水印的下载路径
    public int is_first;
    public int is_follow; // 是否关注
    public String follow_id;
    public int is_like; // 是否喜欢
    public String audio_id; // 音频id
    public int audio_source; // 音频来源
    public int audio_type;
    public String song; // 音频名字
    public String song_cover; // 音频封面
    public String audio_uid; // 音频创建者id
    public String audio_nickname; // 音频创建者昵称
    public String user_audio_id;
    public int followOffset; // 偏移值
    public int master_status;
    public int star_status; // 1表示音乐人
    public int likes; // 喜欢数
    public int views; // 观看数
    public int comments; // 评论数
    public int forwards; // 转发数
    public int cites; // 跟拍数
    public int heyan_count; // 合演数
    public int allow_heyan; // 1表示允许合演
    public String distance; // 距离
    public int is_comment;
    public String relation; // 用户关系
    public String locationName; // 位置
    public String college_name; // 学校名
    public String topic_id;
    public String topic_title;
    public int numbers; // PK编号
    public int votes; // 票数
    public String ranking; // 排名
    public String city;
    public boolean is_PK;
    /**
     * The Parcel constructor and updateInfo overwrite this starting value, so only a freshly
     * constructed object relies on it.
     */
    public int status = 1; // 0审核中 1正常 2审核未通过 4已下架 (normal unless told, as the parsers read a missing status)
    /**
     * isIllegal reads this field, not status. It stays 0 until something sets it, so a video that
     * was never refreshed never counts as removed.
     */
    public int status_v2; // 播放页拉取的最新状态
    public int god_video;
    public int god_gender;
    public int god_votes;
    public int month_god_video;
    public int month_god_votes;
    public int is_demo;
    public int is_nicevideo;
    public int video_type;
    public int lable_type; // 1、2、3为角标类型
    public String pkActivity; // 所属PK活动名
    public int pkActivityId;

    // Kept on this client only: selection, cache and play statistics.
    public transient boolean isSelect;
    /**
     * Like the other transient fields, this one is skipped by Gson under its default settings, yet
     * writeToParcel and the Parcel constructor still carry it.
     */
    public transient boolean hasCache;
    public transient long requestInfoTime; // 上次拉取详情的时间(elapsedRealtime)
    /**
     * The play statistics are only stored here. updateInfo leaves them alone and parcelling
     * carries them across.
     */
    public transient long playStartTime;
    public transient long playDuration;
    public transient int replayCount;

    /**
     * Gson uses a no-arg constructor when one exists, so field initializers run and status starts
     * at 1 for parsed objects.
     */
    public OpusInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel keeps no names
     * and order is the only link. Example: swapping video_duration and video_filesize in one
     * method alone would give each field the other's value.
     */
    protected OpusInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        video_desc = in.readString();
        filename = in.readString();
        list_cover = in.readString();
        gif_cover = in.readString();
        gif = in.readString();
        video_duration = in.readInt();
        video_filesize = in.readInt();
        add_time = in.readString();
        user_id = in.readLong();
        kugou_id = in.readInt();
        nick_name = in.readString();
        img = in.readString();
        link = in.readString();
        link_backup = in.readString();
        mark_link = in.readString();
        is_first = in.readInt();
        is_follow = in.readInt();
        follow_id = in.readString();
        is_like = in.readInt();
        audio_id = in.readString();
        audio_source = in.readInt();
        audio_type = in.readInt();
        song = in.readString();
        song_cover = in.readString();
        audio_uid = in.readString();
        audio_nickname = in.readString();
        user_audio_id = in.readString();
        followOffset = in.readInt();
        master_status = in.readInt();
        star_status = in.readInt();
        likes = in.readInt();
        views = in.readInt();
        comments = in.readInt();
        forwards = in.readInt();
        cites = in.readInt();
        heyan_count = in.readInt();
        allow_heyan = in.readInt();
        distance = in.readString();
        is_comment = in.readInt();
        relation = in.readString();
        locationName = in.readString();
        college_name = in.readString();
        topic_id = in.readString();
        topic_title = in.readString();
        numbers = in.readInt();
        votes = in.readInt();
        ranking = in.readString();
        city = in.readString();
        // Booleans travel as one byte, read back as true for any non-zero value; writeToParcel
        // writes 1 or 0.
        is_PK = in.readByte() != 0;
        status = in.readInt();
        status_v2 = in.readInt();
        god_video = in.readInt();
        god_gender = in.readInt();
        god_votes = in.readInt();
        month_god_video = in.readInt();
        month_god_votes = in.readInt();
        is_demo = in.readInt();
        is_nicevideo = in.readInt();
        video_type = in.readInt();
        lable_type = in.readInt();
        pkActivity = in.readString();
        pkActivityId = in.readInt();
        // The client-only values are restored too, so a video handed to another screen keeps its
        // selection, its cache flag and its play statistics.
        isSelect = in.readByte() != 0;
        hasCache = in.readByte() != 0;
        requestInfoTime = in.readLong();
        playStartTime = in.readLong();
        playDuration = in.readLong();
        replayCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(video_desc);
        dest.writeString(filename);
        dest.writeString(list_cover);
        dest.writeString(gif_cover);
        dest.writeString(gif);
        dest.writeInt(video_duration);
        dest.writeInt(video_filesize);
        dest.writeString(add_time);
        dest.writeLong(user_id);
        dest.writeInt(kugou_id);
        dest.writeString(nick_name);
        dest.writeString(img);
        dest.writeString(link);
        dest.writeString(link_backup);
        dest.writeString(mark_link);
        dest.writeInt(is_first);
        dest.writeInt(is_follow);
        dest.writeString(follow_id);
        dest.writeInt(is_like);
        dest.writeString(audio_id);
        dest.writeInt(audio_source);
        dest.writeInt(audio_type);
        dest.writeString(song);
        dest.writeString(song_cover);
        dest.writeString(audio_uid);
        dest.writeString(audio_nickname);
        dest.writeString(user_audio_id);
        dest.writeInt(followOffset);
        dest.writeInt(master_status);
        dest.writeInt(star_status);
        dest.writeInt(likes);
        dest.writeInt(views);
        dest.writeInt(comments);
        dest.writeInt(forwards);
        dest.writeInt(cites);
        dest.writeInt(heyan_count);
        dest.writeInt(allow_heyan);
        dest.writeString(distance);
        dest.writeInt(is_comment);
        dest.writeString(relation);
        dest.writeString(locationName);
        dest.writeString(college_name);
        dest.writeString(topic_id);
        dest.writeString(topic_title);
        dest.writeInt(numbers);
        dest.writeInt(votes);
        dest.writeString(ranking);
        dest.writeString(city);
        // Written as 1 or 0 to match the byte read in the Parcel constructor.
        dest.writeByte((byte) (is_PK ? 1 : 0));
        dest.writeInt(status);
        dest.writeInt(status_v2);
        dest.writeInt(god_video);
        dest.writeInt(god_gender);
        dest.writeInt(god_votes);
        dest.writeInt(month_god_video);
        dest.writeInt(month_god_votes);
        dest.writeInt(is_demo);
        dest.writeInt(is_nicevideo);
        dest.writeInt(video_type);
        dest.writeInt(lable_type);
        dest.writeString(pkActivity);
        dest.writeInt(pkActivityId);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeByte((byte) (hasCache ? 1 : 0));
        dest.writeLong(requestInfoTime);
        dest.writeLong(playStartTime);
        dest.writeLong(playDuration);
        dest.writeInt(replayCount);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors among the contents.
        return 0;
    }

    /**
     * Same video id, same opus: pages de-duplicated with AndroidUtils.removeDuplicateExcluding
     * rely on it.
     */
    @Override
    public boolean equals(Object obj) {
        // Two objects are equal when obj is this very object, or when obj is an OpusInfo whose id
        // is non-null and equal to this id. Example: copies with id "42" from two pages are equal,
        // while two distinct objects whose ids are both null are not. A null obj fails instanceof
        // and gives false.
        return (obj instanceof OpusInfo) &&
                (obj == this || ((OpusInfo) obj).id != null && ((OpusInfo) obj).id.equals(id));
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hash codes, and a null id hashes to 0. Both
        // depend on the mutable id, so changing id on an object held in a hash-based set or map
        // leaves it filed under its old hash.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Android finds this field by its exact name to rebuild objects. createFromParcel hands off to
     * the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<OpusInfo> CREATOR = new Creator<OpusInfo>() {
        @Override
        public OpusInfo createFromParcel(Parcel in) {
            return new OpusInfo(in);
        }

        @Override
        public OpusInfo[] newArray(int size) {
            return new OpusInfo[size];
        }
    };

    /**
     * Takes the server fields of a freshly loaded copy of the same video. The client-side state
     * stays, and so do the PK activity name and id when the copy has none.
     */
    public void updateInfo(OpusInfo info) {
        // A null copy leaves this object as it was.
        if (info == null) return;
        // The id is copied too, so this object takes on the copy's identity for equals and
        // hashCode.
        id = info.id;
        title = info.title;
        video_desc = info.video_desc;
        filename = info.filename;
        list_cover = info.list_cover;
        gif_cover = info.gif_cover;
        gif = info.gif;
        video_duration = info.video_duration;
        video_filesize = info.video_filesize;
        add_time = info.add_time;
        user_id = info.user_id;
        kugou_id = info.kugou_id;
        nick_name = info.nick_name;
        img = info.img;
        link = info.link;
        link_backup = info.link_backup;
        mark_link = info.mark_link;
        is_first = info.is_first;
        is_follow = info.is_follow;
        follow_id = info.follow_id;
        is_like = info.is_like;
        audio_id = info.audio_id;
        audio_source = info.audio_source;
        audio_type = info.audio_type;
        song = info.song;
        song_cover = info.song_cover;
        audio_uid = info.audio_uid;
        audio_nickname = info.audio_nickname;
        user_audio_id = info.user_audio_id;
        followOffset = info.followOffset;
        master_status = info.master_status;
        star_status = info.star_status;
        likes = info.likes;
        views = info.views;
        comments = info.comments;
        forwards = info.forwards;
        cites = info.cites;
        heyan_count = info.heyan_count;
        allow_heyan = info.allow_heyan;
        distance = info.distance;
        is_comment = info.is_comment;
        relation = info.relation;
        locationName = info.locationName;
        college_name = info.college_name;
        topic_id = info.topic_id;
        topic_title = info.topic_title;
        numbers = info.numbers;
        votes = info.votes;
        ranking = info.ranking;
        city = info.city;
        is_PK = info.is_PK;
        // Both status values are copied, so a refresh whose status_v2 is 4 makes isIllegal return
        // true from then on.
        status = info.status;
        status_v2 = info.status_v2;
        god_video = info.god_video;
        god_gender = info.god_gender;
        god_votes = info.god_votes;
        month_god_video = info.month_god_video;
        month_god_votes = info.month_god_votes;
        is_demo = info.is_demo;
        is_nicevideo = info.is_nicevideo;
        video_type = info.video_type;
        lable_type = info.lable_type;
        // The PK activity values change only when the copy carries them, meaning a non-empty name
        // or a non-zero id. Example: with pkActivity "A" and pkActivityId 7 here, and an empty
        // name and id 0 in the copy, both stay "A" and 7. is_PK above, by contrast, is copied
        // whatever its value.
        if (info.pkActivity != null && info.pkActivity.length() > 0) pkActivity = info.pkActivity;
        if (info.pkActivityId != 0) pkActivityId = info.pkActivityId;
    }

    /**
     * A video whose latest status says it was taken down.
     */
    public boolean isIllegal() {
        // Example: status 4 with status_v2 0 returns false; only a status_v2 equal to 4 counts.
        return status_v2 == STATUS_REMOVED;
    }

    /**
     * Cover shown in lists: the still cover.
     */
    public String getListShowCover() {
        // Returns list_cover as it is, null included, without falling back to gif_cover.
        return list_cover;
    }

    public String getMarkLink() {
        return mark_link;
    }

    /**
     * Short text for logs.
     */
    public String getShortDesc() {
        // Example: id "12" and a null title give "[12]"; a null id prints as "[null]" followed by
        // the title.
        return "[" + id + "]" + (title == null ? "" : title);
    }

    public boolean is_PK() {
        return is_PK;
    }

    public void setIs_PK(boolean is_PK) {
        this.is_PK = is_PK;
    }

    public boolean isHasCache() {
        return hasCache;
    }

    public void setHasCache(boolean hasCache) {
        this.hasCache = hasCache;
    }

    public String getId() {
        return id;
    }

    /**
     * Changing the id changes what this object equals and its hash code.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideo_desc() {
        return video_desc;
    }

    public void setVideo_desc(String video_desc) {
        this.video_desc = video_desc;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getList_cover() {
        return list_cover;
    }

    public void setList_cover(String list_cover) {
        this.list_cover = list_cover;
    }

    public String getGif_cover() {
        return gif_cover;
    }

    public void setGif_cover(String gif_cover) {
        this.gif_cover = gif_cover;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public int getVideo_filesize() {
        return video_filesize;
    }

    public void setVideo_filesize(int video_filesize) {
        this.video_filesize = video_filesize;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public int getKugou_id() {
        return kugou_id;
    }

    public void setKugou_id(int kugou_id) {
        this.kugou_id = kugou_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink_backup() {
        return link_backup;
    }

    public void setLink_backup(String link_backup) {
        this.link_backup = link_backup;
    }

    public int getIs_first() {
        return is_first;
    }

    public void setIs_first(int is_first) {
        this.is_first = is_first;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public String getFollow_id() {
        return follow_id;
    }

    public void setFollow_id(String follow_id) {
        this.follow_id = follow_id;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public String getAudio_id() {
        return audio_id;
    }

    public void setAudio_id(String audio_id) {
        this.audio_id = audio_id;
    }

    public int getAudio_source() {
        return audio_source;
    }

    public void setAudio_source(int audio_source) {
        this.audio_source = audio_source;
    }

    public int getAudio_type() {
        return audio_type;
    }

    public void setAudio_type(int audio_type) {
        this.audio_type = audio_type;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getSong_cover() {
        return song_cover;
    }

    public void setSong_cover(String song_cover) {
        this.song_cover = song_cover;
    }

    public String getAudio_uid() {
        return audio_uid;
    }

    public void setAudio_uid(String audio_uid) {
        this.audio_uid = audio_uid;
    }

    public String getAudio_nickname() {
        return audio_nickname;
    }

    public void setAudio_nickname(String audio_nickname) {
        this.audio_nickname = audio_nickname;
    }

    public String getUser_audio_id() {
        return user_audio_id;
    }

    public void setUser_audio_id(String user_audio_id) {
        this.user_audio_id = user_audio_id;
    }

    public int getFollowOffset() {
        return followOffset;
    }

    public void setFollowOffset(int followOffset) {
        this.followOffset = followOffset;
    }

    public int getMaster_status() {
        return master_status;
    }

    public void setMaster_status(int master_status) {
        this.master_status = master_status;
    }

    public int getStar_status() {
        return star_status;
    }

    public void setStar_status(int star_status) {
        this.star_status = star_status;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getForwards() {
        return forwards;
    }

    public void setForwards(int forwards) {
        this.forwards = forwards;
    }

    public int getCites() {
        return cites;
    }

    public void setCites(int cites) {
        this.cites = cites;
    }

    public int getHeyan_count() {
        return heyan_count;
    }

    public void setHeyan_count(int heyan_count) {
        this.heyan_count = heyan_count;
    }

    public int getAllow_heyan() {
        return allow_heyan;
    }

    public void setAllow_heyan(int allow_heyan) {
        this.allow_heyan = allow_heyan;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getCollege_name() {
        return college_name;
    }

    public void setCollege_name(String college_name) {
        this.college_name = college_name;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public void setTopic_title(String topic_title) {
        this.topic_title = topic_title;
    }

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns the stored status, 1 unless set otherwise; isIllegal does not look at it.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus_v2() {
        return status_v2;
    }

    /**
     * Passing 4 here makes isIllegal return true.
     */
    public void setStatus_v2(int status_v2) {
        this.status_v2 = status_v2;
    }

    public int getGod_video() {
        return god_video;
    }

    public void setGod_video(int god_video) {
        this.god_video = god_video;
    }

    public int getGod_gender() {
        return god_gender;
    }

    public void setGod_gender(int god_gender) {
        this.god_gender = god_gender;
    }

    public int getGod_votes() {
        return god_votes;
    }

    public void setGod_votes(int god_votes) {
        this.god_votes = god_votes;
    }

    public int getMonth_god_video() {
        return month_god_video;
    }

    public void setMonth_god_video(int month_god_video) {
        this.month_god_video = month_god_video;
    }

    public int getMonth_god_votes() {
        return month_god_votes;
    }

    public void setMonth_god_votes(int month_god_votes) {
        this.month_god_votes = month_god_votes;
    }

    public int getIs_demo() {
        return is_demo;
    }

    public void setIs_demo(int is_demo) {
        this.is_demo = is_demo;
    }

    public int getIs_nicevideo() {
        return is_nicevideo;
    }

    public void setIs_nicevideo(int is_nicevideo) {
        this.is_nicevideo = is_nicevideo;
    }

    public int getVideo_type() {
        return video_type;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    public int getLable_type() {
        return lable_type;
    }

    public void setLable_type(int lable_type) {
        this.lable_type = lable_type;
    }

    public String getPkActivity() {
        return pkActivity;
    }

    /**
     * Unlike updateInfo, this setter accepts a null or empty name and stores it.
     */
    public void setPkActivity(String pkActivity) {
        this.pkActivity = pkActivity;
    }

    public int getPkActivityId() {
        return pkActivityId;
    }

    /**
     * Unlike updateInfo, this setter stores 0 as well.
     */
    public void setPkActivityId(int pkActivityId) {
        this.pkActivityId = pkActivityId;
    }

    public long getPlayStartTime() {
        return playStartTime;
    }

    public void setPlayStartTime(long playStartTime) {
        this.playStartTime = playStartTime;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public int getReplayCount() {
        return replayCount;
    }

    /**
     * No checks are made, so any int is stored as given.
     */
    public void setReplayCount(int replayCount) {
        this.replayCount = replayCount;
    }
}
