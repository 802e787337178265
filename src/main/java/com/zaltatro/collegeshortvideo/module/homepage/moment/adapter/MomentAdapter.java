/*
 * Backs a RecyclerView feed of moments, turning each MomentEntity into one of five row kinds: a
 * header, an extra view, an empty or error row, a "no more" footer, or a post. Marker entities
 * stand for the non-post rows. Each post row holds a MomentRecyclerHolder whose delegates each
 * bind one part of the same inflated layout. The adapter routes their clicks into likes, votes,
 * comments, sharing and inline video. Scroll-idle and data-change callbacks schedule a delayed
 * probe at the screen centre that starts a shared video frame there. Events from the EventBus
 * update the matching entities and any visible holders. onPageShow must run before onDestroyView,
 * which undoes its registrations.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.adapter.AdapterDelegate;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.request.LikeListRequest;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.LikeProtocol;
import com.zaltatro.collegeshortvideo.module.homepage.listener.HomeAdapterCallback;
import com.zaltatro.collegeshortvideo.module.homepage.moment.MomentActionDialog;
import com.zaltatro.collegeshortvideo.module.homepage.moment.choice.ChoiceSelection;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ChoiceEntity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentParser;
import com.zaltatro.collegeshortvideo.module.homepage.moment.request.VoteRequest;
import com.zaltatro.collegeshortvideo.module.homepage.moment.videoplayer.ListVideoFrame;
import com.zaltatro.collegeshortvideo.module.homepage.moment.videoplayer.VideoFrameView;
import com.zaltatro.collegeshortvideo.module.homepage.moment.videoplayer.VideoItemHost;
import com.zaltatro.collegeshortvideo.module.homepage.moment.videoplayer.VideoPresenter;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.publish.MomentPublishManager;
import com.zaltatro.collegeshortvideo.module.player.dialog.CommentDialog;
import com.zaltatro.collegeshortvideo.module.player.helper.StatusBits;
import com.zaltatro.collegeshortvideo.module.player.delegate.ShareController;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.entity.ReportEvent;
import com.zaltatro.collegeshortvideo.module.player.state.CommentPlayerCache;
import com.zaltatro.collegeshortvideo.module.player.state.DefaultCommentPlayerCache;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerManager;
import com.zaltatro.collegeshortvideo.module.topic.view.TopicContainer;
import com.zaltatro.collegeshortvideo.module.wish.WishSentEvent;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper;
import com.zaltatro.fanxing.splash.entity.SplashBitmapUtil;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.helper.TaskExecutor;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentAdapter extends ViewHolderAdapter<MomentEntity, BaseRecyclerAdapter.BaseViewHolder<MomentEntity>> implements HomeAdapterCallback, FragmentProvider, TopicContainer {
    private static final String TAG = MomentAdapter.class.getSimpleName();
    /**
     * Shared by every instance. -1 means not yet measured. The constructor fills both once, from
     * the first adapter's activity. scheduleAutoPlay then uses them as the point that picks the
     * row to play.
     */
    private static int halfWidth = -1;
    private static int halfHeight = -1;
    private final Fragment hostFragment;
    /**
     * Selects analytics events, the follow and delete options, the empty-state text and the
     * comment page source. Values 0 and 3 get the same treatment in most checks, while 1 and 2
     * each have their own branches.
     */
    private int pageType;
    /**
     * Set by showEmptyState and showLoadError. onBindViewHolder copies these values into the
     * HeaderHolder that renders the EMPTY marker.
     */
    private String emptyText;
    private int emptyIconRes;
    /**
     * The height given to empty or error rows, both when created and when rebound. It stays 0
     * until refreshHeaderHeight runs.
     */
    private int headerHeight;
    private CommentDialog commentDialog;
    /**
     * Created lazily by ensurePlayerConfig. The comment list dialog and the reply input dialog
     * share it, so the author and target set in showComments are seen by both.
     */
    private CommentPlayerCache commentConfig;
    private com.zaltatro.collegeshortvideo.coremodule.aboutme.header.CommentDialog commentInputDialog; // for reply
    private ShareController videoShareDialog;
    /**
     * Holds the latest vote request. vote() cancels the previous request before starting a new
     * one, and onDestroyView cancels whatever is still pending.
     */
    private VoteRequest voteDialog;
    /**
     * Built together with videoFrame by setupVideoFrame on the first tryPlayVideo call. It stays
     * null until then, which is why every caller checks videoFrame first.
     */
    private VideoPresenter volumeController;
    private VideoItemHost videoFrame;
    private MomentActionDialog moreDialog;
    private OnMomentClickListener clickListener;
    /**
     * Maps a view type to the creator of its row. Only types 0 and 4 are read, in
     * onCreateViewHolder. A creator must be registered before a HEADER or EXTRA marker reaches the
     * list.
     */
    private Map<Integer, ViewCreator> factories = new HashMap<>();
    /**
     * When true, a video tap plays inline and onPageShow and onDestroyView take and release a
     * PlayerManager reference. When false, a tap opens the full player instead.
     */
    private boolean autoPlay = true;
    /**
     * Set by pauseVisible and cleared by resumeVisible. While it is set, onVisibilityChanged does
     * nothing, because pauseVisible has already stopped playback.
     */
    private boolean paused = false;
    /**
     * Holds at most one pending autoplay probe, because every post is preceded by
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    /**
     * Receives actions from the shared "more" dialog, which showMoreDialog points at one moment
     * before showing it.
     */
    private MomentActionDialog.MomentActionListener momentListener = new MomentActionDialog.MomentActionListener() {

        @Override
        public void onReport(MomentEntity moment) {
        }

        @Override
        public void onDelete(MomentEntity moment) {
            // Deleting is handed to the host through onMomentSelected. The adapter does not remove
            // the row itself.
            if(clickListener != null){
                clickListener.onMomentSelected(moment);
            }
        }

        @Override
        public void onFollow(MomentEntity moment) {
            long uid = moment.userid;
            // A follow request is sent only when the moment's author is not already followed. The
            // row's state is updated later, when a LiveRoomEvent arrives.
            if (moment.is_attention != 1) {
                FollowHelper.follow(getFragment().getActivity(), uid, true);
                if (pageType == 0 || pageType == 3) {
                    BiController.getInstance().dispatch(TrackEvent.event14191);
                }
            }
        }

        @Override
        public void onDaily(MomentEntity moment) {
            // Every shown picture with a non-empty url is saved to the images directory. The file
            // name is derived from its url, so saving the same url twice writes to the same path.
            if(moment.shownPics.size() > 0){
                for(ImageEntry entry : moment.shownPics){
                    if(!TextUtils.isEmpty(entry.url)){
                        String url = entry.url;
                        String targetPath = StoragePaths.imagesDir + FileUtils2.toFileName(url);
                        saveImage(url, targetPath);
                    }
                }
            }
        }
    };
    private RecyclerView recyclerView;
    /**
     * Registered in onPageShow and removed in onDestroyView. Every kind of data change restarts
     * autoplay, because positions may have moved under the current video.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshAutoPlay();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refreshAutoPlay();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshAutoPlay();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshAutoPlay();
        }

        private void refreshAutoPlay() {
            // Skips the restart while the fragment is paused or not visible to the user, so
            // background changes do not start playback.
            if (!getFragment().isResumed() || !getFragment().getUserVisibleHint()) {
                return;
            }
            if (recyclerView != null) {
                if (videoFrame != null) {
                    // The current frame is released first, so the delayed probe starts from a
                    // clean player even if the same row lands at the centre again.
                    videoFrame.release();
                }
                scheduleAutoPlay(recyclerView);
            }
        }
    };

    public MomentAdapter(Fragment fragment, int pageType) {
        this.hostFragment = fragment;
        this.pageType = pageType;
        // Both half sizes are measured only when one of them still holds -1. Later adapters reuse
        // the values from the first activity.
        if (halfWidth == -1 || halfHeight == -1) {
            halfWidth = AndroidUtils.getDisplayWidth(getFragment().getActivity()) / 2;
            halfHeight = AndroidUtils.getRealScreenHeight(getFragment().getActivity()) / 2;
        }
        // One action dialog is shared by all rows. onCreateViewHolder sets its follow and delete
        // flags, and showMoreDialog swaps in each moment.
        moreDialog = new MomentActionDialog(hostFragment.getActivity());
        moreDialog.setListener(momentListener);
    }

    @Override
    public boolean hasContent() {
        // Membership is checked against the EXTRA marker itself, so the result only shows whether
        // hasTopics has inserted it.
        return getDataList().contains(MomentEntity.EXTRA);
    }

    @Override
    public void attachView2(View header) {
        // attachView2 and addHeaderView both fill slot 0, the HEADER row. The later call wins
        // because the map keeps one creator per type.
        registerFactory(0,new ViewProvider(header));
    }

    @Override
    public void attachView(View header) {
        // Slot 4 supplies the view for the EXTRA marker that hasTopics inserts.
        registerFactory(4,new ViewProvider(header));
    }

    public void addHeaderView(View header) {
        registerFactory(0,new ViewProvider(header));
    }

    public void registerFactory(int type, ViewCreator factory) {
        factories.put(type, factory);
    }

    @Override
    public void setPosition(int pos) {
        // The pos argument is ignored. The HEADER marker always goes to index 0, and only once.
        if (!getDataList().contains(MomentEntity.HEADER)) {
            insertItem(0, MomentEntity.HEADER);
        }
    }

    @Override
    public boolean hasTopics() {
        if(!getDataList().contains(MomentEntity.EXTRA)){
            // MAX_VALUE stands for "no post found", so the check below fails and nothing is
            // inserted when the list has no post rows.
            int pos = Integer.MAX_VALUE;
            for(int i = 0; i < getItemCount(); i++){
                if(getItemViewType(i) == 2){
                    // EXTRA goes right after the first post. Example: with HEADER at 0 and posts
                    // at 1 and 2, pos becomes 2. pos can equal getItemCount, which appends EXTRA
                    // when the first post is also the last item.
                    pos = i + 1;
                    break;
                }
            }
            if(pos <= getItemCount()){
                insertItem(pos, MomentEntity.EXTRA);
                return true;
            }
        }
        return false;
    }

    private void saveImage(String url, final String targetPath){
        // The load is tied to the application context, so it continues after the fragment goes
        // away. Only a successful load starts a save.
        Glide.with(FxApplication.appContext).asBitmap().load(url).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                // Compressing and writing the bitmap run on TaskExecutor, off the main thread, and
                // the media scan follows the write. The toast below is shown as soon as the task
                // is queued, not when the file is written.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        SplashBitmapUtil.saveBitmap(resource, targetPath, Bitmap.CompressFormat.JPEG);
                        AndroidUtils.scanMediaFile(targetPath);
                    }
                });
                ToastUtils.showShort("图片保存成功");
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                ToastUtils.showShort("图片保存失败");
            }
        });
    }

    private void showMoreDialog(final MomentEntity moment){
        // The entity is swapped in on every call, but show() runs only if the dialog is closed, so
        // a second tap while it is open changes only the target.
        moreDialog.setEntity(moment);
        if(!moreDialog.isShowing()){
            moreDialog.show();
        }
    }
    /**
     * Must be called before autoplay or event updates can reach visible holders. The recyclerView
     * field stays null until then, and the event handlers and the data observer read it.
     */
    public void bindRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A hook that subclasses may use to keep the idle probe from running for some
                // scroll states. Here it always lets the state through.
                if (shouldInterceptScroll(recyclerView, newState))
                    return;

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Autoplay is probed only once scrolling has fully stopped, and not while
                        // dragging or settling.
                        scheduleAutoPlay(recyclerView);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (videoFrame != null) {
                    // The frame is told about every scroll step so it can follow or react to the
                    // move. The offset passed is always 0.
                    videoFrame.onScrolled(0);
                }
            }
        });
    }

    private void scheduleAutoPlay(final RecyclerView recyclerView) {
        // Any earlier probe is dropped. A burst of idle states or data changes leads to a single
        // probe 500 ms after the last one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs again at delivery time, because the fragment may have paused or
                // become hidden during the delay.
                if (!getFragment().isResumed() || !getFragment().getUserVisibleHint()) {
                    return;
                }
                // The child under the screen-centre point becomes the candidate. When that point
                // falls in a gap, there is no view and nothing plays.
                View view = recyclerView.findChildViewUnder((float) halfWidth, (float) halfHeight);
                if (view != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    DebugLog.infoTag(TAG, holder.toString());
                    if (holder instanceof MomentRecyclerHolder) {
                        holder = (MomentRecyclerHolder) holder;
                        MomentVideoHolder delegate = ((MomentRecyclerHolder) holder).findDelegate(MomentVideoHolder.class);
                        // Playback starts only if autoplay is on and the video part is mostly
                        // visible, and the analytics event is sent only when tryPlayVideo binds
                        // successfully. The video delegate's item view carries its OpusInfo as the
                        // view tag.
                        if (delegate != null && autoPlay && delegate.isMostlyVisible()
                                && tryPlayVideo((OpusInfo) delegate.getItemView().getTag(), (ViewGroup) delegate.getItemView())) {
                            if (pageType == 0 || pageType == 3) {
                                BiController.getInstance().dispatch(TrackEvent.event14152);
                            } else if (pageType == 1 || pageType == 2) {
                                BiController.getInstance().dispatch(TrackEvent.event14190);
                            }
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * Returning true makes the scroll listener skip its handling for that state change.
     */
    public boolean shouldInterceptScroll(RecyclerView recyclerView, int newState) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Markers are matched by identity. Any entity that is not one of the four shared markers
        // is a post (type 2).
        return getItem(position) == MomentEntity.EMPTY ? 3 :
                getItem(position) == MomentEntity.NO_MORE ? 1 :
                        getItem(position) == MomentEntity.HEADER ? 0 :
                                getItem(position) == MomentEntity.EXTRA ? 4 :
                                2;
    }

    @Override
    public boolean isEmpty() {
        // An adapter with items counts as empty until it holds at least one post. Example: a list
        // of only HEADER and NO_MORE returns true.
        boolean baseEmpty = super.isEmpty();
        if (!baseEmpty) {
            boolean hasPosts = false;
            for (int i = 0; i < getItemCount(); i++) {
                if (getItemViewType(i) == 2) {
                    hasPosts = true;
                    break;
                }
            }

            return !hasPosts;
        }
        return true;
    }

    private boolean ensureLoggedIn() {
        // When the user is not logged in, the login page opens and the action is dropped. Without
        // a network the action is dropped silently.
        if (!UserSession.isLoggedIn()) {
            AppNavigator.openLoginPage(getFragment().getActivity());
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(getFragment().getActivity()))
            return false;

        return true;
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerAdapter.BaseViewHolder<MomentEntity> callback) {
        // Detaching has the same effect as recycling for post rows, so playback or other per-row
        // state stops as soon as the row leaves the screen.
        if (callback instanceof MomentRecyclerHolder) {
            ((MomentRecyclerHolder) callback).onViewRecycled();
        }
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<MomentEntity> onCreateViewHolder(ViewGroup viewGroup, int type) {
        BaseRecyclerAdapter.BaseViewHolder<MomentEntity> callback;
        // EMPTY rows use the header layout, sized to headerHeight, and report taps to
        // clickListener as retries. That listener must be set before such a row is created.
        if (type == 3) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.er, viewGroup, false);
            view.getLayoutParams().height = headerHeight;
            callback = new HeaderHolder(view, clickListener);
        } else if (type == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.af, viewGroup, false);
            callback = new BlankHolder(view);
        } else if (type == 0 || type == 4) {
            // HEADER and EXTRA rows take their view from the registered creator and bind nothing.
            // A missing creator for the type fails here.
            return new SimpleHolder(factories.get(type).createView(viewGroup));
        } else {
            // These flags apply to the shared action dialog, so the page type decides follow and
            // delete for every row.
            moreDialog.setFollowable(pageType != 0);
            moreDialog.setDeletable(pageType == 1);
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bl, viewGroup, false);
            List<AdapterDelegate<MomentEntity>> delegates = new ArrayList<>();
            // Each delegate binds a sub-view, found by id, of one inflated post layout. The holder
            // later lets callers look up a delegate by class, for example when an event updates
            // one part of a row.
            delegates.add(new MomentViewHolder2(this, view.findViewById(R.id.m_))
                    .setHideFollow(pageType != 0)
                    .setSupportDelete(pageType == 1)
                    .setOnItemClickListener(new MomentViewHolder2.MomentActionListener() {
                        @Override
                        public void onCoverClick(MomentEntity entry) {
                            AppNavigator.openMineHome(getFragment().getActivity(), entry.userid, "");
                            if (pageType == 0 || pageType == 3) {
                                BiController.getInstance().dispatch(TrackEvent.event14159);
                            }
                        }

                        @Override
                        public void onRetryClick(MomentEntity entry) {
                            MomentPublishManager.getInstance().resubmit(MomentEntity.transformTo(entry));
                        }

                        @Override
                        public void onMoreClick(MomentEntity entry) {
                            showMoreDialog(entry);
                        }
                    })
                    .setHideGender(pageType == 1 || pageType == 2));
            // The third argument is true only on page type 1.
            delegates.add(new MomentTitleHolder(this, view.findViewById(R.id.m9), pageType == 1));
            // One listener serves both choice delegates. A vote is sent only for a logged-in user
            // with network and a non-null moment.
            final ChoiceViewHolder.OnChoiceClickListener onChoiceListener = new ChoiceViewHolder.OnChoiceClickListener() {

                @Override
                public void onChoiceClick(View v, ChoiceEntity choiceEntity, MomentEntity moment) {
                    if (!ensureLoggedIn() || moment == null) {
                        return;
                    }

                    vote(v, choiceEntity, moment);
                }
            };
            delegates.add(new ChoiceViewHolder(this, view.findViewById(R.id.mn))
                    .setOnChoiceClickListener(onChoiceListener));
            delegates.add(new ChoiceViewHolder(this, view.findViewById(R.id.mb))
                    .setOnChoiceClickListener(onChoiceListener));
            delegates.add(new MomentVideoHolder(this, view.findViewById(R.id.mc))
                    .setOnVideoClickListener(new MomentVideoHolder.VideoClickListener() {
                        @Override
                        public void onVideoClick(OpusInfo info, View itemView) {
                            if (pageType == 0 || pageType == 3) {
                                BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event14153).setSvar1Value("视频"));
                            }
                            // With autoplay on, a tap starts the video in place. Otherwise the
                            // full player opens for this opus.
                            if (!autoPlay) {
                                AppNavigator.openVideoPlayer(getFragment().getActivity(), info.id, null, null, 100);
                            } else {
                                tryPlayVideo(info, (ViewGroup) itemView);
                            }
                        }
                    }));
            delegates.add(new DailyDelegate(this, view.findViewById(R.id.n9))
                    .setOnItemClickListener(new DailyDelegate.DailyListener() {
                        @Override
                        public void onItemSingleTap(MomentEntity moment) {
                            if (pageType == 0 || pageType == 3) {
                                BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event14153).setSvar1Value("图片").setSvar2Value(moment.getPrimaryId()));
                            } else if (pageType == 1) {
                                BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event13946).setSvar1Value("主态"));
                            } else if (pageType == 2) {
                                BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event13946).setSvar1Value("客态"));
                            }
                        }

                        @Override
                        public void onItemDoubleTap(MomentEntity moment) {
                            // A double tap only likes. It returns when the first status flag of
                            // is_love is already set, as well as for a logged-out user, no network
                            // or a null moment.
                            if (!ensureLoggedIn() || moment == null || StatusBits.hasFirstFlag(moment.is_love)) {
                                return;
                            }
                            // Moments that support daily go through LikeListRequest. Others go
                            // through LikeProtocol.
                            if (moment.isSupportDaily()) {
                                LikeListRequest mFavOperation = new LikeListRequest();
                                if (StatusBits.hasFirstFlag(moment.is_love)) {
                                    mFavOperation.loadLikeList(false, moment.getPrimaryId(), null);
                                } else {
                                    mFavOperation.loadLikeList(true, moment.getPrimaryId(), null);
                                }
                            } else {
                                LikeProtocol mFavOperation = new LikeProtocol(getFragment().getActivity());
                                if (StatusBits.hasFirstFlag(moment.is_love)) {
                                    mFavOperation.cancelLike(moment.getPrimaryId(), null);
                                } else {
                                    mFavOperation.like(moment.getPrimaryId(), null);
                                }
                            }
                            // The local state flips before any server reply, so the heart and
                            // counters change at once whether or not the request succeeds.
                            if (StatusBits.hasFirstFlag(moment.is_love)) {
                                moment.is_love = 0;
                            } else {
                                moment.is_love = 1;
                            }
                            if (pageType == 0 || pageType == 3) {
                                BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event14157).setSvar1Value(moment.is_love == 1 ? "点赞" : "取消点赞"));
                            } else if (pageType == 1) {
                                BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event13947).setSvar1Value("主态"));
                            } else if (pageType == 2) {
                                BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event13947).setSvar1Value("客态"));
                            }
                            // While registered, this adapter receives the event too. Type 10 there
                            // writes is_love again and moves the like count by one, so other
                            // screens and this list stay in step.
                            EventBus.getDefault().post(new UserEvent(10, moment.getPrimaryId(),
                                    String.valueOf(moment.is_love == 1)));
                        }
                    }));
            delegates.add(new MomentViewHolder(this, view.findViewById(R.id.mf))
                    .setOnItemClickListener(new MomentViewHolder.MomentItemListener() {
                        @Override
                        public void onLoveClick(MomentEntity entry, View v) {
                            if (!ensureLoggedIn() || entry == null) {
                                return;
                            }
                            // Only an ImageView can show the new heart state, so any other view
                            // drops the click before a request is sent.
                            if (!(v instanceof ImageView)) {
                                return;
                            }
                            ImageView lv = (ImageView) v;
                            if (entry.isSupportDaily()) {
                                LikeListRequest mFavOperation = new LikeListRequest();
                                if (StatusBits.hasFirstFlag(entry.is_love)) {
                                    mFavOperation.loadLikeList(false, entry.getPrimaryId(), null);
                                } else {
                                    mFavOperation.loadLikeList(true, entry.getPrimaryId(), null);
                                }
                            } else {
                                LikeProtocol mFavOperation = new LikeProtocol(getFragment().getActivity());
                                if (StatusBits.hasFirstFlag(entry.is_love)) {
                                    mFavOperation.cancelLike(entry.getPrimaryId(), null);
                                } else {
                                    mFavOperation.like(entry.getPrimaryId(), null);
                                }
                            }

                            if (StatusBits.hasFirstFlag(entry.is_love)) {
                                entry.is_love = 0;
                            } else {
                                entry.is_love = 1;
                            }

                            // A liked moment shows the filled heart only for a logged-in user, and
                            // any other case shows the other icon.
                            lv.setImageResource(UserSession.isLoggedIn() && entry.is_love == 1 ? R.drawable.sb : R.drawable.se);

                            if (pageType == 0 || pageType == 3) {
                                BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event14157).setSvar1Value(entry.is_love == 1 ? "点赞" : "取消点赞"));
                            } else if (pageType == 1) {
                                BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event13947).setSvar1Value("主态"));
                            } else if (pageType == 2) {
                                BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event13947).setSvar1Value("客态"));
                            }
                            // The same event round trip as a double tap: the handler for type 10
                            // adjusts likes and calls updateLikes on this row.
                            EventBus.getDefault().post(new UserEvent(10, entry.getPrimaryId(),
                                    String.valueOf(entry.is_love == 1)));
                        }

                        @Override
                        public void onCommentCountClick(MomentViewHolder delegate, MomentEntity entry) {
                            showComments(delegate, entry);
                        }

                        @Override
                        public void onItemClick(MomentEntity entry) {
                            showReplyDialog(entry);
                        }

                        @Override
                        public void onMoreClick(final MomentEntity entry, View v) {
                            // Sharing is offered only for moments with a video, because
                            // showVideoShareDialog returns when d_video is null.
                            showVideoShareDialog(entry);
                            if (pageType == 0 || pageType == 3) {
                                BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event14158).setSvar1Value(entry.isSupportDaily() ? "图片" : "视频").setSvar2Value(entry.getPrimaryId()));
                            }
                        }

                        @Override
                        public void onCommentItemClick(LikeMeUserEntity item) {
                            showReplyDialogForUser(item);
                        }
                    }));
            // Post rows come out of this branch. Every type other than 0, 1, 3 and 4 is built the
            // same way.
            callback = new MomentRecyclerHolder(view, delegates);
        }

        return callback;
    }

    @Override
    public void onViewRecycled(final BaseRecyclerAdapter.BaseViewHolder<MomentEntity> callback) {
        // After the base cleanup, the holder releases its own state. Detaching already does this
        // for post rows.
        super.onViewRecycled(callback);
        callback.onRecycled();
    }

    private void setupVideoFrame() {
        int width = AndroidUtils.getSystemScreenWidth();
        // Gives a 540:960 frame at full screen width, with integer division. Example: width 1080
        // gives 1080 * 960 / 540 = 1920.
        int height = width * 960 / 540;
        ListVideoFrame videoFrame = new ListVideoFrame(getFragment(), width, height);
        this.videoFrame = videoFrame;
        videoFrame.setClickListener(new VideoFrameView.VideoFrameClickListener() {
            @Override
            public void onMuteToggle(boolean muted) {
                if (pageType == 0 || pageType == 3) {
                    BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event14154).setSvar1Value(muted ? "音量关" : "音量开"));
                }
                // The mute choice is handed to the VideoPresenter built alongside this frame, so
                // the click listener relies on setupVideoFrame having finished.
                volumeController.setMuted(muted);
            }

            @Override
            public void onItemClick(OpusInfo info) {
                if (info != null) {
                    if (pageType == 0 || pageType == 3) {
                        BiController.getInstance().track(new ItemStatEvent(getFragment().getActivity(), TrackEvent.event14153).setSvar1Value("视频").setSvar2Value(info.getId()));
                    }

                    AppNavigator.openVideoPlayer(getFragment().getActivity(), info.id, null, null, 100);
                }
            }
        });
        // The frame receives the list so it can track the row it is bound to. recyclerView is null
        // here if bindRecyclerView has not run.
        this.videoFrame.setListView(recyclerView);
        this.volumeController = new VideoPresenter(this, videoFrame);
    }

    private boolean tryPlayVideo(final OpusInfo info, final ViewGroup viewGroup) {
        // Missing info or a row that is not visible gives false, so no autoplay analytics event is
        // sent.
        if (info == null || viewGroup.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (videoFrame == null || volumeController == null) {
            setupVideoFrame();
        }
        // The outcome of binding decides the return value, which scheduleAutoPlay uses to send its
        // tracking event.
        return videoFrame.bind(info, viewGroup);
    }

    private void vote(final View v, final ChoiceEntity choiceEntity, final MomentEntity moment) {
        // Only one vote request is in flight at a time. A new tap cancels the previous request, so
        // its callbacks do not post a stale selection.
        if (voteDialog != null) {
            voteDialog.cancel();
        }
        voteDialog = new VoteRequest(getFragment().getActivity());
        voteDialog.requestVote(moment.getPrimaryId(), moment.type, moment.userid, choiceEntity.index, new HttpProtocol.JsonArrayCallback() {
            @Override
            public void onArray(JSONArray data) {
                List<ChoiceEntity> entries = new ArrayList<>();
                // Items that fail to parse are skipped and the loop goes on. Example: three
                // objects with one bad item give two choices.
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject json = data.getJSONObject(i);
                        entries.add(MomentParser.parseChoice(json));
                    } catch (Exception e) {
                        continue;
                    }
                }

                // Fewer than two parsed choices post nothing. Otherwise the ChoiceSelection
                // handler in this adapter stores the results in the moment and rebinds both choice
                // delegates.
                if (entries.size() >= 2) {
                    EventBus.getDefault().post(new ChoiceSelection(moment.getPrimaryId(), entries, choiceEntity.index));
                }
            }

            @Override
            public void onEmpty() {
                DebugLog.warnTag(TAG, "vote failed for return data empty.");
                ToastUtils.makeToast(getFragment().getActivity(), "投票失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNetworkError() {
                ToastUtils.makeTextForResource(getFragment().getActivity(), R.string.bj, Toast.LENGTH_SHORT);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                DebugLog.warnTag(TAG, "vote failed errorCode:" + errorCode + " errorMessage:" + errorMessage);
                ToastUtils.makeToast(getFragment().getActivity(), "投票失败", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        // Header rows get the adapter's current height and empty text each time they bind, because
        // showEmptyState and showLoadError change these after the row exists.
        if (holder instanceof HeaderHolder) {
            if (((HeaderHolder) holder).itemView.getLayoutParams().height != headerHeight) {
                ((HeaderHolder) holder).itemView.getLayoutParams().height = headerHeight;
            }
            ((HeaderHolder) holder).setContent(emptyText, emptyIconRes);
        } else {
            // Every other holder is bound by the base adapter.
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public Fragment getFragment() {
        return hostFragment;
    }

    public void onPageShow() {
        // Registering makes the onEventMainThread methods live. They stay live until onDestroyView
        // unregisters, and calling this twice without that step registers twice.
        EventBus.getDefault().register(this);
        registerAdapterDataObserver(dataObserver);
        if (autoPlay) {
            // Takes a PlayerManager reference, which onDestroyView gives back together with idle
            // players.
            PlayerManager.getInstance().acquire();
        }
    }

    public void onVisibilityChanged(boolean visible) {
        // Hiding while paused does nothing, because pauseVisible has already dropped the pending
        // probe and hidden the frame.
        if (!visible && !paused) {
            handler.removeCallbacksAndMessages(null);
            if (videoFrame != null)
                videoFrame.hide();

        }
    }

    public void resumeVisible() {
        paused = false;
    }

    public void pauseVisible() {
        // Besides setting the flag, pending autoplay is cancelled and the video frame is hidden,
        // so nothing starts while paused.
        paused = true;
        handler.removeCallbacksAndMessages(null);
        if (videoFrame != null) {
            videoFrame.hide();
        }
    }

    public void releaseResources() {
        // Closes the comment dialogs and the share dialog. onPause and onDestroyView both call
        // this.
        dismissDialogs();
        dismissVideoShare();
    }

    public void onPause() {
        releaseResources();
    }

    public void onDestroyView() {//释放资源
        releaseResources();
        // The observer stops here, so later data changes no longer trigger autoplay for a view
        // that is gone.
        unregisterAdapterDataObserver(dataObserver);
        // Releasing only when autoplay is on matches onPageShow, which takes the reference under
        // the same condition.
        if (autoPlay) {
            PlayerManager.getInstance().releaseRef();
            PlayerManager.getInstance().releaseIdlePlayers();
            PlayerManager.getInstance().scheduleRelease();
        }
        // Unregistering comes after the player cleanup. Events posted after this point no longer
        // touch the adapter.
        EventBus.getDefault().unregister(this);

        if (voteDialog != null) {
            voteDialog.cancel();
        }
    }

    public void showEmptyState() {
        // All current rows are dropped before the marker is added, so the empty row is the only
        // item.
        dataList.clear();
        if (!getDataList().contains(MomentEntity.EMPTY)) {
            // Page 0 and page 1 each get their own text, and every other page type, including 3,
            // gets the third message.
            if(pageType == 0){
                emptyText = "暂时没有首页动态哦";
            } else if(pageType == 1){
                emptyText = "你还没有动态哦";
            } else {
                emptyText = "Ta还没有动态哦";
            }
            // The icon differs from the one in showLoadError, while both reuse the single EMPTY
            // marker and HeaderHolder.
            emptyIconRes = R.drawable.a_8;
            addItem(MomentEntity.EMPTY);
        }
    }

    public void showLoadError() {
        dataList.clear();
        if (!getDataList().contains(MomentEntity.EMPTY)) {
            emptyText = "加载失败,点击重试";
            emptyIconRes = R.drawable.a_r;
            addItem(MomentEntity.EMPTY);
        }
    }

    public void showNoMore() {
        // The footer is added at most once, at the end of the current list.
        if (!getDataList().contains(MomentEntity.NO_MORE)) {
            addItem(MomentEntity.NO_MORE);
        }
    }

    private void ensurePlayerConfig() {
        // The config is built once, and the page source is fixed by the page type at that time.
        // Types outside 0 to 3 leave the source unset.
        if (commentConfig == null) {
            commentConfig = new DefaultCommentPlayerCache();
            if (pageType == 0 || pageType == 3) {
                commentConfig.setPageSource(137);
            } else if (pageType == 1) {
                commentConfig.setPageSource(138);
            } else if (pageType == 2) {
                commentConfig.setPageSource(139);
            }
        }
    }


    public void showComments(MomentViewHolder delegate, MomentEntity moment) {
        ensurePlayerConfig();
        // One comment dialog per adapter, built on first use with the shared config.
        if (commentDialog == null) {
            commentDialog = new CommentDialog(hostFragment.getActivity(), commentConfig);
        }

        // A call while the dialog is open is ignored, so the config is not switched to another
        // moment under an open list.
        if (!commentDialog.isShowing()) {
            // The author and target must be set before showComments, which loads comments for the
            // target.
            commentConfig.setAuthorId(moment.userid);
            commentConfig.setCommentTarget(moment.getCommentRequestType(), moment.getPrimaryId());
            commentDialog.showComments(moment.getPrimaryId());
            if (commentDialog.getWindow() != null) {
                // The window can be null, so the dim is applied only when it exists.
                commentDialog.getWindow().setDimAmount(0.6f);
            }
        }
    }

    public void dismissDialogs() {
        if (commentDialog != null) {
            // Listeners are cleared before dismissing so their callbacks do not run. The input
            // dialog's keyboard listener is put back after dismissing, so later dismissals still
            // hide the keyboard.
            commentDialog.setOnDismissListener(null);
            commentDialog.dismiss();
        }

        if (commentInputDialog != null) {
            commentInputDialog.setOnDismissListener(null);
            commentInputDialog.dismiss();
            commentInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    commentInputDialog.hideKeyboard();
                }
            });
        }
    }

    private void showReplyDialog(final MomentEntity entry) {
        // requireLogin returning false stops the reply, so the dialog is only built for a
        // logged-in user.
        if (!AppNavigator.requireLogin(getFragment().getActivity()))
            return;

        ensurePlayerConfig();
        if (commentInputDialog == null) {
            getFragment().getActivity().getWindow().setSoftInputMode(48);
            commentInputDialog = new com.zaltatro.collegeshortvideo.coremodule.aboutme.header.CommentDialog(getFragment().getActivity(), 1);
            commentInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    commentInputDialog.hideKeyboard();
                }
            });
        }
        // The input dialog is built once, with its keyboard-hiding dismiss listener, and is reused
        // for both video comments and replies to a user.
        commentInputDialog.showForVideo(commentConfig, entry.getPrimaryId());
    }

    private void showReplyDialogForUser(final LikeMeUserEntity item) {
        if (!AppNavigator.requireLogin(getFragment().getActivity()))
            return;

        ensurePlayerConfig();
        if (commentInputDialog == null) {
            getFragment().getActivity().getWindow().setSoftInputMode(48);
            commentInputDialog = new com.zaltatro.collegeshortvideo.coremodule.aboutme.header.CommentDialog(getFragment().getActivity(), 1);
            commentInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    commentInputDialog.hideKeyboard();
                }
            });
        }
        // Shares the dialog and dismiss listener with showReplyDialog. Here it replies to the
        // given user entry and not to a moment.
        commentInputDialog.showForReply(commentConfig, item);
    }

    public void showVideoShareDialog(final MomentEntity moment) {
        // The share controller is built once and reused. Each call rewrites every field from the
        // tapped moment.
        if (videoShareDialog == null) {
            videoShareDialog = new ShareController(getFragment().getActivity(), 0);
        }
        // A second tap while sharing is open is ignored, which keeps the current moment's details.
        if (videoShareDialog.isShareShowing()) {
            return;
        }
        // Moments without a video return before any field is written, so the controller keeps its
        // previous values.
        if (moment.d_video == null)
            return;
        videoShareDialog.setNickName(moment.nickname);
        videoShareDialog.setTitle(moment.d_video.title);
        videoShareDialog.setTopic(moment.d_video.getTopic_title());
        videoShareDialog.setDescription(getFragment().getResources().getString(R.string.adc, moment.nickname, moment.school));
        videoShareDialog.setVideoId(moment.d_video.id);
        videoShareDialog.setCollegeName(moment.school);
        videoShareDialog.setImagePath(moment.d_video.getListShowCover());
        // The report option is hidden when the moment belongs to the logged-in user.
        videoShareDialog.setShowTipOffs(moment.userid == UserSession.getKugouId() ? false : true);
        videoShareDialog.setShareUrl(null);

        videoShareDialog.showShareDialog();
    }

    public void dismissVideoShare() {
        if (videoShareDialog != null) {
            videoShareDialog.dismissShareDialog();
        }
    }

    public void onEventMainThread(ReportEvent event) {
        final String commentType = event.type;
        final String commentId = event.videoId;
        final int cnt = event.count;
        // An event without a target id does nothing.
        if (!TextUtils.isEmpty(commentId)) {
            for (int i = 0; i < getItemCount(); i++) {
                MomentEntity item = getItem(i);
                // A row matches only when both the comment request type and the primary id are
                // equal, so moments of different types with the same id stay apart.
                if (item.getCommentRequestType().equals(commentType)) {
                    if (commentId.equals(item.getPrimaryId())) {
                        item.comment = cnt;
                        // The count is stored in the entity first. Only a holder that is currently
                        // laid out is refreshed in place, and the scan stops at the first match.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof MomentRecyclerHolder) {
                            holder = (MomentRecyclerHolder) holder;
                            MomentViewHolder delegate = ((MomentRecyclerHolder) holder).findDelegate(MomentViewHolder.class);
                            delegate.updateComments(item);
                        }
                        break;
                    }
                }

            }
        }
    }

    public void onEventMainThread(UserEvent event) {
        // Type 10 is a like change, keyed by opusId with extra "true" or "false"; the count
        // moves by one and never drops below zero. Type 17 refreshes comment likes, keyed by
        // extra. Type 23 passes id (the comment) and whether extra equals "1", keyed by opusId.
        // Rows with an empty id are skipped, and each case stops at the first match.
        switch (event.type) {
            case 10:
                String id = event.opusId;
                // Only the exact text "true", ignoring case, counts as a like. Any other extra,
                // including null, is an unlike.
                boolean is_like = Boolean.parseBoolean(event.extra);
                for (int i = 0; i < getItemCount(); i++) {
                    MomentEntity e = getItem(i);
                    if (TextUtils.isEmpty(e.getPrimaryId()))
                        continue;
                    if (e.getPrimaryId().equals(id)) {
                        e.is_love = is_like ? 1 : 0;
                        if (is_like) {
                            e.likes++;
                        } else {
                            // Example: unliking a moment at 0 likes keeps it at 0, not -1.
                            e.likes = Math.max(0, e.likes - 1);
                        }
                        // The entity is already changed at this point, so the new state holds even
                        // when no holder is visible for this row.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof MomentRecyclerHolder) {
                            holder = (MomentRecyclerHolder) holder;
                            MomentViewHolder delegate = ((MomentRecyclerHolder) holder).findDelegate(MomentViewHolder.class);
                            delegate.updateLikes(e);
                        }
                        break;
                    }
                }
                break;
            case 17:
                // Case 17 is keyed by extra, not opusId, and only refreshes the comment area. No
                // entity field changes.
                id = event.extra;
                for (int i = 0; i < getItemCount(); i++) {
                    MomentEntity e = getItem(i);
                    if (TextUtils.isEmpty(e.getPrimaryId()))
                        continue;
                    if (e.getPrimaryId().equals(id)) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof MomentRecyclerHolder) {
                            holder = (MomentRecyclerHolder) holder;
                            MomentViewHolder delegate = ((MomentRecyclerHolder) holder).findDelegate(MomentViewHolder.class);
                            delegate.updateComments(e);
                        }
                        break;
                    }
                }
                break;
            case 23:
                String videoId = event.opusId;
                for (int i = 0; i < getItemCount(); i++) {
                    MomentEntity e = getItem(i);
                    if (TextUtils.isEmpty(e.getPrimaryId()))
                        continue;
                    if (e.getPrimaryId().equals(videoId)) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof MomentRecyclerHolder) {
                            holder = (MomentRecyclerHolder) holder;
                            MomentViewHolder delegate = ((MomentRecyclerHolder) holder).findDelegate(MomentViewHolder.class);
                            // The comment id comes from event.id, and the liked state is true only
                            // when extra is exactly "1".
                            delegate.updateCommentLike(event.id, "1".equals(event.extra));
                        }
                        break;
                    }
                }
                break;
        }
    }

    public void onEventMainThread(WishSentEvent event) {
        // The uid is compared as a long. Non-positive uids and empty media ids are ignored.
        long uid = event.targetUid;
        String mediaId = event.targetMediaId;
        if (uid <= 0 || TextUtils.isEmpty(mediaId))
            return;
        int index = -1;
        for (int i = 0; i < getItemCount(); i++) {
            MomentEntity moment = getItem(i);
            if (moment.userid == uid && moment.getPrimaryId().equals(mediaId)) {
                if (moment.d_wish != null) {
                    index = i;
                    // The join count goes up unless the user's student status is 2. is_action is
                    // set to 1 in every case.
                    if (UserSession.getStudentStatus() != 2) {
                        moment.d_wish.join_count++;
                    }
                    moment.d_wish.is_action = 1;
                    break;
                }
            }
        }
        // notifyItemChanged also triggers the data observer, so any current video is released and
        // autoplay is probed again.
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    public void onEventMainThread(ChoiceSelection event) {
        // Both guards return early, so a selection that arrives before bindRecyclerView is dropped
        // and the entity is not updated.
        if(event == null || recyclerView == null){
            return;
        }
        for (int i = 0; i < getItemCount(); i++) {
            MomentEntity moment = getItem(i);
            if(TextUtils.equals(moment.getPrimaryId(), event.momentId)){
                // This rebuilds the choice data the delegates read, with is_choice marked and the
                // picked index kept. Every matching row is updated, because the loop has no break.
                moment.d_wish.choices = event.choices;
                moment.d_wish.is_choice = 1;
                moment.d_wish.choice_index = event.choiceIndex;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof MomentRecyclerHolder) {
                    holder = (MomentRecyclerHolder) holder;
                    // both choice delegates (mn, mb): each shows or hides itself for the moment
                    for (AdapterDelegate<MomentEntity> delegate : ((MomentRecyclerHolder) holder).getDelegates()) {
                        if (delegate instanceof ChoiceViewHolder) {
                            delegate.bind(moment);
                        }
                    }
                }
            }
        }
    }

    public void onEventMainThread(LiveRoomEvent event){
        if(event == null || recyclerView == null){
            return;
        }
        for (int i = 0; i < getItemCount(); i++) {
            MomentEntity moment = getItem(i);
            // Every moment by that user changes, because the loop does not stop at the first
            // match.
            if(moment.userid == event.targetUserId){
                // A status of 1 means followed, and any other status means not followed.
                moment.is_attention = event.status == 1 ? 1 : 0;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof MomentRecyclerHolder) {
                    holder = (MomentRecyclerHolder) holder;
                    // Only the MomentViewHolder2 delegate is rebound, because that part of the row
                    // shows the follow state.
                    MomentViewHolder2 delegate = ((MomentRecyclerHolder) holder).findDelegate(MomentViewHolder2.class);
                    delegate.bind(moment);
                }
            }
        }
    }

    public void refreshHeaderHeight(int height) {
        // headerHeight always becomes 180 dp converted to pixels. The next empty-row bind applies
        // it.
        headerHeight = AndroidUtils.dpToPx(FxApplication.appContext, 180.0F);
    }

    /**
     * Implemented by the host to receive deletes from the action dialog and retries from the empty
     * or error row.
     */
    public interface OnMomentClickListener extends BaseRecyclerAdapter.OnItemClickListener {

        /**
         * Called when the user picks delete in the action dialog.
         */
        public void onMomentSelected(MomentEntity moment);

        /**
         * Called when the empty or error row is tapped.
         */
        public void onRetry();
    }

    /**
     * Sets the listener in two places: the base adapter's item clicks, and the field read by the
     * delete action and by HeaderHolder when it is created. Rows created earlier keep the old
     * listener.
     */
    public void setItemClickListener(OnMomentClickListener onItemClickListener){
        this.clickListener = onItemClickListener;
        super.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Renders the EMPTY marker. Its icon and text come from setContent, called by
     * onBindViewHolder, not from the bound entity.
     */
    public static class HeaderHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private ImageView iconView;
        private TextView textView;
        private OnMomentClickListener itemClickListener;

        @Override
        public void bindData(Object data) {
            bindHeader((MomentEntity) data);
        }

        public HeaderHolder(View view, final OnMomentClickListener itemClickListener) {
            super(view);
            this.itemClickListener = itemClickListener;
            // clickListener is a field initializer, so it is already set when this constructor
            // body runs. The whole row reports taps as retries.
            view.setOnClickListener(clickListener);
            iconView = (ImageView) view.findViewById(R.id.qr);
            textView = (TextView) view.findViewById(R.id.qs);
            // Uses a fixed ARGB color, white with partial alpha, and not a theme color.
            textView.setTextColor(0x73ffffff);
            // Adds 20 dp of top padding above the icon, converted with the icon's own context.
            iconView.setPadding(0, AndroidUtils.dpToPx(iconView.getContext(), 20.0F), 0, 0);
        }

        /**
         * Intentionally has no body, because the marker entity carries nothing to display.
         */
        public void bindHeader(MomentEntity item) {

        }

        /**
         * Must run on each bind, because the same holder may show the empty text at one moment and
         * the load-error text at another.
         */
        public void setContent(String text, int iconRes) {
            iconView.setImageResource(iconRes);
            textView.setText(text);
        }


        /**
         * Reads itemClickListener only when a tap happens, so it relies on the listener passed to
         * the constructor.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onRetry();
            }
        };
    }

    /**
     * Wraps a view made by a registered creator for HEADER or EXTRA rows. Binding does nothing, so
     * the view keeps whatever its creator set.
     */
    private static class SimpleHolder extends BaseRecyclerAdapter.BaseViewHolder {
        @Override
        public void bindData(Object data) {
            bindMoment((MomentEntity) data);
        }

        public SimpleHolder(View itemView) {
            super(itemView);
        }

        public void bindMoment(MomentEntity entry) {
        }
    }

    /**
     * Holds the NO_MORE footer. It binds nothing and only shows the inflated layout on a colour
     * resource background.
     */
    private static class BlankHolder extends BaseRecyclerAdapter.BaseViewHolder {
        @Override
        public void bindData(Object data) {
            bindMoment((MomentEntity) data);
        }

        public BlankHolder(View itemView) {
            super(itemView);
            // The background is set once, when the holder is created, so every footer reused from
            // the pool keeps it.
            itemView.setBackgroundResource(R.color.rv);
        }

        public void bindMoment(MomentEntity entry) {
        }
    }

}
