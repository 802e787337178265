/*
 * Shows the audio entities in a RecyclerView, one row each, or a single empty-state row when the
 * list has no data, and plays or downloads a track when its row is tapped. A tap on a row whose
 * status is 1 goes to playOrDownload. That method checks AudioDownloadHelper for a finished
 * download. If a local file exists for the entity's audio_type, it starts or toggles the shared
 * AudioPlayer. Otherwise it starts a download, and downloadListener updates the row's icon as
 * progress, success or failure arrives. getViewHolder dereferences recyclerView, so
 * setRecyclerView must be called before download callbacks arrive, and release undoes the listener
 * registration made in the constructor.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.widget.CircleProgress;
import com.zaltatro.fanxing.shortvideo.song.download.AudioDownloadHelper;
import com.zaltatro.fanxing.shortvideo.song.download.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.song.download.SVMusicDownloadHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.List;
import java.util.Locale;

/**
 * 我的音乐
 */
public class MineLinearLayoutAdapter extends ViewHolderAdapter {
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * Registered in the constructor and unregistered in release; it reports results through
     * downloadListener.
     */
    private SVMusicDownloadHelper songDownloader;
    /**
     * Process-wide player singleton, so the current track and its playing flag are shared with
     * anything else using AudioPlayer.
     */
    private AudioPlayer songPlayer;
    /**
     * adapterType and pageType are only handed to the empty-state holder.
     */
    private int adapterType;
    private int pageType;
    /**
     * Used as the height of the empty-state row, not of the audio rows.
     */
    private int headerHeight;
    private boolean isHostState;
    /**
     * Looks up the row for the entity on each callback, so updates reach whichever holder
     * currently shows it, or nobody if it is scrolled away.
     */
    private SVMusicDownloadHelper.DownloadCallback downloadListener = new SVMusicDownloadHelper.DownloadCallback() {

        @Override
        public void onDownloadSuccess(AudioEntity entity) {
            // Type 0 keeps its own path; any other type uses the accompaniment path, falling back
            // to entity.path when accompanyInfo is null.
            entity.path = entity.audio_type == 0 ?
                    entity.path : entity.accompanyInfo == null ?
                    entity.path : entity.accompanyInfo.path;
            songPlayer.playAudio(entity, true);
            // State 1 shows the ut icon as playing; state 2 in the failure callback restores the
            // ur icon.
            updateStateIcon(getViewHolder(entity), 1, 0);
        }

        @Override
        public void onDownloadFailed(AudioEntity entity) {
            ToastUtils.makeToast(activity, "歌曲下载失败了", Toast.LENGTH_SHORT);
            updateStateIcon(getViewHolder(entity), 2, 0);
        }

        @Override
        public void onDownloadProgress(AudioEntity entity, int percent) {
            DebugLog.debugTag("hch-play", "name = " + entity.audio_name + " percent = " + percent);
            // State 3 hides the icon and shows the circular progress with the reported percent.
            updateStateIcon(getViewHolder(entity), 3, percent);
        }
    };

    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Goes through getAudioEntity, so the position is an adapter position offset by the header and
     * empty rows.
     */
    @Override
    public Object getItem(int position) {
        return getAudioEntity(position);
    }

    public MineLinearLayoutAdapter(Activity activity, int adapterType, int pageType) {
        songDownloader = new SVMusicDownloadHelper(activity, null, true, true);
        // Paired with release, which unregisters these listeners.
        songDownloader.registerListeners();
        songPlayer = AudioPlayer.getInstance();

        this.activity = activity;
        this.adapterType = adapterType;
        this.pageType = pageType;
    }

    public void setHostState(boolean hostState) {
        isHostState = hostState;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * When the list is empty, the empty row takes this height, so a full refresh is needed for a
     * new value to show; filled lists ignore it.
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        if (isEmpty()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // 3 selects the empty-state holder and 2 the audio row in createItemViewHolder; any other
        // type would produce a null holder there.
        return isEmpty() ? 3 : 2;
    }

    @Override
    public int getItemCount() {
        // For 5 entities and no header this gives 5; for an empty list it gives 0 + 1 + headers,
        // the extra 1 being the empty row.
        return super.getItemCount() + getEmptyViewCount() + getHeaderCount();
    }

    public int getBaseItemCount() {
        return super.getItemCount();
    }

    private int getEmptyViewCount() {
        return isEmpty() ? 1 : 0;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public void addData(List datas) {
        // The old size is where the new rows begin: with 5 entities and 3 added, rows 5 to 7 are
        // reported as inserted.
        int startPosition = dataList.size();
        boolean wasEmpty = isEmpty();
        if (datas != null && datas.size() > 0) {
            dataList.addAll(datas);
            // Going from empty to filled removes the empty row and changes every view type, so a
            // ranged insert would not describe the change.
            if (wasEmpty) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(startPosition, datas.size());
            }
        }
    }

    public BaseRecyclerAdapter.BaseViewHolder<AudioEntity> createItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        BaseRecyclerAdapter.BaseViewHolder viewHolder = null;
        if (viewType == 3) {
            DebugLog.debugTag("hch", "SVMineLinearLayoutAdapter EmptyViewHolder");
            View view = LayoutInflater.from(context).inflate(R.layout.er, parent, false);
            // The empty row is sized here at creation and re-sized in onBindViewHolder, because
            // headerHeight can change after the holder exists.
            view.getLayoutParams().height = headerHeight;
            EmptyViewHolder holder = new EmptyViewHolder(view);
            holder.setAdapterAndPageType(adapterType, pageType);
            viewHolder = holder;
        } else if (viewType == 2) {
            DebugLog.debugTag("hch", "SVMineLinearLayoutAdapter ViewHolder");
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qd, parent, false);
            // The host flag is copied into the holder now, so a later setHostState only affects
            // holders created afterwards.
            viewHolder = new ItemViewHolder(itemView, isHostState);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder != null) {
            if (holder instanceof EmptyViewHolder) {
                if (((EmptyViewHolder) holder).itemView.getLayoutParams().height != headerHeight) {
                    ((EmptyViewHolder) holder).itemView.getLayoutParams().height = headerHeight;
                }
                ((EmptyViewHolder) holder).setHostState(isHostState);
            } else if (holder instanceof ItemViewHolder) {
                final ItemViewHolder viewHolder = (ItemViewHolder) holder;
                viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only entities with status 1, the state that shows a usage count, respond
                        // to taps; entities under review, rejected or removed stay inert.
                        if (getAudioEntity(position) == null || getAudioEntity(position).status != 1) {
                            return;
                        }

                        playOrDownload(getAudioEntity(position), viewHolder);
                        BiController.getInstance().trackSync(new ItemStatEvent(activity, TrackEvent.event13563));
                        // The order matters: refreshVisibleItems resets every visible row to the
                        // ur icon, then updatePlayIcon re-applies this row's state from the
                        // player, so only one row can show as playing.
                        refreshVisibleItems();
                        updatePlayIcon(viewHolder, getAudioEntity(position));
                    }
                });

                updatePlayIcon(viewHolder, getAudioEntity(position));
            }

            // Runs for both holder types; the empty holder ignores the entity it is given.
            holder.bindData(getAudioEntity(position));
            holder.setItemClickListener(getOnItemClickListener());
        }
    }

    public AudioEntity getAudioEntity(int position) {
        // Example: with one header and no empty row, adapter position 3 maps to data index 2.
        int realPosition = position - getHeaderCount() - getEmptyViewCount();
        return (AudioEntity) super.getItem(realPosition);
    }

    public void playOrDownload(AudioEntity audioEntity, ItemViewHolder viewHolder) {
        DownloadItem item = AudioDownloadHelper.getInstance().queryFinishedItem(audioEntity.audio_id);
        // One of the two checks passed, so audio_type is 0 or 1 from here on, and the path choice
        // below only needs those two cases.
        if (item != null && (hasLocalAudio(audioEntity, item) || hasLocalAccompaniment(audioEntity, item))) {
            // For the current track, the icon is set for the state after the toggle: a playing
            // track gets ur because it is about to pause.
            if (songPlayer.isCurrent(audioEntity)) {
                if (songPlayer.isPlaying()) {
                    updateStateIcon(viewHolder, 2, 0);
                } else {
                    updateStateIcon(viewHolder, 1, 0);
                }

                songPlayer.togglePlayPause();
            } else {
                audioEntity.path = audioEntity.audio_type == 0 ? item.getPath() : item.getAccompanyPath();
                songPlayer.playAudio(audioEntity, true);
                updateStateIcon(viewHolder, 1, 0);
            }
        } else {
            // Any current playback stops before the network check, so a tap on a track that is not
            // stored locally silences the player even when offline.
            songPlayer.stop();

            if (!checkNetwork(activity)) {
                return;
            }

            // Downloads need an id and non-negative source and type; incomplete entities are only
            // logged, and only in debug builds.
            if (!TextUtils.isEmpty(audioEntity.audio_id) && audioEntity.audio_source >= 0 && audioEntity.audio_type >= 0) {
                updateStateIcon(viewHolder, 3, 0);
                songDownloader.downloadAudio(audioEntity, downloadListener, true, false, false);
            } else if (DebugLog.debug) {
                DebugLog.infoTag("SVMineLinearLayoutAdapter", "歌曲详情实体，数据缺失");
            }
        }
    }

    private boolean hasLocalAudio(AudioEntity audioEntity, DownloadItem item) {
        return audioEntity.audio_type == 0 && !TextUtils.isEmpty(item.getPath());
    }

    private boolean hasLocalAccompaniment(AudioEntity audioEntity, DownloadItem item) {
        return audioEntity.audio_type == 1 && !TextUtils.isEmpty(item.getAccompanyPath());
    }

    public void refreshVisibleItems() {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The visible range comes from the layout manager, so recyclerView must use a
            // LinearLayoutManager or this cast fails.
            for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
                if (i < getBaseItemCount()) {
                    // Returns null for positions that are not laid out yet, which the next check
                    // skips.
                    ItemViewHolder holder = (ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(R.drawable.ur);
                        holder.progressView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void updatePlayIcon(ItemViewHolder holder, AudioEntity audioItem) {
        AudioEntity entity = AudioPlayer.getInstance().getCurrentAudio();
        // Rows match the current track by audio_id rather than by object, so a different instance
        // of the same audio still counts.
        if (entity != null && TextUtils.equals(entity.audio_id, audioItem.audio_id)) {
            // Only the current track while playing gets the ut icon; every other case shows ur
            // with the progress hidden.
            if (entity.isPlaying) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.ut);
                holder.progressView.setVisibility(View.GONE);
            } else {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.ur);
                holder.progressView.setVisibility(View.GONE);
            }
        } else {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.ur);
            holder.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * which is 1 for playing, 2 for idle or paused, and 3 for downloading with percent; other
     * values leave the row unchanged.
     */
    private void updateStateIcon(ItemViewHolder holder, int which, int percent) {
        // the item may be scrolled out of view while a download is running
        if (holder == null) {
            return;
        }
        if (which == 1) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.ut);
            holder.progressView.setVisibility(View.GONE);
        } else if (which == 2) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.ur);
            holder.progressView.setVisibility(View.GONE);
        } else if (which == 3) {
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusIcon.setImageResource(R.drawable.ur);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(percent);
        }
    }

    private int indexOfAudio(AudioEntity entity) {
        // Uses equals on the data list, so the row is found by the entity the download was started
        // with.
        return getDataList().indexOf(entity);
    }

    private ItemViewHolder getViewHolder(AudioEntity audioEntity) {
        return (ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(indexOfAudio(audioEntity));
    }

    /**
     * Shows a centred toast and returns false when no network is available, which ends
     * playOrDownload before any download starts.
     */
    private boolean checkNetwork(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.makeTextWithGravity(context, "请检查网络连接~", Gravity.CENTER);
            return false;
        }
        return true;
    }

    /**
     * Pauses playback and resets the icons of all visible rows, so no row shows as playing when
     * the screen comes back.
     */
    public void resume() {
        if (songPlayer != null) {
            songPlayer.pause();
        }
        refreshVisibleItems();
    }

    /**
     * Only listener registration is undone; the player singleton is left as it is.
     */
    public void release() {
        if (songDownloader != null) {
            songDownloader.unregisterListeners();
        }
    }

    public static class ItemViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private ImageView coverView;
        private TextView nameText;
        private TextView statusText;
        private ImageView moreButton;
        private View bottomBar;
        private View clickArea;
        private ImageView statusIcon;
        private CircleProgress progressView;
        private boolean isHostState;

        public ItemViewHolder(View itemView, boolean isHostState) {
            super(itemView);
            this.isHostState = isHostState;
            coverView = itemView.findViewById(R.id.b3e);
            statusIcon = itemView.findViewById(R.id.ad6);
            moreButton = itemView.findViewById(R.id.b3j);
            nameText = itemView.findViewById(R.id.b3g);
            statusText = itemView.findViewById(R.id.b3h);
            progressView = itemView.findViewById(R.id.ad8);
            bottomBar = itemView.findViewById(R.id.b3k);
            clickArea = itemView.findViewById(R.id.b3d);
        }

        public void bindData(AudioEntity data) {
            if (data != null) {
                SdkFacade.getImageLoader().displayImage(data.cover, coverView, R.drawable.aaj);

                nameText.setText(data.audio_name);

                // Status 0, 1, 2 and 4 each set their own text, with 1 formatting the cites count;
                // any other value leaves statusText as it was.
                switch (data.status) {
                    case 0:
                        statusText.setText("审核中");
                        break;
                    case 1:
                        statusText.setText(String.format(Locale.getDefault(), "%d人使用", data.cites));
                        break;
                    case 2:
                        statusText.setText("审核不通过");
                        break;
                    case 4:
                        statusText.setText("删除/下架");
                        break;
                }

                coverView.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                // The more button exists only for the host's own list, and it forwards the adapter
                // position only to a listener of this file's OnItemClickListener type.
                if (isHostState) {
                    moreButton.setVisibility(View.VISIBLE);
                    moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseRecyclerAdapter.OnItemClickListener listener = getItemClickListener();
                            if (listener instanceof OnItemClickListener) {
                                ((OnItemClickListener) listener).onItemClick(getAdapterPosition());
                            }
                        }
                    });
                } else {
                    moreButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void bindData(Object data) {
            // The casting overload lets the base adapter bind with Object while the typed overload
            // does the work.
            bindData((AudioEntity) data);
        }
    }

    public static class EmptyViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private ImageView iconView;
        private TextView emptyTextView;
        private int adapterType;
        private int pageType;
        private boolean isHostState;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.qr);
            emptyTextView = itemView.findViewById(R.id.qs);
            // The icon gets 20dp of top padding, converted to pixels for the device density.
            iconView.setPadding(0, AndroidUtils.dpToPx(iconView.getContext(), 20.0F), 0, 0);
        }

        public void setAdapterAndPageType(int adapterType, int pageType) {
            this.adapterType = adapterType;
            this.pageType = pageType;
        }

        public void setHostState(boolean hostState) {
            isHostState = hostState;
        }

        /**
         * The entity is ignored; the message depends only on whether the list belongs to the host.
         */
        public void bindData(AudioEntity data) {
            String emptyText = isHostState ? "你还没有原创音乐" : "ta还没有原创音乐";
            emptyTextView.setText(emptyText);
        }

        @Override
        public void bindData(Object data) {
            bindData((AudioEntity) data);
        }
    }

    /**
     * Receives the adapter position when a row's more button is tapped in host state.
     */
    public interface OnItemClickListener extends BaseRecyclerAdapter.OnItemClickListener {
        public void onItemClick(int position);
    }
}
