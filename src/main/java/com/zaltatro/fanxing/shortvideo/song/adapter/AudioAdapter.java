/*
 * Binds a list of audio entries to rows showing cover, name, singer, duration and favorite and
 * play controls, and runs the steps from a record tap to either opening the recorder or returning
 * the chosen entry. A row tap plays or downloads the audio through AudioDownloadHelper. A select
 * or record tap runs startDownload, then downloadLyric, then downloadAccompany, then enterRecord,
 * all sharing one LoadingDialog whose progress is split into a lyric range of 0–50 and an
 * accompaniment range of 55–100. Two listeners registered in the constructor carry download
 * progress back into that chain, and unregisterListeners must be called to detach them from the
 * shared helper instances.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.common.filemanager.DownloadController.DownloadListener2;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.core.widget.CircleProgress;
import com.zaltatro.fanxing.shortvideo.controller.ClientKeys;
import com.zaltatro.fanxing.shortvideo.song.dialog.LoadingDialog;
import com.zaltatro.fanxing.shortvideo.song.download.AccompanyDownloadHelper;
import com.zaltatro.fanxing.shortvideo.song.download.AudioDownloadHelper;
import com.zaltatro.fanxing.shortvideo.song.download.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.song.download.KrcLoader;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongCollectProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongUncollectProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 音乐列表适配器
 */
public class AudioAdapter extends com.zaltatro.fanxing.core.common.base.BaseListAdapter<AudioEntity> {
    /**
     * Used as the context for inflation, dialogs and navigation, and compared with the top
     * activity so that download callbacks are ignored while this screen is not in front.
     */
    private Activity activity;
    /**
     * enterRecord acts on 0 and 1; any other value only logs there.
     */
    private int mode;//0 普通模式，进入录制页 1.从录音页面过来，返回结果
    /**
     * The constructor sets this to 3. Value 5 shows the record button with wider end padding, 6
     * plays a row's own path directly, and 2 together with a keyword turns on match highlighting.
     */
    private int fromType;//2 为搜索
    /**
     * Set by replaceWithKeyword and appendWithKeyword and cleared by clear; bindItemView
     * highlights it only when fromType is 2.
     */
    private String keyword;
    /**
     * Filled by pausePlayback when something was playing, and replayed by restorePlayingAudio.
     */
    private AudioEntity savedEntity;
    /**
     * This and the next drawable are swapped on the singer toggle according to has_singer and
     * later taps.
     */
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    private ListView listView;
    private SongCollectProtocol favoriteAdder;
    private SongUncollectProtocol favoriteRemover;
    private VideoTopicExtraInfoEntity topicEntity;
    /**
     * Pixel values computed once from dp in the constructor; setFromType(5) replaces paddingEnd
     * with 106dp.
     */
    private int paddingStart, paddingEnd;
    /**
     * Created lazily and reused for every download; whether it is showing decides whether several
     * download callbacks continue the chain.
     */
    private LoadingDialog loadingDialog;
    /**
     * Passed through to AudioDownloadHelper.updateViewHolder unchanged.
     */
    private long recordDuration;
    /**
     * One slot for each fromType that supports a select button. updateSwipePosition clears all
     * five before setting one, so at most one holds a row index at any time.
     */
    private int positionForMode1 = -1;//from type 1
    private int positionForMode2 = -1;//from type 2
    private int positionForMode3 = -1;//from type 3
    private int positionForMode4 = -1;//from type 4
    private int positionForMode6 = -1;//from type 6
    /**
     * Turned off in getView once the remembered type-3 row is bound with an item that is not the
     * same style.
     */
    private boolean autoScrollEnabled = true;//只做一次
    private final String logTag = "AudioAdapter";
    /**
     * 音频文件下载进度监听
     */
    DownloadListener2 progressListener = new DownloadListener2() {
        @Override
        public void onItemChanged(DownloadItem downloadItem) {
            // Updates are dropped while another activity is on top, so a backgrounded list neither
            // redraws nor continues the download chain.
            if (activity == null || activity != SdkFacade.getTopActivity()) {
                return;
            }
            if (listView!=null){
                // bindItemView tags each row with its audio_id, so this finds the row only while
                // it is on screen; an off-screen row yields null and the update is skipped.
                View view = listView.findViewWithTag(downloadItem.getAudioId());
                if (null == view) {
                    if (DebugLog.isDebug) DebugLog.debugTag("devtag", "AudioAdapter progressChangeListener null == view");
                    return;
                }
                updateItem(view, downloadItem);
            }else{
                if (DebugLog.isDebug) DebugLog.debugTag("devtag", "AudioAdapter progressChangeListener mAudioListView == null");
            }
        }

        @Override
        public void onItemRemoved(String hash) {

        }
    };


    /**
     * 伴奏下载进度监听
     */
    DownloadListener2 accompanyProgressListener = new DownloadListener2() {
        @Override
        public void onItemChanged(DownloadItem downloadItem) {
            if (activity == null || activity != SdkFacade.getTopActivity()) {
                if (DebugLog.isDebug){
                    DebugLog.debugTag("devtag", "AudioAdapter accompanyProgressListener mContext==null || mContext!=ApplicationController.getTopActivity()");
                }
                return;
            }

            if (null == downloadItem || TextUtils.isEmpty(downloadItem.getAudioId()) || isEmpty()){
                if (DebugLog.isDebug) DebugLog.debugTag("devtag", "AudioAdapter accompanyProgressListener downloadItem == null || TextUtils.isEmpty(audioId = downloadItem.getAudioId()) || isEmpty()");
                return;
            }

            String audioId = downloadItem.getAudioId();
            if (DebugLog.isDebug) {
                DebugLog.debugTag(logTag, "accompany progress status:" + downloadItem.getStatus());
            }
            AudioEntity songEntity = null;

            // Matches on accompanyInfo's audio id, ignoring case. downloadAccompany attaches that
            // info before it starts the download, so entries that never reached that step are not
            // found.
            for (AudioEntity s : getDataList()) {
                if (s.accompanyInfo != null && audioId.equalsIgnoreCase(s.accompanyInfo.getAudio_id())) {
                    songEntity = s;
                    break;
                }
            }

            if (null == songEntity) {
                if (DebugLog.isDebug) DebugLog.debugTag("devtag", "AudioAdapter accompanyProgressListener songEntity == null");
                return;
            }

            AccompanyInfoEntity accompanyInfoEntity = songEntity.accompanyInfo;
            if (accompanyInfoEntity == null) {
                if (DebugLog.isDebug) DebugLog.debugTag("devtag", "AudioAdapter accompanyProgressListener null == accompanyInfo");
                return;
            }

            if (downloadItem.getStatus() == 5) {//下载中
                // Example: 3,000,000 of 4,000,000 bytes gives 0.75, then 75, which
                // setAccompanyProgress turns into 37 + 55 = 92. A zero file size gives 0 when
                // nothing is downloaded (a NaN cast) and otherwise clamps to 100.
                float pro = downloadItem.getDownloadedBytes() * 1.0F / downloadItem.getFileSize();
                int progress = (int) (pro * 100);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    setAccompanyProgress(progress);
                }
            } else if (downloadItem.getStatus() == 1) {//下载完成
                dismissLoadingDialog();
                accompanyInfoEntity.path = downloadItem.getPath();
                enterRecord(songEntity);
            } else if ((downloadItem.getStatus() == 4 || downloadItem.getStatus() == 3) &&
                    loadingDialog != null && loadingDialog.isShowing()) {
                dismissLoadingDialog();
                enterRecord(songEntity);
            }

            // Every update that passes the checks above is also handed to the helper, including
            // progress updates.
            AccompanyDownloadHelper.getInstance().handleDownloadState(activity, accompanyInfoEntity, downloadItem);
        }

        @Override
        public void onItemRemoved(String audioHash) {

        }
    };


    /**
     * Registers both listeners with the shared helpers, so each adapter built must later call
     * unregisterListeners.
     */
    public AudioAdapter(Activity activity, int mode) {
        super();
        this.activity = activity;
        AudioDownloadHelper.getInstance().addListener(progressListener);
        AccompanyDownloadHelper.getInstance().addListener(accompanyProgressListener);
        this.mode = mode;
        this.fromType = 3;
        paddingStart = AndroidUtils.dpToPx(activity, 10.0F);
        paddingEnd = AndroidUtils.dpToPx(activity, 40.0F);
        checkedDrawable = activity.getResources().getDrawable(R.drawable.ac6);
        uncheckedDrawable = activity.getResources().getDrawable(R.drawable.ac2);
        favoriteAdder = new SongCollectProtocol(activity);
        favoriteRemover = new SongUncollectProtocol(activity);
    }

    public void setRecordDuration(long recordDuration){
        this.recordDuration = recordDuration;
    }

    public void setTopicEntity(VideoTopicExtraInfoEntity topicEntity){
        this.topicEntity = topicEntity;
    }

    /**
     * Detaches the two listeners added in the constructor; without this call they keep receiving
     * updates for this adapter.
     */
    public void unregisterListeners() {
        AudioDownloadHelper.getInstance().removeListener(progressListener);
        AccompanyDownloadHelper.getInstance().removeListener(accompanyProgressListener);
    }

    /**
     * Only value 5 changes paddingEnd; other values leave the padding as it was.
     */
    public void setFromType(int fromType) {
        this.fromType = fromType;
        if (this.fromType == 5){
            paddingEnd = AndroidUtils.dpToPx(activity, 106.0F);
        }
    }

    /**
     * Row lookups in both listeners, resetVisiblePlayIcons and refreshItem all go through this
     * ListView, and they skip their work while it is null.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Reuses convertView by reading back the holder stored as its tag, then binds the item and
     * installs a row click handler bound to this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.j2, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final AudioEntity audioItem = getItem(position);

        if (null != audioItem) {
            bindItemView(viewHolder, audioItem, position);
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (DebugLog.isDebug)
                        DebugLog.debugTag("AudioAdapter", "click photo");
                    // The item is read again at click time through the captured position, so the
                    // handler acts on whatever entry holds that index now.
                    AudioEntity entity = getItem(position);
                    if (entity != null && ClickDelayHelper.allowClick()) {
                        BiController.getInstance().track(new ItemStatEvent(activity, TrackEvent.event13517));
                        // For type 6 the row plays from the path of the item bound in this pass,
                        // without asking the download helper.
                        if (fromType == 6) {
                            entity.path = audioItem.path;
                            AudioPlayer.getInstance().playAudio(entity, false);
                        } else {
                            // For every other type the helper decides whether to download the
                            // audio or play it.
                            AudioDownloadHelper.getInstance().checkDownloadOrPlay(activity, entity, mode, fromType);
                        }
                        // All visible rows are reset to the idle icon first, then the tapped row
                        // is redrawn from the player's current state, so only one row shows as
                        // playing.
                        resetVisiblePlayIcons();
                        updatePlayIcon(finalViewHolder, entity);
                        // Except in type 5, a tap toggles the select button for this row and
                        // rebinds the whole list to show the change.
                        if (fromType != 5) {
                            updateSwipePosition(position);
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            if (autoScrollEnabled && audioItem.isSameStyle() && fromType == 3 && positionForMode3==-1){
                listView.post(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // When the remembered type-3 row turns out not to be the same style, the flag is
            // switched off and is never set again in this code.
            if (fromType == 3 && positionForMode3 ==position) {
                if (!audioItem.isSameStyle() && autoScrollEnabled){
                    autoScrollEnabled = false;
                }
            }
        }
        return convertView;
    }

    /**
     * Works as a toggle. Example for fromType 3 with positionForMode3 at 4: tapping row 4 clears
     * every slot and hides the button, while tapping row 7 clears every slot and then stores 7.
     * Types without a slot, such as 5, just clear every slot.
     */
    private void updateSwipePosition(int position) {
        int current = getSwipePosition();
        positionForMode1 = -1;
        positionForMode2 = -1;
        positionForMode3 = -1;
        positionForMode4 = -1;
        positionForMode6 = -1;
        if (position != current) {
            if (fromType == 1) {
                positionForMode1 = position;
            } else if (fromType == 2) {
                positionForMode2 = position;
            } else if (fromType == 3) {
                positionForMode3 = position;
            } else if (fromType == 4) {
                positionForMode4 = position;
            } else if (fromType == 6) {
                positionForMode6 = position;
            }
        }
    }

    /**
     * Returns -1 for types without a slot, so bindItemView then hides the select button on every
     * row.
     */
    private int getSwipePosition() {
        int pos = -1;
        if (fromType == 1) {
            pos = positionForMode1;
        } else if (fromType == 2) {
            pos = positionForMode2;
        } else if (fromType == 3) {
            pos = positionForMode3;
        } else if (fromType == 4) {
            pos = positionForMode4;
        } else if (fromType == 6) {
            pos = positionForMode6;
        }
        return pos;
    }

    /**
     * Walks the visible positions, skips indexes past the data size, finds each row by its
     * audio_id tag and reads its holder from the R.id.ad4 key set in bindItemView.
     */
    private void resetVisiblePlayIcons() {
        if (listView != null) {
            for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
                if (i < getCount()) {
                    AudioEntity entity = getDataList().get(i);
                    View view = listView.findViewWithTag(entity.audio_id);
                    if (view != null) {
                        Object holder = view.getTag(R.id.ad4);
                        if (holder != null && holder instanceof ViewHolder) {
                            ViewHolder viewHolder = (ViewHolder) holder;
                            if (viewHolder != null) {
                                viewHolder.playIcon.setVisibility(View.VISIBLE);
                                viewHolder.playIcon.setImageResource(R.drawable.ur);
                                viewHolder.downloadProgress.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the player's current audio. A matching, playing entry gets the playing image, and
     * every other case gets the idle image. Each branch hides the progress circle and sets
     * downloadState to -1, which stops updateItem from pushing progress into the dialog for that
     * row.
     */
    private void updatePlayIcon(ViewHolder viewHolder, AudioEntity entity) {
        AudioEntity currentEntity = AudioPlayer.getInstance().getCurrentAudio();
        if (currentEntity != null && TextUtils.equals(currentEntity.audio_id, entity.audio_id)) {
            if (currentEntity.isPlaying) {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.playIcon.setImageResource(R.drawable.ut);
                viewHolder.downloadProgress.setVisibility(View.GONE);
                viewHolder.downloadState = -1;
            } else {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.playIcon.setImageResource(R.drawable.ur);
                viewHolder.downloadProgress.setVisibility(View.GONE);
                viewHolder.downloadState = -1;
            }
        } else {
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            viewHolder.playIcon.setImageResource(R.drawable.ur);
            viewHolder.downloadProgress.setVisibility(View.GONE);
            viewHolder.downloadState = -1;
        }
    }

    /**
     * Fills one row from the entry and installs the row's button handlers. Rebinding happens on
     * every scroll and on notifyDataSetChanged, so each listener captures the current item and
     * holder.
     */
    private void bindItemView(final ViewHolder viewHolder, final AudioEntity audioItem, final int position) {
        // Type 5 shows the record button and the wider padding, while other types show the select
        // button only on the row stored for their fromType.
        if (fromType == 5) {
            viewHolder.contentLayout.setPadding(paddingStart, 0, paddingEnd, 0);
            viewHolder.recordButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recordButton.setVisibility(View.GONE);
            int curSwipePos = getSwipePosition();
            if (curSwipePos == position) {
                viewHolder.selectButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectButton.setVisibility(View.GONE);
            }
        }

        // The holder is kept under a key separate from the plain tag so that the audio_id tags set
        // below can coexist with it.
        viewHolder.itemClickArea.setTag(R.id.ad4, viewHolder);
        viewHolder.rootView.setTag(R.id.ad4, viewHolder);

        String name = audioItem.audio_name;
        String singer;
        // A remote entry with a nickname shows that nickname; local entries, and remote ones with
        // no nickname, fall back to author_name.
        if (!audioItem.isLocal && !TextUtils.isEmpty(audioItem.nickname)) {
            singer = audioItem.nickname;
        } else {
            singer = audioItem.author_name;
        }
        String icon;
        // Local entries pass an empty URI to the image loader.
        if (audioItem.isLocal) {
            icon = "";
        } else {
            icon = audioItem.audio_img;
        }
        String duration = audioItem.duration;
        // A one-element array lets the toggle listener below flip the value it captured; the
        // flipped value changes only the icon and is not written back to audioItem.
        final boolean[] hasSinger = {audioItem.has_singer};

        if (audioItem.audio_source == 1) {
            viewHolder.sourceBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sourceBadge.setVisibility(View.GONE);
        }

        String school = audioItem.school;
        if (!TextUtils.isEmpty(school)) {
            viewHolder.schoolContainer.setVisibility(View.VISIBLE);
            viewHolder.schoolText.setVisibility(View.VISIBLE);
            viewHolder.schoolText.setText(school);
        }else{
            viewHolder.schoolContainer.setVisibility(View.GONE);
            viewHolder.schoolText.setVisibility(View.GONE);
        }

        viewHolder.itemClickArea.setTag(audioItem.audio_id);
        viewHolder.rootView.setTag(audioItem.audio_id);
        viewHolder.singerToggle.setImageDrawable(hasSinger[0] ? checkedDrawable : uncheckedDrawable);

        // 封面url和对应coverImage的tag相比是否已经更新过
        String iconNameTag = (String) viewHolder.coverImage.getTag();
        // The image is reloaded only when the stored tag differs from the URL. The tag is set only
        // after a successful load, so a failed load is retried on the next bind.
        if (TextUtils.isEmpty(iconNameTag) || !iconNameTag.equals(icon)) {
            SdkFacade.getImageLoader().displayImage(icon, viewHolder.coverImage, R.drawable.aaj,
                            new ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ImageLoadListener.super.onLoadingComplete(imageUri, view, loadedImage);
                    // 成功加载图片后给coverImage设置对应的url作为tag
                    if (loadedImage != null) {
                        view.setTag(imageUri);
                    } else {
                        view.setTag(null);
                    }
                }
            });
        }

        // Pattern.quote makes the keyword a literal, and only the first case-insensitive match is
        // colored. Example: keyword "ab" in "xABy" colors characters 1 to 3.
        if (!TextUtils.isEmpty(keyword) && fromType == 2) {
            SpannableString spannableString = new SpannableString(name);
            Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(name);
            if (matcher.find()) {
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.a2)), matcher.start(), matcher.start()
                                                                                                                     + keyword.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.nameText.setText(spannableString);
        } else {
            viewHolder.nameText.setText(name);
        }

        if (TextUtils.isEmpty(singer)) {
            viewHolder.singerText.setVisibility(View.GONE);
        } else {
            viewHolder.singerText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(keyword) && fromType == 2) {
                SpannableString spannableString = new SpannableString(singer);
                Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(singer);
                if (matcher.find()) {
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.a2)), matcher.start(), matcher.start()
                                                                                                                         + keyword.length(),
                                                          SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.singerText.setText(spannableString);
            } else {
                viewHolder.singerText.setText(singer);
            }
        }

        // A highlight color is used when the entry is from source 1 and has a nickname, matching
        // the case in which the singer label can open a profile.
        viewHolder.singerText.setTextColor(audioItem.audio_source == 1 && !TextUtils.isEmpty(audioItem.nickname) ?
                                                   activity.getResources().getColor(R.color.rk) :
                                                   activity.getResources().getColor(R.color.s4));
        viewHolder.singerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickDelayHelper.allowClick()) {
                    BiController.getInstance().track(new ItemStatEvent(activity, TrackEvent.event13518));
                    // Only source-1 entries with a positive user id open the profile; other taps
                    // are tracked but do nothing further.
                    if (audioItem.audio_source == 1 && audioItem.userid > 0L) {
                        long userId = audioItem.userid;
                        AppNavigator.openMineHome(activity, userId, "选择音乐");
                    }
                }
            }
        });

        if (TextUtils.isEmpty(duration)) {
            viewHolder.durationText.setVisibility(View.GONE);
        } else {
            viewHolder.durationText.setVisibility(View.VISIBLE);
            viewHolder.durationText.setText(duration);
        }

        // The select and record buttons both enter the same download-then-record chain;
        // isFastClick drops rapid repeat taps.
        viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DebugLog.isDebug)
                    DebugLog.debugTag("AudioAdapter", "click selectView");
                if (!ClickUtils.isFastClick()) {
                    onRecordClick(audioItem);
                }
            }
        });

        viewHolder.recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DebugLog.isDebug)
                    DebugLog.debugTag("AudioAdapter", "click record");
                if (!ClickUtils.isFastClick()) {
                    onRecordClick(audioItem);
                }
            }
        });

        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DebugLog.isDebug)
                    DebugLog.debugTag("AudioAdapter", "click more");
                // Opens the collection screen for this entry after the click-delay check.
                if (ClickDelayHelper.allowClick()) {
                    BiController.getInstance().track(new ItemStatEvent(activity, TrackEvent.event13521));
                    AppNavigator.openAudioCollection(activity, audioItem, 1, 3);
                }
            }
        });

        if (viewHolder.flagBadge != null) {
            // The flag badge is shown only for flag value 2 and is null-checked because the layout
            // may lack it.
            viewHolder.flagBadge.setVisibility(audioItem.getFlag() == 2 ? View.VISIBLE : View.GONE);
        }

        viewHolder.singerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasSinger[0] = !hasSinger[0];
                viewHolder.singerToggle.setImageDrawable(hasSinger[0] ? checkedDrawable : uncheckedDrawable);
            }
        });

        // Checks the network first. An entry already marked loved needs a confirmation before it
        // is uncollected, and other entries are collected at once. The icon below follows is_love
        // at bind time, which this adapter never changes itself.
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DebugLog.isDebug) {
                    DebugLog.debugTag("AudioAdapter", "click like");
                }
                if (ClickDelayHelper.allowClick()) {
                    if (!NetworkUtils.isNetworkConnected(activity)) {
                        ToastUtils.makeTextWithGravity(activity, "请检查网络连接~", Gravity.CENTER);
                    } else {
                        if (audioItem.is_love == 1) {
                            DialogUtils.showConfirmDialog(activity, "提示", "确定要取消收藏吗", "确定", "取消", new DialogUtils.DialogButtonListener() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog) {
                                    BiController.getInstance().track(new ItemStatEvent(activity, TrackEvent.event13522).setSvar1Value("取消收藏"));
                                    favoriteRemover.uncollect(audioItem.audio_id, audioItem.audio_source);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            BiController.getInstance().track(new ItemStatEvent(activity, TrackEvent.event13522).setSvar1Value("收藏"));
                            favoriteAdder.collect(audioItem.audio_id, audioItem.audio_source);
                        }
                    }
                }
            }
        });

        if (audioItem.is_love == 1) {
            // 设置已经收藏样式
            viewHolder.likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.a_x));
        } else {
            // 设置未收藏样式
            viewHolder.likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.a_z));
        }

        // Runs last so that a rebound row shows the player's current state rather than a stale
        // icon.
        updatePlayIcon(viewHolder, audioItem);
    }

    /**
     * 更新ItemView
     */
    private void updateItem(View view, DownloadItem downloadItem) {
        // Applies one audio download update to its row and moves the record chain forward.
        if (null == downloadItem || TextUtils.isEmpty(downloadItem.getAudioId()) || view == null || isEmpty()) {
            if (DebugLog.isDebug) DebugLog.debugTag("devtag", "AudioAdapter updateItem downloadItem == null || TextUtils.isEmpty(audioId = downloadItem.getAudioId()) || view == null || isEmpty()");
            return;
        }
        String audioId = downloadItem.getAudioId();
        AudioEntity songEntity = null;
        // The list entry is matched by audio_id, ignoring case, because the row's own item is not
        // stored on the view.
        for (AudioEntity s : getDataList()) {
            if (audioId.equalsIgnoreCase(s.audio_id)) {
                songEntity = s;
                break;
            }
        }
        if (null == songEntity) {
            if (DebugLog.isDebug) DebugLog.debugTag("devtag", "AudioAdapter updateItem songEntity == null");
            return;
        }

        // Copies accompaniment hash and URL from the download record when present, so that
        // downloadAccompany can start that download later.
        if (!TextUtils.isEmpty(downloadItem.getAccompanyHash())) {
            songEntity.accompany_hash = downloadItem.getAccompanyHash();
        }
        if (!TextUtils.isEmpty(downloadItem.getAccompanyUrl())) {
            songEntity.accompany_url = downloadItem.getAccompanyUrl();
        }

        Object tag = view.getTag(R.id.ad4);
        if (tag == null || !(tag instanceof ViewHolder)) {
            if (DebugLog.isDebug) DebugLog.debugTag("devtag", "AudioAdapter updateItem tag == null || !(tag instanceof AudioAdapter.ViewHolder)");
            return;
        }

        ViewHolder holder = (ViewHolder) tag;


        // The final argument is true when no loading dialog is showing, which tells the helper
        // whether the row itself should reflect the state.
        AudioDownloadHelper.getInstance().updateViewHolder(activity, holder,
                                                           songEntity, downloadItem, mode, fromType, topicEntity, recordDuration,(loadingDialog == null || !loadingDialog.isShowing()));

        // Example: 40% downloaded gives setLyricProgress(40), shown as 20 in the dialog.
        if (downloadItem.getStatus() == 5 && holder.downloadState != -1) {//下载中
            float pro = downloadItem.getDownloadedBytes() * 1.0F / downloadItem.getFileSize();
            int progress = (int) (pro * 100);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                setLyricProgress(progress);
            }
        } else if (downloadItem.getStatus() == 1) {//下载完成
            if (loadingDialog != null && loadingDialog.isShowing()) {
                downloadLyric(songEntity);
            }
        } else if (downloadItem.getStatus() == 4 || downloadItem.getStatus() == 3) {
            dismissLoadingDialog();
            if (!TextUtils.isEmpty(downloadItem.getErrorMessage())) {
                ToastUtils.makeTextWithGravity(activity, downloadItem.getErrorMessage(), Gravity.CENTER);
            } else {
                ToastUtils.makeTextWithGravity(activity, "下载失败", Gravity.CENTER);
            }
        }
    }

    /**
     * Rebinds a single visible row in place. Example: first visible row 10 and position 12 rebind
     * child 2; positions off screen are ignored.
     */
    public void refreshItem(int position) {
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            if (position >= start && position <= end) {
                View view = listView.getChildAt(position - start);
                getView(position, view, listView);
            }
        }
    }

    /**
     * Resumes the entry saved by pausePlayback, if any, and rebinds so the icons match.
     */
    public void restorePlayingAudio() {
        if (savedEntity != null) {
            AudioPlayer.getInstance().playAudio(savedEntity, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Resets the download helper, remembers the current audio only if it is playing, then stops
     * the player.
     */
    public void pausePlayback() {
        AudioDownloadHelper.getInstance().reset();
        if (AudioPlayer.getInstance().getCurrentAudio() != null && AudioPlayer.getInstance().isPlaying()) {
            savedEntity = AudioPlayer.getInstance().getCurrentAudio();
            AudioPlayer.getInstance().togglePlayPause();
        } else {
            savedEntity = null;
        }
        AudioPlayer.getInstance().stop();
    }

    /**
     * Replaces the data and sets the keyword used for highlighting on the next bind.
     */
    public void replaceWithKeyword(String keyword, List<AudioEntity> entities) {
        this.keyword = keyword;
        setData(entities);
    }

    /**
     * Appends a page of results and updates the highlight keyword.
     */
    public void appendWithKeyword(String keyword, List<AudioEntity> entities) {
        this.keyword = keyword;
        addData(entities);
    }

    /**
     * Drops the saved entry and the keyword before clearing the data, so a later search does not
     * highlight with the old keyword.
     */
    @Override
    public void clear() {
        this.savedEntity = null;
        this.keyword = null;
        super.clear();
    }

    /**
     * 录制音乐视频
     *
     * @param audioItem 音乐数据
     */
    private void enterRecord(AudioEntity audioItem) {
        if (DebugLog.isDebug) DebugLog.debugTag("AudioAdapter", "enter record");

        // Both checks must pass before the player switches track and the recorder opens; if either
        // fails, nothing else happens here.
        if (mode == 0) { // 普通模式,跳转录音页面，录制音乐视频
            if (PermissionUtils.checkLoadingListener(activity, new ClientKeys.Placeholder() {}) && PermissionUtils.checkCameraAndMicPermission(activity)) {
                AudioPlayer.getInstance().switchAudio(audioItem);
                FxShortVideoRecorderActivity.startWithAudioTopic(activity, topicEntity, audioItem);
            }
        } else if (mode == 1) { // 从录音页面过来，直接返回结果
            // Hands the chosen entry back under the "music" extra with RESULT_OK and closes the
            // activity.
            AudioPlayer.getInstance().switchAudio(audioItem);
            Intent intent = new Intent();
            intent.putExtra("music", audioItem);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            if (DebugLog.isDebug) DebugLog.debugTag("devtag", "AudioAdapter enterRecord else");
        }
    }

    /**
     * 录音按钮被点击
     *
     * @param songItem 歌曲数据
     */
    private void onRecordClick(AudioEntity songItem) {
        BiController.getInstance().track(new ItemStatEvent(activity, TrackEvent.event13520));
        startDownload(songItem);
    }

    /**
     * 下载所选择的音乐
     *
     * @param audioItem 音频数据
     */
    private void startDownload(AudioEntity audioItem) {
        // A finished download found by id reuses its path and accompaniment fields and goes
        // straight to the lyric step. Otherwise, with a network connection, the dialog opens at 0,
        // playback stops and the download starts; updateItem continues the chain when that
        // download completes.
        if (DebugLog.isDebug) DebugLog.debugTag("AudioAdapter", "start download item :" + audioItem.toString());
        String audioId = audioItem.audio_id;
        DownloadItem downloadItem = AudioDownloadHelper.getInstance().queryFinishedItem(audioId);
        if (downloadItem != null) {
            if (DebugLog.isDebug) DebugLog.debugTag("AudioAdapter", "prepare download lyric");
            audioItem.path = downloadItem.getPath();
            audioItem.accompany_hash = downloadItem.getAccompanyHash();
            audioItem.accompany_url = downloadItem.getAccompanyUrl();
            downloadLyric(audioItem);
        } else {
            if (!NetworkUtils.isNetworkConnected(activity)){
                ToastUtils.makeTextWithGravity(activity, "请检查网络连接~", Gravity.CENTER);
                if (DebugLog.isDebug) DebugLog.debugTag("devtag", "AudioAdapter startDownload !NetworkUtils.isNetworkConected(context)");
                return;
            }

            // 未下载过，就请求网络下载
            showLoadingDialog(activity);
            AudioPlayer.getInstance().stop();
            AudioDownloadHelper.getInstance().startDownload(activity, audioItem);
        }

        // The stat is reported after both branches; the only early exit is the offline return
        // above.
        if (mode == 0) {
            StatEvents.reportEventWithTwoValues(activity, "fx3_shortvideo_music_record_btn_click_1", String.valueOf(fromType), "");
        } else if (mode == 1) {
            StatEvents.reportEventWithTwoValues(activity, "fx3_shortvideo_music_record_btn_click_2", String.valueOf(fromType), "");
        }
    }

    /**
     * 下载歌词
     */
    private void downloadLyric(final AudioEntity audioItem) {
        // A cached lyric path skips straight to the accompaniment. Otherwise the dialog is opened
        // if needed, set to 50 by setLyricProgress(100), and the lyric is loaded. Success and
        // failure both move to 55 and continue, and a failure leaves lyricPath unchanged.
        if (DebugLog.isDebug) DebugLog.debugTag("AudioAdapter", "download lyric");
        AudioPlayer.getInstance().stop();
        String path = KrcLoader.getInstance().getCachedPath(activity, audioItem.audio_id);
        if (!TextUtils.isEmpty(path)) {
            audioItem.lyricPath = path;
            downloadAccompany(audioItem);
        } else {
            if (!isLoadingShowing()){
                if (!NetworkUtils.isNetworkConnected(activity)) {
                    ToastUtils.makeTextWithGravity(activity, "请检查网络连接~", Gravity.CENTER);
                    if (DebugLog.isDebug) DebugLog.debugTag("devtag", "AudioAdapter downloadLyric !NetworkUtils.isNetworkConected(context)");
                    return;
                }
                showLoadingDialog(activity);
            }
            setLyricProgress(100);
            KrcLoader.getInstance().loadLyric(activity, audioItem.audio_id, audioItem.song_name,
                            audioItem.audio_source, new KrcLoader.KrcLoadCallback() {
                                @Override
                                public void onSuccess(String path) {
                                    if (DebugLog.isDebug)
                                        DebugLog.debugTag("AudioAdapter", "prepare download accompany");
                                    setProgressAfterLyric();
                                    audioItem.lyricPath = path;
                                    downloadAccompany(audioItem);
                                }

                                @Override
                                public void onFailure() {
                                    setProgressAfterLyric();
                                    downloadAccompany(audioItem);
                                }
                            });
        }
    }

    /**
     * Takes one of three routes. An existing accompaniment file enters recording at once. An entry
     * with has_accompany 1 and a URL gets a fresh AccompanyInfoEntity attached before anything
     * else, so the accompaniment listener can match it by audio id. Any other entry records
     * without an accompaniment.
     */
    private void downloadAccompany(AudioEntity audioItem) {
        if (DebugLog.isDebug) DebugLog.debugTag("AudioAdapter", "download accompany");
        if (audioItem.accompanyInfo != null && FileUtils2.isFileExist(audioItem.accompanyInfo.path)) {
            if (DebugLog.isDebug) DebugLog.debugTag("AudioAdapter", "exist accompany");
            setAccompanyProgress(100);
            dismissLoadingDialog();
            enterRecord(audioItem);
        } else if (audioItem.has_accompany == 1 && !TextUtils.isEmpty(audioItem.accompany_url)) {
            if (DebugLog.isDebug) DebugLog.debugTag("AudioAdapter", "has accompany hash");
            AccompanyInfoEntity mAccompanyInfo = new AccompanyInfoEntity();
            mAccompanyInfo.setRealHash(audioItem.accompany_hash);
            mAccompanyInfo.source = audioItem.audio_source;
            mAccompanyInfo.url = audioItem.accompany_url;
            mAccompanyInfo.setAudio_id(audioItem.audio_id);
            audioItem.accompanyInfo = mAccompanyInfo;

            // A completed accompaniment found by audio id is reused without downloading.
            DownloadItem item = AccompanyDownloadHelper.getInstance().getCompletedItem(audioItem.audio_id);
            if (item != null) {
                if (DebugLog.isDebug) DebugLog.debugTag("AudioAdapter", "exist accompany");
                audioItem.accompanyInfo.path = item.getAccompanyPath();
                setAccompanyProgress(100);
                dismissLoadingDialog();
                enterRecord(audioItem);
            } else {
                // When offline, recording still starts, without the accompaniment.
                if (!NetworkUtils.isNetworkConnected(activity)) {
                    ToastUtils.makeTextWithGravity(activity, "请检查网络连接~", Gravity.CENTER);
                    setAccompanyProgress(100);
                    dismissLoadingDialog();
                    enterRecord(audioItem);
                    if (DebugLog.isDebug) DebugLog.debugTag("devtag", "AudioAdapter downloadAccompany !NetworkUtils.isNetworkConected(context)");
                    return;
                }

                // A dialog opened at this point is set to 55 and then to 50, so 50 is what it
                // shows until accompaniment progress arrives.
                if (!isLoadingShowing()){
                    showLoadingDialog(activity);
                    setProgressAfterLyric();
                    setLyricProgress(100);
                }
                if (DebugLog.isDebug)
                    DebugLog.debugTag("AudioAdapter", "start download accompany");
                AccompanyDownloadHelper.getInstance().startDownload(activity, mAccompanyInfo);
            }
        } else {
            if (DebugLog.isDebug) DebugLog.debugTag("AudioAdapter", "no accompany hash enter record");
            setAccompanyProgress(100);
            dismissLoadingDialog();
            enterRecord(audioItem);
        }
    }

    /**
     * Maps 0–100 onto the first half of the dialog. Example: 100 gives 50, 37 gives 18.
     */
    private void setLyricProgress(int progress) {
        progress /= 2;
        if (progress > 50) {
            progress = 50;
        }
        setDialogProgress(progress);
    }

    /**
     * Marks the end of the lyric step; the 50–55 gap is never reached through setLyricProgress.
     */
    private void setProgressAfterLyric() {
        setDialogProgress(55);
    }

    /**
     * Maps 0–100 onto 55–100. Example: 0 gives 55, 90 gives 100, and 100 gives 105, clamped to
     * 100.
     */
    private void setAccompanyProgress(int progress) {
        progress /= 2;
        progress += 55;
        if (progress > 100) {
            progress = 100;
        }
        setDialogProgress(progress);
    }

    /**
     * The dialog is created once, cannot be closed by an outside touch, and restarts at 0 each
     * time it is shown.
     */
    private void showLoadingDialog(final Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setProgress(0);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * Does nothing before the first showLoadingDialog call.
     */
    private void setDialogProgress(int progress) {
        if (loadingDialog != null) {
            loadingDialog.setProgress(progress);
        }
    }

    /**
     * Holds the row's views plus downloadState. Its fields are public so that
     * AudioDownloadHelper.updateViewHolder can change them; this adapter sets downloadState to -1
     * and checks it in updateItem.
     */
    public static class ViewHolder {

        View rootView;
        public ImageView coverImage, playIcon;
        public CircleProgress downloadProgress;
        public TextView nameText, singerText, durationText, extraText;
        public ImageView singerToggle, likeButton, moreButton;
        public int downloadState;
        public View contentLayout, flagBadge, recordButton, itemClickArea, sourceBadge, selectButton;
        public View schoolContainer;
        public TextView schoolText;

        /**
         * Looks up every child once per inflated row, so recycled rows reuse these references.
         */
        public ViewHolder(View view) {
            rootView = view.findViewById(R.id.ad3);
            coverImage = (ImageView) view.findViewById(R.id.ad5);
            playIcon = (ImageView) view.findViewById(R.id.ad6);
            downloadProgress = (CircleProgress) view.findViewById(R.id.ad8);
            nameText = (TextView) view.findViewById(R.id.ada);
            singerText = (TextView) view.findViewById(R.id.adc);
            durationText = (TextView) view.findViewById(R.id.adf);
            extraText = (TextView) view.findViewById(R.id.adl);
            moreButton = (ImageView) view.findViewById(R.id.adj);
            contentLayout = view.findViewById(R.id.ad9);
            flagBadge = view.findViewById(R.id.adb);
            recordButton = view.findViewById(R.id.adg);
            itemClickArea = view.findViewById(R.id.ad4);
            sourceBadge = view.findViewById(R.id.ad7);
            singerToggle = (ImageView) view.findViewById(R.id.adh);
            likeButton = (ImageView) view.findViewById(R.id.adi);
            selectButton = view.findViewById(R.id.adk);
            schoolText = (TextView)view.findViewById(R.id.ade);
            schoolContainer = view.findViewById(R.id.add);
        }

    }

}
