/*
 * Holds the request data for publishing a multi-person video, filled from a RecordSession. costar
 * describes the joined source video and the videos it affects, while video carries the work's own
 * metadata, location and audio details. The static from methods build each part and return null
 * for missing input, and toString turns the object into JSON. VideoBean can also travel in a
 * Parcel, whose read and write order must match.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowData;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.common.utils.FileUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布多人微视entity
 */

public class PublishMultiShowSvEntity implements Initable {


    public CostarBean costar;
    public VideoBean video;

    /**
     * Returns null only for a null session. costar is null when the session has no multi-show
     * data, while video is still filled.
     */
    public static PublishMultiShowSvEntity from(RecordSession session) {
        PublishMultiShowSvEntity multiShowEntity = null;
        if (session != null) {
            multiShowEntity = new PublishMultiShowSvEntity();
            multiShowEntity.costar = CostarBean.from(session);
            multiShowEntity.video = VideoBean.from(session);
        }
        return multiShowEntity;
    }

    public static class CostarBean implements Initable {
        /**
         * 合演的视频cover
         */
        public String cover;
        /**
         * 合演的视频短链id
         */
        public String filename;
        /**
         * 合演源视频的index
         */
        public int index;
        /**
         * 源视频id
         */
        public String parent_video_id;
        /**
         * 是否替换源视频(0:不替换    1:替换)
         */
        public int replace_flag;
        /**
         * 影响列表
         */
        public List<TargetsBean> targets;

        /**
         * Returns null when the session or its multi-show data is missing. showData.videos must
         * not be null, because the loop reads it directly.
         */
        public static CostarBean from(RecordSession session) {
            CostarBean costarBean = null;
            if (session != null && session.getSVMultiShowData()!=null) {
                SVMultiShowData showData = session.getSVMultiShowData();
                costarBean = new CostarBean();
                costarBean.cover = session.getCostarVideoCoverUrl();
                costarBean.filename = session.getCostarFileUrl();
                costarBean.parent_video_id = showData.parent_video_id;
                costarBean.replace_flag = showData.replace_flag;
                List<TargetsBean> targets = new ArrayList<>();
                // Mode 1 entries become targets, a mode 2 entry sets index, and other modes are
                // skipped. For example, modes [1 at index 0, 2 at index 1, 1 at index 2] give two
                // targets with indexes 0 and 2, and index 1. With no mode 2 entry index stays 0,
                // and with several the last one wins.
                for (SVMultiShowVideoEntity item : showData.videos) {
                    if (item.mode==1){
                        TargetsBean bean = TargetsBean.from(item);
                        if (bean!=null){
                            targets.add(bean);
                        }
                    }else if (item.mode ==2){
                        costarBean.index = item.video_index;
                    }
                }
                // targets is always a list here, empty if no entry had mode 1.
                costarBean.targets = targets;
            }
            return costarBean;
        }

        public static class TargetsBean implements Initable {
            /**
             * 微视id
             */
            public String video_id;
            /**
             * 合演视频index
             */
            public int video_index;
            /**
             * 合演视频源类型
             */
            public int video_type;

            /**
             * Copies the three fields straight from the entity, or returns null for a null entity.
             */
            public static TargetsBean from(SVMultiShowVideoEntity item) {
                TargetsBean bean = null;
                if (item != null) {
                    bean = new TargetsBean();
                    bean.video_id = item.video_id;
                    bean.video_index = item.video_index;
                    bean.video_type = item.video_type;
                }
                return bean;
            }
        }
    }

    /**
     * Metadata of the published work. String fields with an empty-string initializer are not null
     * on a fresh instance, while the rest start as null.
     */
    public static class VideoBean implements Parcelable, Initable {

        /***
         * 作品标题
         */
        public String video_title;
        /**
         * 作品描述
         */
        public String video_desc = "";
        /**
         * 所在学校
         */
        public String school = "";
        /**
         * 所在学校地标id
         */
        public int landmark_id;
        /**
         * 视频第一帧的图片
         */
        public String video_bss_img;
        /**
         * 动态图
         */
        public String video_bss_gif;
        /**
         * 音频id，选择音频时使用
         */
        public String audio_id;
        /**
         * 音频名称，选择音频时使用
         */
        public String audio_name = "";
        /**
         * 是否翻唱（0：否 1：是）
         */
        public int song_flag;
        /**
         * 话题标签id
         */
        public String topic_id = "";
        public String topic_title = "";
        /**
         * 所在市编码
         */
        public String city_code;
        /**
         * 所在区域编码
         */
        public String area_code = "";
        /**
         * 区域名称
         */
        public String area_name = "";
        /**
         * 经度
         */
        public double longitude;
        /**
         * 纬度
         */
        public double latitude;
        /**
         * 视频唯一文件名称
         */
        public String video_bss_filename;
        /**
         * 视频播放时长
         */
        public int duration;
        /**
         * 选择打榜：作品id
         */
        public String follow_id = "";
        /**
         * 用户录音文件名
         */
        public String user_audio_filename;
        /**
         * 是否允许他人合演
         */
        public int allow_heyan;
        /**
         * 录制源
         */
        public int video_source;
        /**
         * 是否添加DJ音效 0-否 1-是
         */
        public int has_dj;
        /**
         * 是否开启伴奏（0： 关闭；1：开启）
         */
        public int audio_type;
        public int audio_source;
        /**
         * 作品在列表页显示图
         */
        public String list_cover = "";
        /**
         * 用户录音id
         */
        public String user_audio_id;
        /**
         * 视频大小
         */
        public long video_filesize;
        /**
         * 视频hash
         */
        public String video_hash;
        /**
         * 视频时长
         */
        public long video_timelength;
        /**
         * 视频宽
         */
        public int width;
        /**
         * 视频高
         */
        public int height;
        /**
         * 被翻唱歌曲封面
         */
        public String audio_img = "";
        /**
         * 被翻唱类型的作品作者userid
         */
        public long audio_userid = -1;
        /**
         * 被翻唱类型的作品作者昵称
         */
        public String audio_nickname = "";

        /**
         * Reads fields in exactly the order writeToParcel writes them, so any field added or moved
         * must change both methods. video_desc is neither written nor read, so after a Parcel
         * round trip it holds its initializer value.
         */
        protected VideoBean(Parcel in) {
            video_title = in.readString();
            school = in.readString();
            landmark_id = in.readInt();
            video_bss_img = in.readString();
            video_bss_gif = in.readString();
            audio_id = in.readString();
            audio_name = in.readString();
            song_flag = in.readInt();
            topic_id = in.readString();
            topic_title = in.readString();
            city_code = in.readString();
            area_code = in.readString();
            longitude = in.readDouble();
            latitude = in.readDouble();
            video_bss_filename = in.readString();
            duration = in.readInt();
            user_audio_id = in.readString();
            user_audio_filename = in.readString();
            allow_heyan = in.readInt();
            video_source = in.readInt();
            has_dj = in.readInt();
            width =in.readInt();
            height = in.readInt();
            list_cover = in.readString();
            area_name = in.readString();
            follow_id = in.readString();
            audio_type = in.readInt();
            audio_source = in.readInt();
            video_filesize = in.readLong();
            video_hash = in.readString();
            video_timelength = in.readLong();
            audio_img = in.readString();
            audio_userid = in.readLong();
            audio_nickname = in.readString();
        }

        public VideoBean(){
        }

        /**
         * Builds instances from a Parcel through the Parcel constructor and creates typed arrays
         * for Parcelable containers.
         */
        public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
            public VideoBean createVideoBean(Parcel in) {
                return new VideoBean(in);
            }

            @Override
            public VideoBean createFromParcel(Parcel source) {
                return createVideoBean(source);
            }

            @Override
            public VideoBean[] newArray(int size) {
                return newVideoBeanArray(size);
            }

            public VideoBean[] newVideoBeanArray(int size) {
                return new VideoBean[size];
            }
        };

        public static VideoBean from(RecordSession session) {
            VideoBean video = null;
            if (session != null) {
                video = new VideoBean();
                video.list_cover = session.getCostarListCoverUrl();
                // Boolean session flags are stored as 1 or 0.
                video.allow_heyan = session.isAllowCostar() ? 1 : 0;
                video.city_code = LocationHelper.getInstance().getCityCode();
                video.area_code = LocationHelper.getInstance().getAreaCode();
                video.area_name = LocationHelper.getInstance().getAreaName();
                video.follow_id = toNotNull(session.getFollow_id());
                video.audio_type = session.isOpenAccompany() ? 1 : 0;
                // duration is the recorded duration cast to int, while the video duration is kept
                // separately in the long field video_timelength.
                video.duration = (int) session.getRecordedDuration();
                video.video_hash = session.getVideoHash();
                video.video_bss_filename = session.getVideoFileUrl();
                video.video_bss_img = session.getVideoCoverUrl();
                video.school = session.getSchool();
                // landmark_id falls back to 0 when no landmark was chosen.
                video.landmark_id = session.getLandMarkEntity() != null ? session.getLandMarkEntity().getLandmark_id() : 0;
                video.video_bss_gif = session.getVideoWebpUrl();
                video.video_timelength = session.getVideoDuration();
                // The file size is read from the file at the session's convert path when this
                // runs.
                video.video_filesize = FileUtils2.getFileSize(session.getConvertPath());
                video.has_dj = session.isAddDJAudio() ? 1 : 0;
                video.height = session.getVideoHeight();
                video.width = session.getVideoWidth();
                // video_source is 1 only when the session origin is 2, otherwise 0.
                video.video_source = session.getOrigin() == 2 ? 1 : 0;

                // Coordinates that are NaN or infinite are not copied, leaving the defaults of
                // 0.0.
                double longitude = LocationHelper.getInstance().getLongitude();
                if (!Double.isNaN(longitude) && !Double.isInfinite(longitude)) {
                    video.longitude = longitude;
                }

                double latitude = LocationHelper.getInstance().getLatitude();
                if (!Double.isNaN(latitude) && !Double.isInfinite(latitude)) {
                    video.latitude = latitude;
                }
                video.song_flag = session.getSongFlag();
                video.video_title = session.getVideoTitle();
                // Without topic info both topic fields become empty strings.
                video.topic_id = session.getTopicInfo() == null ? "" : session.getTopicInfo().getTopic_id();
                video.topic_title = session.getTopicInfo() == null ? "" : session.getTopicInfo().getTopic_title();
                video.user_audio_filename = session.getUser_audio_filename();
                video.audio_source = session.getAudio_source();
                // toNotNull turns a null from the session into an empty string for these audio
                // fields and for follow_id. Fields copied directly, such as video_title or
                // video_hash, may stay null.
                video.audio_name = toNotNull(session.getAudioName());
                video.audio_img = toNotNull(session.getAudioCover());
                video.audio_userid = session.getAudio_userid();
                video.audio_nickname = toNotNull(session.getAudio_nickname());
                video.audio_id = toNotNull(session.getAudioId());
            }
            return video;
        }

        /**
         * Maps null to an empty string and returns any other string unchanged.
         */
        public static String toNotNull(String str){
            return str == null?"":str;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here defines the Parcel layout read back by the Parcel constructor; both
         * lists hold the same 34 fields in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(video_title);
            dest.writeString(school);
            dest.writeInt(landmark_id);
            dest.writeString(video_bss_img);
            dest.writeString(video_bss_gif);
            dest.writeString(audio_id);
            dest.writeString(audio_name);
            dest.writeInt(song_flag);
            dest.writeString(topic_id);
            dest.writeString(topic_title);
            dest.writeString(city_code);
            dest.writeString(area_code);
            dest.writeDouble(longitude);
            dest.writeDouble(latitude);
            dest.writeString(video_bss_filename);
            dest.writeInt(duration);
            dest.writeString(user_audio_id);
            dest.writeString(user_audio_filename);
            dest.writeInt(allow_heyan);
            dest.writeInt(video_source);
            dest.writeInt(has_dj);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(list_cover);
            dest.writeString(area_name);
            dest.writeString(follow_id);
            dest.writeInt(audio_type);
            dest.writeInt(audio_source);
            dest.writeLong(video_filesize);
            dest.writeString(video_hash);
            dest.writeLong(video_timelength);
            dest.writeString(audio_img);
            dest.writeLong(audio_userid);
            dest.writeString(audio_nickname);
        }
    }

    @Override
    public String toString() {
        // Serializes the entity to JSON with JsonUtil.
        return JsonUtil.toJson(this);
    }
}
