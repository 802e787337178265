/*
 * Holds everything about one short-video recording session, from the chosen music and the recorded
 * segments through effects, covers and server results, and carries it between Android components
 * as a Parcelable. Its files live under a folder keyed by user and session id from getRootFolder,
 * and the lazy path getters pick their names there on first use. Recording appends segments with
 * generatorSegmentFile, and getMergeInputPath lists them for merging into getMergePath. An effect
 * needs two calls: addEffect for the list and addEffectNode for its boundary nodes, which
 * getConvertEffectList later turns into back-to-back intervals. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.module.distinguishsong.TrackSongEntity;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowData;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankItemEntity;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;
import com.zaltatro.common.player.liveplayer.mvplayer.EffectParam;
import com.zaltatro.common.player.liveplayer.mvplayer.FileSegment;
import com.zaltatro.common.player.liveplayer.mvplayer.MVController;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.async.Task;
import com.zaltatro.fanxing.shortvideo.async.TaskCallback;
import com.zaltatro.fanxing.shortvideo.async.TaskRunner;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

public class RecordSession implements Parcelable, Initable, Cloneable {

    private static final String TAG = "RecordSession";
    /**
     * Seven days in milliseconds, 604,800,000, which still fits in an int; isExpired compares
     * elapsed-realtime differences against it.
     */
    private static final int EXPIRED_TIME_7_DAYS = 1000 * 3600 * 24 * 7;

    private static final int MIN_EFFECT_DURATION = 500;
    // test
    private static final String[] test_source = {
            "http://video.example/test/1.mp4",
            "http://video.example/test/2.mp4",
            "http://video.example/test/3.mp4",
            "http://video.example/test/4.mp4"
    };

    /**
     * Rebuilds a session through the protected Parcel constructor, so the field order is the one
     * writeToParcel defines.
     */
    public static final Creator<RecordSession> CREATOR = new Creator<RecordSession>() {
        @Override
        public RecordSession createFromParcel(Parcel in) {
            return new RecordSession(in);
        }

        @Override
        public RecordSession[] newArray(int size) {
            return new RecordSession[size];
        }
    };

    // 会话编号
    private String mSessionId;
    /**
     * Baseline in SystemClock.elapsedRealtime milliseconds, set when the session is constructed
     * and changeable through setExpire; isExpired measures from it.
     */
    private long mExpire;

    // 音乐相关数据
    private int is_user_audio;
    private int audio_source;
    private long audio_userid;
    private String audio_nickname;
    private String follow_id;
    private String audioId;         // 音乐id
    private String audioAuthor = "";        // 歌手名
    private String audioName = "";          // 音乐名
    private String audioCover = "";         // 歌曲封面
    private String audioPath;       // 音乐文件路径
    private long audioStartMls;          // 音乐起始时间
    private long audioEndMls;            // 音乐结束时间
    private String audioChords = "";        // 和弦
    private String audioDbeats = "";        // 节奏
    private String audioTonality = "";      // 调式

    // dj 相关
    private AudioDJEntity mDJEntity;
    private String accompanyPath;   // 伴奏文件路径，根据伴奏路径判断是否有伴奏。
    private String lyricPath = "";             // 歌词文件路径，根据歌词文件判断是否显示歌词。
    private AudioEntity mAudioEntity;

    // 标准曲库的歌曲，标记这首歌的类型
    private int songFlag;
    // 用户曲库的歌名
    private String user_audio_filename = "";
    // 用户曲库的歌曲id
    private String user_audio_id = "";
    // 用户曲库录音路径
    private String mUserAudioPath;
    private String mUserAudioFingerPath;

    private TrackSongEntity mTrackSongEntity;

    // ---- end of 音乐相关数据

    private String source = "normal"; // 视频来源，默认normal

    // 是否显示歌词
    private boolean isShowLyric = true;

    // 是否允许合唱
    private boolean isAllowCostar = true;

    // 是否选择伴奏
    private boolean isOpenAccompany = false;

    private boolean isAddDJAudio = false;

    // 话题数据
    private TopicEntity mTopicInfo;
    // 多人互动数据
    private SVMultiShowData mSVMultiShowData;
    // PK数据
    private PKItemEntity mPKEntity;
    // BGRank数据
    private BGRankItemEntity mBGRankEntity;
    // 地标数据
    private LandMarkEntity mLandMarkEntity;

    // 发布视频
    private int videoWidth;
    private int videoHeight;
    // 发布视频的封面
    private String videoCover;
    // 合唱视频的封面
    private String costarVideoCover;
    // 合唱视频动画Webp封面
    private String costarVideoWebpCover;
    // Webp封面生成起始时间毫秒
    private long webpCoverStartMls;
    // 发布视频的animWebp
    private String videoWebpCover;
    // 合并生成的视频
    private String videoMergePath;
    // 转码后的视频
    private String videoConvertPath;
    // 合唱视频转码地址
    private String videoCostarPath;
    // 合唱列表封面
    private String costarListCoverPath;

    // 服务器返回的数据
    private String videoTitle; // 视频的标题
    private String videoCoverUrl;
    private String costarVideoCoverUrl;
    private String costarVideoWebpCoverUrl;
    private String videoWebpUrl;
    private String videoFileUrl;
    private String videoHash;
    private String costarFileUrl; // 合唱视频播放地址
    private String costarListCoverUrl; // 合唱列表封面

    private String school = "";

    // 视频时长ms
    private long mVideoDuration;
    
    // 视频音量
    private int mVideoVol;
    // BGM音量
    private int mBGMVol;
    // 保存到本地的视频路径
    private String saveLocalPath;

    private int mSrc = 1;

    private int mOrigin = 1;

    // 清除缓存时是否删除转码文件
    private boolean removeCache = true;

    // 录制时间限制index
    private int mRecordLimitIndex = -1;

    /**
     * Segments in recording order; the last is the one being recorded, and getRecordedDuration
     * spans from the first one's start to the last one's end.
     */
    private List<RecordFileSegment> mFileSegment;    // 录制的片段
    // 多人互动全部录像片段
    private ArrayList<FileSegment> mMultiShowAllSeg;

    // start of ----- 特效相关
    private int index = 0;
    /**
     * Effects in the order added; each carries the counter value from addEffect, and the higher
     * value wins where effects overlap.
     */
    private List<EffectParam> mEffectList;
    private List<MVController.TextWM> mTextWMs;
    /**
     * Boundary nodes sorted by start time through SvEffectNodeComparator; each effect adds a typed
     * start node and an end node one millisecond past its end.
     */
    private TreeSet<EffectNode> mNodes;
    private WishEntity mWishEntity;
    // end of ----- 特效相关

    public List<MVController.TextWM> getTextWMs() {
        return mTextWMs;
    }

    /**
     * Copies into the existing list instead of replacing it, so a list obtained earlier from
     * getTextWMs sees the new content; a null argument makes addAll throw.
     */
    public void setTextWMs(List<MVController.TextWM> mTextWMs) {
        this.mTextWMs.clear();
        this.mTextWMs.addAll(mTextWMs);
    }

    public AudioEntity getAudioEntity() {
        return mAudioEntity;
    }

    public void setAudioEntity(AudioEntity audioEntity) {
        this.mAudioEntity = audioEntity;
    }

    public boolean isUserAudio(){
        return is_user_audio == 1;
    }

    public void setIs_user_audio(int is_user_audio) {
        this.is_user_audio = is_user_audio;
    }

    public TrackSongEntity getTrackSongEntity() {
        return mTrackSongEntity;
    }

    public void setTrackSongEntity(TrackSongEntity trackSongEntity) {
        mTrackSongEntity = trackSongEntity;
    }

    /**
     * Double-checked lazy init under the class-wide lock: the first call picks a random .jpg name
     * in the session folder, and later calls return that same path until a setter changes it. The
     * other cover and video path getters follow the same pattern.
     */
    public String getCostarListCoverPath() {
        if (costarListCoverPath == null) {
            synchronized (RecordSession.class) {
                if (costarListCoverPath == null) {
                    costarListCoverPath = getRootFolder() + UUID.randomUUID().toString() + ".jpg";
                }
            }
        }
        return costarListCoverPath;
    }

    public void setCostarListCoverPath(String costarListCoverPath) {
        this.costarListCoverPath = costarListCoverPath;
    }

    public String getCostarListCoverUrl() {
        return costarListCoverUrl;
    }

    public void setCostarListCoverUrl(String costarListCoverUrl) {
        this.costarListCoverUrl = costarListCoverUrl;
    }

    public String getCostarFileUrl() {
        return costarFileUrl;
    }

    public void setCostarFileUrl(String costarFileUrl) {
        this.costarFileUrl = costarFileUrl;
    }

    /**
     * Uses a fixed file name rather than a random one, so every session gets the same name inside
     * its own folder.
     */
    public String getCostarVideoWebpCover() {
        if (costarVideoWebpCover == null) {
            synchronized (RecordSession.class) {
                if (costarVideoWebpCover == null) {
                    costarVideoWebpCover = getRootFolder() + "costar_anim_container.webp";
                }
            }
        }
        return costarVideoWebpCover;
    }

    public void setCostarVideoWebpCover(String costarVideoWebpCover) {
        this.costarVideoWebpCover = costarVideoWebpCover;
    }

    public String getCostarVideoWebpCoverUrl() {
        return costarVideoWebpCoverUrl;
    }

    public void setCostarVideoWebpCoverUrl(String costarVideoWebpCoverUrl) {
        this.costarVideoWebpCoverUrl = costarVideoWebpCoverUrl;
    }

    public String getSessionId() {
        return mSessionId;
    }
    
    /**
     * 最后一次操作之后的七天内有效
     */
    public final boolean isExpired() {
        // Time since the baseline in mExpire; e.g. a baseline of 1,000,000 counts as expired once
        // elapsedRealtime reaches 605,800,000.
        return (SystemClock.elapsedRealtime() - mExpire) >= EXPIRED_TIME_7_DAYS;
    }

    public void setExpire(long mExpire) {
        this.mExpire = mExpire;
    }

    public long getExpire() {
        return mExpire;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getAudioAuthor() {
        return audioAuthor;
    }

    public void setAudioAuthor(String singer) {
        this.audioAuthor = singer;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioCover() {
        return audioCover;
    }

    public void setAudioCover(String audioCover) {
        this.audioCover = audioCover;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * Reads fields in the same order and with the same types as writeToParcel, so a field added to
     * one must be added to the other at the same position. init is not called here, so the lists
     * and the node set come from the parcel. saveLocalPath and mWishEntity are not in the parcel
     * and stay null.
     */
    protected RecordSession(Parcel in) {
        mSessionId = in.readString();
        mExpire = in.readLong();
        is_user_audio = in.readInt();
        audio_source = in.readInt();
        audio_userid = in.readLong();
        audio_nickname = in.readString();
        follow_id = in.readString();
        audioId = in.readString();
        audioAuthor = in.readString();
        audioName = in.readString();
        audioCover = in.readString();
        audioPath = in.readString();
        audioStartMls = in.readLong();
        audioEndMls = in.readLong();
        audioChords = in.readString();
        audioDbeats = in.readString();
        audioTonality = in.readString();
        mDJEntity = in.readParcelable(AudioDJEntity.class.getClassLoader());
        accompanyPath = in.readString();
        lyricPath = in.readString();
        mAudioEntity = in.readParcelable(AudioEntity.class.getClassLoader());
        songFlag = in.readInt();
        user_audio_filename = in.readString();
        user_audio_id = in.readString();
        mUserAudioPath = in.readString();
        mUserAudioFingerPath = in.readString();
        mTrackSongEntity = in.readParcelable(TrackSongEntity.class.getClassLoader());
        isShowLyric = in.readByte() != 0;
        isAllowCostar = in.readByte() != 0;
        isOpenAccompany = in.readByte() != 0;
        isAddDJAudio = in.readByte() != 0;
        mTopicInfo = in.readParcelable(TopicEntity.class.getClassLoader());
        mSVMultiShowData = in.readParcelable(SVMultiShowData.class.getClassLoader());
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        videoCover = in.readString();
        costarVideoCover = in.readString();
        costarVideoWebpCover = in.readString();
        webpCoverStartMls = in.readLong();
        videoWebpCover = in.readString();
        videoMergePath = in.readString();
        videoConvertPath = in.readString();
        videoCostarPath = in.readString();
        costarListCoverPath = in.readString();
        videoTitle = in.readString();
        videoCoverUrl = in.readString();
        costarVideoCoverUrl = in.readString();
        costarVideoWebpCoverUrl = in.readString();
        videoWebpUrl = in.readString();
        videoFileUrl = in.readString();
        videoHash = in.readString();
        school = in.readString();
        costarFileUrl = in.readString();
        costarListCoverUrl = in.readString();
        source = in.readString();
        mVideoDuration = in.readLong();
        mRecordLimitIndex = in.readInt();
        mVideoVol = in.readInt();
        mBGMVol = in.readInt();
        mSrc = in.readInt();
        mOrigin = in.readInt();
        removeCache = in.readByte() != 0;
        mFileSegment = in.createTypedArrayList(RecordFileSegment.CREATOR);
        mMultiShowAllSeg = in.createTypedArrayList(FileSegment.CREATOR);
        index = in.readInt();
        mEffectList = in.createTypedArrayList(EffectParam.CREATOR);
        mTextWMs = in.createTypedArrayList(MVController.TextWM.CREATOR);
        // The unchecked cast relies on writeToParcel having put a TreeSet at this position; the
        // set comes back through Java serialization together with its comparator.
        mNodes = (TreeSet<EffectNode>) in.readSerializable();
        mPKEntity = in.readParcelable(PKItemEntity.class.getClassLoader());
        mBGRankEntity = in.readParcelable(BGRankItemEntity.class.getClassLoader());
        mLandMarkEntity = in.readParcelable(LandMarkEntity.class.getClassLoader());
    }

    /**
     * 更新音频数据
     *
     * @param entity 音频对象
     */
    public void updateAudioInfo(AudioEntity entity) {
        if (DebugLog.debug) {
            DebugLog.infoTag(TAG, entity.toString());
        }
        // entity must not be null, because every field read below dereferences it.
        this.setFollow_id(entity.followId);
        this.setAudio_nickname(entity.nickname);
        this.setAudio_userid(entity.userid);
        this.setAudio_source(entity.audio_source);

        this.setAudioId(entity.audio_id);
        this.setStartMls(entity.start);
        this.setEndMls(entity.end);
        this.setAudioPath(entity.path);
        this.setAudioName(entity.audio_name);
        this.setAudioCover(entity.cover);
        this.setAudioAuthor(entity.author_name);

        this.setUser_audio_id(entity.user_audio_id);
        this.setIs_user_audio(entity.is_user_audio);

        // 歌词信息
        this.setLyricPath(entity.lyricPath);
        // Lyrics are shown only when the new song brings a non-empty lyric path, so switching
        // songs also resets this flag.
        this.setShowLyric(!TextUtils.isEmpty(entity.lyricPath));
        // Missing accompaniment info and an empty path both store an empty string, which
        // hasAccompany treats as no accompaniment.
        if (entity.accompanyInfo != null && !TextUtils.isEmpty(entity.accompanyInfo.path)) {
            this.setAccompanyPath(entity.accompanyInfo.path);
        } else {
            this.setAccompanyPath("");
        }

        // 音乐信息
        AudioDJEntity djEntity = new AudioDJEntity();
        djEntity.createMusicInfo(entity.path, entity.dbeats, entity.chords, entity.tonality);
        this.setDJEntity(djEntity);

        // 默认关闭
        this.setAddDJAudio(false);
        this.setOpenAccompany(false);
        this.setAudioEntity(entity);
    }

    /**
     * A new session gets a random id, which also names its folder under getRootFolder, and starts
     * its expiry clock now.
     */
    public RecordSession() {
        mSessionId = UUID.randomUUID().toString();
        mExpire = SystemClock.elapsedRealtime();
        init();
    }

    /**
     * Also sets the music clip window; e.g. 10000 and 25000 make getDuration return 15000.
     */
    public RecordSession(long mStart, long mEnd) {
        this();
        audioStartMls = mStart;
        audioEndMls = mEnd;
    }

    /**
     * Replaces the segment, effect, watermark and node collections with empty ones, so calling it
     * on a used session drops its segments and effects from memory without deleting their files.
     */
    public void init() {
            mFileSegment = new ArrayList<>();
            mEffectList = new ArrayList<>();
            mTextWMs = new ArrayList<>();
            SvEffectNodeComparator comparator = new SvEffectNodeComparator();
            mNodes = new TreeSet<>(comparator);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getAudio_source() {
        return audio_source;
    }

    public void setAudio_source(int audio_source) {
        this.audio_source = audio_source;
    }

    public long getAudio_userid() {
        return audio_userid;
    }

    public void setAudio_userid(long audio_userid) {
        this.audio_userid = audio_userid;
    }

    public String getAudio_nickname() {
        return audio_nickname;
    }

    public void setAudio_nickname(String audio_nickname) {
        this.audio_nickname = audio_nickname;
    }

    public String getFollow_id() {
        return follow_id;
    }

    public void setFollow_id(String follow_id) {
        this.follow_id = follow_id;
    }

    /**
     * 录制的片段
     */
    public List<RecordFileSegment> getFileSegments() {
        return mFileSegment;
    }

    /**
     * Registers a new segment before recording writes to it: the path is a random .seg name in the
     * session folder, and start and end both equal startTime, so the segment has zero length until
     * its end is updated. Because it is appended last, getCurrentSegment returns it. Speed and the
     * accompaniment flag go through setters, while the accompany field is set false whatever the
     * argument is.
     */
    public String generatorSegmentFile(long startTime, boolean isOpenAccompany, int speed) {
        File f = new File(getRootFolder());
        if (!f.exists()) {
            f.mkdirs();
        }
        String segmentFile = getRootFolder() + UUID.randomUUID().toString() + ".seg";
        RecordFileSegment s = new RecordFileSegment(segmentFile);
        s.accompany = false;
        s.startms = startTime;
        s.endms = startTime;
        s.setSpeed(speed);
        s.setRemoved(false);
        s.setOpenAccompany(isOpenAccompany);

        mFileSegment.add(s);
        return segmentFile;
    }

    /**
     * 返回当前特效
     */
    public EffectParam getCurrentEffect() {
        // Returns the effect added last, or null when there are none.
        if (mEffectList != null) {
            if (!mEffectList.isEmpty()) {
                return mEffectList.get(mEffectList.size() - 1);
            }
        }
        return null;
    }

    /**
     * 返回当前片段
     */
    public RecordFileSegment getCurrentSegment() {
        // The segment added last by generatorSegmentFile, or null before the first one.
        if (mFileSegment != null) {
            if (!mFileSegment.isEmpty()) {
                return mFileSegment.get(mFileSegment.size() - 1);
            }
        }
        return null;
    }

    /**
     * Spans from the first segment's start to the last one's end, so time between segments counts
     * too: segments 0–3000 and 4000–5000 give 5000. With no segments the result is 0.
     */
    public long getRecordedDuration() {
        if (mFileSegment != null && !mFileSegment.isEmpty())
            return mFileSegment.get(mFileSegment.size() - 1).endms - mFileSegment.get(0).startms;
        return 0;
    }

    /**
     * Returns a fresh random .mp4 name on each call without creating the file; only the session
     * folder is created, as a side effect of getRootFolder.
     */
    public final String generateTempMp4File() {
         return getRootFolder() + UUID.randomUUID().toString() + ".mp4";
    }

    /**
     * 生成合并文件路径
     */
    public String generateMergePath() {
        // Each call replaces the stored merge path with a new random name, so a path handed out
        // earlier is no longer the one clearCaches deletes.
        videoMergePath = getRootFolder() + UUID.randomUUID().toString() + ".mp4";
        return videoMergePath;
    }

    public String getRootFolder() {
        // The folder is keyed by the currently logged-in user id as well as the session id, so the
        // same session resolves to a different folder after the user changes. The directories are
        // created on demand, and the trailing slash lets callers append a file name directly.
        long currentUser = UserSession.getUserId();
        String rootDir = AppConfig.RECORD_ROOT_PATH + currentUser + "/" + mSessionId +"/";
        File folder = new File(rootDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return rootDir;
    }

    /**
     * 返回音乐截取的时长
     */
    public int getDuration() {
        // Length of the music clip, cast to int; e.g. start 10000 and end 25000 give 15000.
        return (int) (audioEndMls - audioStartMls);
    }

    public int getAudioDuration(){
        // Full length of the selected song, or 0 when no AudioEntity is set.
        return mAudioEntity != null ? mAudioEntity.audio_timelength : 0;
    }

    public boolean hasMusic() {
        // Music counts as present only through a non-empty audio path, not through audioId.
        return !TextUtils.isEmpty(audioPath);
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public boolean isExtractAudio() {
        // In multi-show mode only the record_sound flag decides. Otherwise audio is extracted when
        // accompaniment is on or no music path is set; e.g. music without accompaniment gives
        // false.
        return isMultiShowMode() ? isMultiShowRecordSound() : isOpenAccompany() || !hasMusic();
    }

    public List<EffectParam> getEffectList() {
        return mEffectList;
    }

    public final boolean hasEffect() {
        return !mEffectList.isEmpty();
    }

    public final void clearEffect() {
        // Clears both effect structures together, so getConvertEffectList never sees nodes whose
        // effects are gone.
        mEffectList.clear();
        mNodes.clear();
    }

    /**
     * 返回经处理的EffectParam
     */
    public final ArrayList<EffectParam> getConvertEffectList() {
        // First re-stamps every node's type with the effect that wins at its time, then pairs each
        // node with the next one to form an interval from this node's time to the next node's
        // time; the last node starts no interval. E.g. effect A over 1000–2000 and effect B over
        // 3000–4000 give nodes at 1000, 2001, 3000 and 4001, and the result A 1000–2001, type -1
        // 2001–3000, B 3000–4001. With no nodes, first throws and the empty list is returned.
        ArrayList<EffectParam> list = new ArrayList<>();
        for (EffectNode n : mNodes) {
            int effectType = checkEffectType(n);
            n.setEffectType(effectType);
        }
        try {
            EffectNode cur = mNodes.first();
            if (cur != null) {
                while (true) {
                    EffectNode next = mNodes.higher(cur);
                    if (next == null) break;
                    list.add(new EffectParam(cur.getEffectType(), cur.getStartTime(), next.getStartTime()));
                    cur = next;
                }
            }
        } catch (Exception e) {
            return list;
        }
        FxLogger.debug(TAG, list.toString());
        return list;
    }

    /**
     * 删除特效
     *
     * @param p
     */
    public final void removeEffect(EffectParam p) {
        // Undoes addEffect and addEffectNode: the effect leaves the list, and the nodes at its
        // start time and at its end plus one are dropped.
        mEffectList.remove(p);
        removeNodeAt(p.getmStartTime());
        removeNodeAt(p.getmEndTime() + 1);
    }

    /**
     * Scans linearly because the set's comparator never returns 0, so TreeSet.remove could not
     * find a matching node. Only the first node at the given time is removed, so when two nodes
     * share a time one of them stays.
     */
    private void removeNodeAt(int time) {
        Iterator<EffectNode> it = mNodes.iterator();
        while (it.hasNext()) {
            if (it.next().getStartTime() == time) {
                it.remove();
                return;
            }
        }
    }

    /**
     * 添加特效
     *
     * @param p
     */
    public final void addEffect(EffectParam p) {
        // Takes the next counter value, so later effects override earlier ones in checkEffectType.
        // No nodes are added here, so addEffectNode must be called too.
        p.setmIndex(index++);
        mEffectList.add(p);
    }

    /**
     * 添加特效节点
     */
    public final void addEffectNode(EffectParam p) {
        // The end node sits at end plus one because contains includes the end time; its type -1 is
        // replaced when getConvertEffectList re-stamps it.
        mNodes.add(new EffectNode(p.getmEffectType(), p.getmStartTime()));
        mNodes.add(new EffectNode(-1, p.getmEndTime() + 1));
        FxLogger.debug(TAG, "add node : " + p.getmStartTime() + " , " + p.getmEndTime());
    }

    public final TreeSet<EffectNode> getNodes() {
        return mNodes;
    }

    /**
     * 检查当前时间的特效类型
     *
     * @param n
     */
    public final int checkEffectType(EffectNode n) {
        // Returns the type of the covering effect with the highest index, or -1 when no effect
        // covers the node's time. E.g. index 0 over 0–5000 and index 1 over 2000–3000: time 2500
        // gets index 1's type and time 4000 gets index 0's type.
        int effectType = -1;
        EffectParam tmp = null;
        for (EffectParam param : mEffectList) {
            if (tmp == null && contains(param, n.getStartTime())) {
                tmp = param;
                effectType = tmp.getmEffectType();
            } else if (contains(param, n.getStartTime())) {
                if ( tmp != null && tmp.getmIndex() < param.getmIndex() /* 后面的覆盖前面的 */) {
                    tmp = param;
                    effectType = param.getmEffectType();
                }
            }
        }
        return effectType;
    }

    private boolean contains(EffectParam param, int t) {
        // Both ends are inclusive, so an effect over 1000–2000 covers 2000 but not 2001.
        return param.getmStartTime() <= t && param.getmEndTime() >= t;
    }

    /**
     * 清除所有生成的文件，包括视频分支、拼接文件
     * removeCache 为 true 时同时删除转码文件
     */
    public final void clearCaches() {
        // Deletion runs on a background task and reads the path fields when the task runs, not
        // when it is scheduled; the callback ignores the outcome. Segment files, the cover, the
        // animated cover and the merged file are targeted, while costar files and the folder
        // itself are left in place.
        TaskRunner.runAsync(new Task<Void>() {
            @Override
            public Void call() {
                if (mFileSegment != null && mFileSegment.size() > 0) {
                    for (RecordFileSegment s : mFileSegment) {
                        remove(s.path);
                    }
                }
                remove(videoCover);
                remove(videoWebpCover);
                remove(videoMergePath);
                if (removeCache) {
                    remove(videoConvertPath);
                }
                return null;
            }
        }, new TaskCallback<Void>() {
            @Override
            public void onResult(Void aVoid) {

            }

            @Override
            public void onEmpty() {

            }
        });
    }

    public void remove(String path) {
        // Null or empty paths are skipped, and exceptions are printed rather than thrown, so one
        // failing file does not stop the rest of clearCaches.
        if (!TextUtils.isEmpty(path)) {
            try {
                FxLogger.debug(TAG, "remove:" + path);
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getMergePath() {
        // Creates a merge path on first use; later calls return it until generateMergePath or
        // setMergePath changes it.
        if (TextUtils.isEmpty(videoMergePath)) {
            generateMergePath();
        }
        return videoMergePath;
    }

    /**
     * 返回合并的输入文件路径
     */
    public String getMergeInputPath() {
        // The list file sits beside the merged output and is rewritten from the current segments
        // on every call.
        String parentPath = FileUtils2.getParentPath(getMergePath());
        String mergeInputPath = parentPath + File.separator + "mergeInput.txt";
        // 创建新文件
        createMergeInputContent(mergeInputPath);
        return mergeInputPath;
    }

    private void createMergeInputContent(String mergeInputPath) {
        List<RecordFileSegment> list = getFileSegments();
        // With no segments nothing is written, so any list file from an earlier call stays as it
        // was.
        if (list == null || list.size() == 0) return;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            // 每行写入一个片段的完整文件路径
            stringBuffer.append(String.format("file %s", list.get(i).getPath()));
            if (i < list.size() - 1) {
                stringBuffer.append("\n");
            }
        }
        String content = stringBuffer.toString();
        if (!TextUtils.isEmpty(content)) {
            FileUtils2.writeToFile(content, mergeInputPath);
        }
        if (DebugLog.debug) {
            DebugLog.infoTag(TAG, String.format("content:%s", content));
        }
    }

    public String getConvertPath() {
        // Lazily picks a temp .mp4 name like the cover getters; clearCaches deletes this file only
        // when removeCache is true.
        if (videoConvertPath == null) {
            synchronized (RecordSession.class) {
                if (videoConvertPath == null) {
                    videoConvertPath = generateTempMp4File();
                }
            }
        }
        FxLogger.debug(TAG, "getConvertPath:" + videoConvertPath);
        return videoConvertPath;
    }

    public String getVideoCostarPath() {
        // Lazily picks a temp .mp4 name; getMultiShowAllSegments uses it for the preview-mode
        // entry.
        if (videoCostarPath == null) {
            synchronized (RecordSession.class) {
                if (videoCostarPath == null) {
                    videoCostarPath = generateTempMp4File();
                }
            }
        }
        FxLogger.debug(TAG, "getVideoCostarPath:" + videoCostarPath);
        return videoCostarPath;
    }

    public String getCostarVideoCover() {
        if (costarVideoCover == null) {
            synchronized (RecordSession.class) {
                if (costarVideoCover == null) {
                    costarVideoCover = getRootFolder() + UUID.randomUUID().toString() + ".jpg";
                }
            }
        }
        return costarVideoCover;
    }

    public void setCostarVideoCover(String costarVideoCover) {
        this.costarVideoCover = costarVideoCover;
    }

    public String getVideoCover() {
        if (videoCover == null) {
            synchronized (RecordSession.class) {
                if (videoCover == null) {
                    videoCover = getRootFolder() + UUID.randomUUID().toString() + ".jpg";
                }
            }
        }
        return videoCover;
    }

    public String getVideoWebpCover() {
        if (videoWebpCover == null) {
            synchronized (RecordSession.class) {
                if (videoWebpCover == null) {
                    // Fixed name in the session folder; clearCaches deletes it along with the
                    // other generated files.
                    videoWebpCover = getRootFolder() + "anim_container.webp";
                }
            }
        }
        return videoWebpCover;
    }

    public void setvideoWebpCover(String videoWebpCover) {
        this.videoWebpCover = videoWebpCover;
    }

    public void setMergePath(String videoMergePath) {
        this.videoMergePath = videoMergePath;
    }

    public void setCostarPath(String videoCostarPath){
        this.videoCostarPath = videoCostarPath;
    }

    public void setConvertPath(String videoConvertPath) {
        this.videoConvertPath = videoConvertPath;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public String getCostarVideoCoverUrl() {
        return costarVideoCoverUrl;
    }

    public void setCostarVideoCoverUrl(String costarVideoCoverUrl) {
        this.costarVideoCoverUrl = costarVideoCoverUrl;
    }

    public String getVideoWebpUrl() {
        return videoWebpUrl;
    }

    public void setVideoWebpUrl(String webpUrl) {
        this.videoWebpUrl = webpUrl;
    }

    public String getVideoFileUrl() {
        return videoFileUrl;
    }

    public void setVideoFileUrl(String videoFileUrl) {
        this.videoFileUrl = videoFileUrl;
    }

    public String getVideoHash() {
        return videoHash;
    }

    public void setVideoHash(String videoHash) {
        this.videoHash = videoHash;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public long getVideoDuration() {
        return mVideoDuration;
    }

    public void setVideoDuration(long mVideoDuration) {
        this.mVideoDuration = mVideoDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read at the same position in the Parcel constructor;
        // reordering either side corrupts every field after it.
        dest.writeString(mSessionId);
        dest.writeLong(mExpire);

        dest.writeInt(is_user_audio);
        dest.writeInt(audio_source);
        dest.writeLong(audio_userid);
        dest.writeString(audio_nickname);
        dest.writeString(follow_id);

        dest.writeString(audioId);
        dest.writeString(audioAuthor);
        dest.writeString(audioName);
        dest.writeString(audioCover);
        dest.writeString(audioPath);
        dest.writeLong(audioStartMls);
        dest.writeLong(audioEndMls);
        dest.writeString(audioChords);
        dest.writeString(audioDbeats);
        dest.writeString(audioTonality);
        dest.writeParcelable(mDJEntity, flags);
        dest.writeString(accompanyPath);
        dest.writeString(lyricPath);
        dest.writeParcelable(mAudioEntity, flags);
        dest.writeInt(songFlag);
        dest.writeString(user_audio_filename);
        dest.writeString(user_audio_id);
        dest.writeString(mUserAudioPath);
        dest.writeString(mUserAudioFingerPath);
        dest.writeParcelable(mTrackSongEntity,flags);

        dest.writeByte(isShowLyric ? (byte) 1 : (byte) 0);
        dest.writeByte(isAllowCostar ? (byte) 1 : (byte) 0);
        dest.writeByte(isOpenAccompany ? (byte) 1 : (byte) 0);
        dest.writeByte(isAddDJAudio ? (byte) 1 : (byte) 0);
        dest.writeParcelable(mTopicInfo, flags);

        dest.writeParcelable(mSVMultiShowData, flags);

        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeString(videoCover);
        dest.writeString(costarVideoCover);
        dest.writeString(costarVideoWebpCover);
        dest.writeLong(webpCoverStartMls);
        dest.writeString(videoWebpCover);
        dest.writeString(videoMergePath);
        dest.writeString(videoConvertPath);
        dest.writeString(videoCostarPath);
        dest.writeString(costarListCoverPath);

        dest.writeString(videoTitle);
        dest.writeString(videoCoverUrl);
        dest.writeString(costarVideoCoverUrl);
        dest.writeString(costarVideoWebpCoverUrl);
        dest.writeString(videoWebpUrl);
        dest.writeString(videoFileUrl);
        dest.writeString(videoHash);
        dest.writeString(school);
        dest.writeString(costarFileUrl);
        dest.writeString(costarListCoverUrl);
        dest.writeString(source);

        dest.writeLong(mVideoDuration);
        dest.writeInt(mRecordLimitIndex);
        dest.writeInt(mVideoVol);
        dest.writeInt(mBGMVol);

        dest.writeInt(mSrc);
        dest.writeInt(mOrigin);
        // Booleans go out as one byte, 1 for true and 0 for false, and are read back as nonzero.
        dest.writeByte(removeCache ? (byte)  1 : (byte) 0);
        dest.writeTypedList(mFileSegment);
        dest.writeTypedList(mMultiShowAllSeg);
        dest.writeInt(index);
        dest.writeTypedList(mEffectList);
        dest.writeTypedList(mTextWMs);
        // Written with Java serialization, which carries the TreeSet's comparator as well;
        // SvEffectNodeComparator implements Serializable for this.
        dest.writeSerializable(mNodes);

        dest.writeParcelable(mPKEntity, flags);
        dest.writeParcelable(mBGRankEntity, flags);
        dest.writeParcelable(mLandMarkEntity, flags);
    }

    public int getRecordLimitIndex() {
        return mRecordLimitIndex;
    }

    public void setRecordLimitIndex(int mRecordLimitIndex) {
        this.mRecordLimitIndex = mRecordLimitIndex;
    }
    
    public int getVideoVol() {
        return mVideoVol;
    }

    public void setVideoVol(int mVideoVol) {
        this.mVideoVol = mVideoVol;
    }

    public int getBGMVol() {
        return mBGMVol;
    }

    public void setBGMVol(int mBGMVol) {
        this.mBGMVol = mBGMVol;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Copies into the existing list; null just clears it.
     */
    public void setEffectList(List<EffectParam> effectList) {
        this.mEffectList.clear();
        if (effectList != null) {
            this.mEffectList.addAll(effectList);
        }
    }

    /**
     * addAll reinserts each node through this set's comparator, so nodes that share a time are all
     * kept.
     */
    public void setNodes(TreeSet<EffectNode> nodes) {
        this.mNodes.clear();
        if (nodes != null) {
            this.mNodes.addAll(nodes);
        }
    }

    /**
     * One boundary in the effect timeline: a start time plus the effect type active from that time
     * until the next node. The type is mutable because getConvertEffectList overwrites it.
     */
    public static class EffectNode implements Serializable, Cloneable, Comparable {

        private int mEffectType;
        private int mStartTime;

        public EffectNode(int mEffectType, int mStartTime) {
            this.mEffectType = mEffectType;
            this.mStartTime = mStartTime;
        }

        public void setEffectType(int mEffectType) {
            this.mEffectType = mEffectType;
        }

        public int getEffectType() {
            return mEffectType;
        }

        public int getStartTime() {
            return mStartTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EffectNode that = (EffectNode) o;

            // Equality and the hash use both fields, while compareTo looks only at the start time.
            if (mEffectType != that.mEffectType) return false;
            return mStartTime == that.mStartTime;

        }

        @Override
        public int hashCode() {
            int result = mEffectType;
            result = 31 * result + mStartTime;
            return result;
        }

        @Override
        public int compareTo(Object another) {
            final EffectNode that = (EffectNode) another;
            // Orders by start time alone; the session's node set is sorted by
            // SvEffectNodeComparator instead.
            return mStartTime > that.mStartTime ?
                    1 : mStartTime < that.mStartTime ?
                    -1 : 0;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return (EffectNode) super.clone();
        }
    }

    public boolean isShowLyric() {
        return isShowLyric;
    }

    public void setShowLyric(boolean isShowLyric) {
        this.isShowLyric = isShowLyric;
    }

    public boolean isAllowCostar() {
        return isAllowCostar;
    }

    public void setAllowCostar(boolean isAllowCostar) {
        this.isAllowCostar = isAllowCostar;
    }

    public boolean isOpenAccompany() {
        return isOpenAccompany;
    }

    public void setOpenAccompany(boolean openAccompany) {
        this.isOpenAccompany = openAccompany;
    }

    public void setDJEntity(AudioDJEntity entity) {
        this.mDJEntity = entity;
    }

    public AudioDJEntity getDJEntity() {
        return mDJEntity;
    }

    public String getAccompanyPath() {
        return accompanyPath;
    }

    public boolean hasAccompany() {
        // An empty accompaniment path, as updateAudioInfo stores when there is none, counts as no
        // accompaniment.
        return !TextUtils.isEmpty(this.accompanyPath);
    }

    public boolean hasLyric() {
        return !TextUtils.isEmpty(this.lyricPath);
    }

    public void setAccompanyPath(String accompanyPath) {
        this.accompanyPath = accompanyPath;
    }

    public String getAudioChords() {
        return audioChords;
    }

    public void setAudioChords(String audioChords) {
        this.audioChords = audioChords;
    }

    public String getAudioDbeats() {
        return audioDbeats;
    }

    public void setAudioDbeats(String audioDbeats) {
        this.audioDbeats = audioDbeats;
    }

    public String getAudioTonality() {
        return audioTonality;
    }

    public void setAudioTonality(String audioTonality) {
        this.audioTonality = audioTonality;
    }

    public long getStartMls() {
        return audioStartMls;
    }

    public void setStartMls(long mStartMls) {
        this.audioStartMls = mStartMls;
    }

    public long getEndMls() {
        return audioEndMls;
    }

    public void setEndMls(long mEndMls) {
        this.audioEndMls = mEndMls;
    }

    public boolean isAddDJAudio() {
        return isAddDJAudio;
    }

    public void setAddDJAudio(boolean isAddDJAudio) {
        this.isAddDJAudio = isAddDJAudio;
    }

    public int getSongFlag() {
        return songFlag;
    }

    public void setSongFlag(int songFlag) {
        this.songFlag = songFlag;
    }

    public String getUser_audio_filename() {
        return user_audio_filename;
    }

    public void setUser_audio_filename(String user_audio_filename) {
        this.user_audio_filename = user_audio_filename;
    }

    public String getUser_audio_id() {
        return user_audio_id;
    }

    public void setUser_audio_id(String user_audio_id) {
        this.user_audio_id = user_audio_id;
    }

    public void setSVMultiShowData(SVMultiShowData SVMultiShowData) {
        this.mSVMultiShowData = SVMultiShowData;
    }

    public String getUserAudioPath() {
        // Unlike the cover getters this lazy init takes no lock, and it also picks a new name when
        // the path was set to an empty string.
        if (TextUtils.isEmpty(mUserAudioPath)) {
            mUserAudioPath = getRootFolder() + UUID.randomUUID().toString() + ".m4a";
        }
        return mUserAudioPath;
    }

    public void setUserAudioPath(String userAudioPath) {
        this.mUserAudioPath = userAudioPath;
    }

    public String getUserAudioFingerPath() {
        if (TextUtils.isEmpty(mUserAudioFingerPath)) {
            mUserAudioFingerPath = getRootFolder() + UUID.randomUUID().toString() + ".fp";
        }
        return mUserAudioFingerPath;
    }

    public void setUserAudioFingerPath(String userAudioFingerPath) {
        this.mUserAudioFingerPath = userAudioFingerPath;
    }

    public SVMultiShowData getSVMultiShowData() {
        return mSVMultiShowData;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public TopicEntity getTopicInfo() {
        return mTopicInfo;
    }

    public void setTopicInfo(TopicEntity mTopicInfo) {
        this.mTopicInfo = mTopicInfo;
    }

    public PKItemEntity getPKEntity() {
        return mPKEntity;
    }

    public void setPKEntity(PKItemEntity mPKEntity) {
        this.mPKEntity = mPKEntity;
    }

    public BGRankItemEntity getBGRankEntity() {
        return mBGRankEntity;
    }

    public void setBGRankEntity(BGRankItemEntity mBGRankEntity) {
        this.mBGRankEntity = mBGRankEntity;
    }

    public LandMarkEntity getLandMarkEntity() {
        return mLandMarkEntity;
    }

    public void setLandMarkEntity(LandMarkEntity landMarkEntity) {
        this.mLandMarkEntity = landMarkEntity;
    }

    public int getSrc() {
        return mSrc;
    }

    public void setSrc(int mSrc) {
        this.mSrc = mSrc;
    }

    public int getOrigin() {
        return mOrigin;
    }

    public void setOrigin(int origin) {
        this.mOrigin = origin;
    }

    public boolean isRemoveCache() {
        return removeCache;
    }

    public void setRemoveCache(boolean removeCache) {
        this.removeCache = removeCache;
    }

    public boolean isMultiShowMode() {
        // Multi-show mode needs data with at least one video; isMultiShowDoubleMode instead checks
        // for exactly two videos on its own.
        return mSVMultiShowData != null && mSVMultiShowData.videos != null && !mSVMultiShowData.videos.isEmpty();
    }

    public boolean isMultiShowMusicMode() {
        // Requires multi-show mode plus audio data attached to it.
        return isMultiShowMode() && mSVMultiShowData.audio != null;
    }

    public boolean isMultiShowRecordSound() {
        return isMultiShowMode() && mSVMultiShowData.record_sound == 1;
    }

    public boolean isMultiShowDoubleMode() {
        return mSVMultiShowData != null && mSVMultiShowData.videos != null && mSVMultiShowData.videos.size() == 2;
    }

    public int getMultiShowSize() {
        return isMultiShowMode() ? mSVMultiShowData.videos.size() : 0;
    }

    /**
     * 检查是否在已发布片段上编辑
     */
    public boolean isRePublishStatus() {
        // True when either a title or a merge path exists; false only when both are empty.
        return !(TextUtils.isEmpty(videoTitle) && (TextUtils.isEmpty(videoMergePath)));
    }

    /**
     * 判断是否已编辑过
     */
    public boolean isEditStatus() {
        // True only when effects were added and a merged file path exists.
        if (mEffectList != null && !mEffectList.isEmpty() && !TextUtils.isEmpty(videoMergePath)) {
            return true;
        }
        return false;
    }

    public void setSaveLocalPath(String saveLocalPath) {
        this.saveLocalPath = saveLocalPath;
    }

    public String getSaveLocalPath() {
        return saveLocalPath;
    }

    public void setWishEntity(WishEntity wishEntity) {
        mWishEntity = wishEntity;
    }

    public WishEntity getWishEntity() {
        return mWishEntity;
    }

    /**
     * Never returns 0: equal times give 1, so a TreeSet using it keeps every node, even two at the
     * same time, and lookups by equality cannot succeed. It is Serializable so that the node set
     * can be written to the parcel.
     */
    public static class SvEffectNodeComparator implements Serializable, Comparator<EffectNode> {

        @Override
        public int compare(EffectNode lhs, EffectNode rhs) {
            if (lhs.getStartTime() == rhs.getStartTime())
                return 1;
            return lhs.getStartTime() < rhs.getStartTime() ? -1 : 1;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies through a JSON round trip into a new RecordSession instead of Object.clone.
        String artifactJson = JsonUtil.toJson(this);
        return JsonUtil.parse(artifactJson, RecordSession.class);
    }

    public long getWebpCoverStartMls() {
        return webpCoverStartMls;
    }

    public void setWebpCoverStartMls(long webpCoverStartMls) {
        this.webpCoverStartMls = webpCoverStartMls;
    }

    /**
     * 合并后的时长
     */
    public long getMergedFileDurationMs() {
        // Takes the larger of the stored video duration and the recorded span; e.g. 12000 stored
        // and segments spanning 15000 give 15000.
        return Math.max(mVideoDuration, getRecordedDuration());
    }


    /**
     * Returns a non-null list unchanged; for null it builds a one-element list from the first
     * entry of test_source, with mode 2.
     */
    private List<SVMultiShowVideoEntity> buildTest(List<SVMultiShowVideoEntity> list) {
        if (list == null) {
            list = new ArrayList<>();
            for (int i = 0; i < 1; i++) {
                SVMultiShowVideoEntity entity = SVMultiShowVideoEntity.from(test_source[i]);
                if (i == 0) {
                    entity.mode = 2;
                }
                list.add(entity);
            }
        }
        return list;
    }


    public List<SVMultiShowVideoEntity> getMultiShowVideos() {
        return mSVMultiShowData != null ? mSVMultiShowData.videos : null;
    }

    public boolean isUserAudioInMultiShow() {
        // Requires multi-show mode and audio data whose is_user_audio flag is 1.
        return isMultiShowMode() && mSVMultiShowData.audio != null && mSVMultiShowData.audio.is_user_audio == 1;
    }

    // 互动拼接的总视频
    public ArrayList<FileSegment> getMultiShowAllSegments() {
        // Built once and cached: later calls return the same list even if the video data changes,
        // and outside multi-show mode the field stays null until it has been built.
        if (isMultiShowMode()) {
            if (mMultiShowAllSeg == null) {
                mMultiShowAllSeg = new ArrayList<>();
                // Sorts the shared video list in place by video_index, so readers of
                // getMultiShowVideos also see the sorted order.
                Collections.sort(mSVMultiShowData.videos, new Comparator<SVMultiShowVideoEntity>() {
                    @Override
                    public int compare(SVMultiShowVideoEntity lhs, SVMultiShowVideoEntity rhs) {
                        return lhs.video_index - rhs.video_index;
                    }
                });
                for (SVMultiShowVideoEntity entity: mSVMultiShowData.videos) {
                    if (!entity.isPreviewMode()) {
                        FileSegment seg = new FileSegment(entity.localPath);
                        mMultiShowAllSeg.add(seg);
                    } else {
                        // Preview-mode entries are filled by this session's own costar recording
                        // instead of a file stored on the entity.
                        FileSegment seg = new FileSegment(getVideoCostarPath());
                        mMultiShowAllSeg.add(seg);
                    }
                }
                FxLogger.debug(TAG, "getMultiShowAllSegments: " +
                        JsonUtil.toJson(mMultiShowAllSeg));
            }
        }
        return mMultiShowAllSeg;
    }

    /**
     * 返回互动拼接视频所有是否已准备好
     */
    public boolean isMultiShowAllPrepared() {
        // Only entries with mode 1 need a local file; with no such entries, or outside multi-show
        // mode, the result is true.
        boolean prepared = true;
        if (isMultiShowMode()) {
            for (SVMultiShowVideoEntity entity: mSVMultiShowData.videos) {
                if (entity.mode == 1) {
                    prepared &= !TextUtils.isEmpty(entity.localPath);
                }
            }
        }
        return prepared;
    }

    public long getMultiShowRecordLimit() {
        if (isMultiShowMode()) {
            // Outside multi-show mode the limit is 0.
            return mSVMultiShowData.getMultiShowRecordLimit();
        }
        return 0;
    }

}
