/*
 * Shows a profile's videos, either works or liked videos depending on adapterType, as a grid. An
 * optional local draft tile can sit at position 0, and a full-width hint row appears when there
 * are no videos and no draft. Adapter positions are made of the base adapter's header rows, the
 * hint row, the draft row and then the videos; getItemCount adds these counts together and getItem
 * subtracts the same offsets to reach dataList. Attaching to a GridLayoutManager records the span
 * count and installs a span lookup that stretches the hint row across the full width. Cell sizes
 * come from the parent's measured width. setDraft reports each change at position 0, and
 * getVisibleGifItems gathers the visible video cells into PlayGifItem objects.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.itemview.MineOpusItemView;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoEntity;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人  主页 作品 默认页
 */

public class VideoGridAdapter extends ViewHolderAdapter {
    /**
     * Read from the GridLayoutManager in onAttachedToRecyclerView. Until then it is 0, and
     * sizeItemView divides by it, so the adapter must be attached to a grid before any cells are
     * created.
     */
    private int spanCount;
    /**
     * Copied into the empty and video holders on every bind, so a change shows on the next bind.
     */
    private boolean hostState;//true 为自己
    /**
     * The cached cell size is shared by every draft and video cell; sizeItemView works it out once
     * and reuses it.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Used as the height of the empty hint row, both when it is created and when it is bound.
     */
    private int headerHeight;
    /**
     * 0 作品 1 喜欢
     */
    private int adapterType;
    /**
     * 1 为我的页面
     */
    private int pageType;
    /**
     * 本地草稿
     */
    private VideoDraft draft;
    /**
     * The first argument becomes adapterType, where 0 means works and 1 means likes.
     */
    public VideoGridAdapter(int id, int pageType) {
        super();
        this.adapterType = id;
        this.pageType = pageType;
    }

    /**
     * 主页  或  (他人 或  自己的个人主页)
     * @param state
     */
    public void setHostState(boolean state){
        this.hostState=state;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Cached so that the span lookup and the cell sizing both use the grid's column count.
            spanCount = gridLayoutManager.getSpanCount();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    int viewType = getItemViewType(i);
                    // View types 0 and 3 take the whole row; the draft tile (100) and video cells
                    // (2) take one column each.
                    if (viewType != 0 && viewType != 3) {
                        return 1;
                    } else {
                        return spanCount;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int i) {
        // 空列表显示提示，首位有草稿时显示草稿箱，其余为普通条目
        return (isEmpty() ) ? 3 : (i == 0 && getDraftCount() > 0) ? 100 : 2;

    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        // Only the empty row depends on headerHeight, so a refresh is needed only while that row
        // is shown.
        if (isEmpty()) {
            notifyDataSetChanged();
        }
    }

    private int getHintCount() {

        // At most one hint row, and only while there are neither videos nor a draft.
        return isEmpty() ? 1 : 0;
    }

    /**
     * The videos only, without the draft row or the empty row.
     */
    public int getBaseItemCount() {
        return dataList.size();
    }

    public int getDraftCount() {
        return draft == null ? 0 : 1;
    }

    @Override
    public boolean isEmpty() {
        // A draft counts as content, so a draft with no videos shows the draft tile instead of the
        // hint.
        return draft == null && super.isEmpty();

    }

    @Override
    public int getItemCount() {
        // Example, assuming no header rows: 4 videos plus a draft give 4 + 0 + 1 = 5 positions,
        // and no videos and no draft give 0 + 1 + 0 = 1, the hint row.
        return super.getItemCount() + getHintCount()
                + getHeaderCount()
                + getDraftCount();
    }

    @Override
    public void addData(List datas) {
        // Worked out before the videos are added: new rows start after the old videos plus the
        // draft row. Example: 6 videos and a draft put the first new row at 7.
        int offset = dataList.size() + getDraftCount();
        boolean wasEmpty = isEmpty();
        if (datas == null || datas.size() <= 0) {
            return;
        }
        dataList.addAll(datas);
        // While the list was empty, the hint row filled position 0. Adding videos removes that
        // row, so a plain range insert would not describe the change and a full refresh is used.
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(offset, datas.size());
        }
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createItemViewHolder(group, viewType);
    }

    public BaseRecyclerAdapter.BaseViewHolder<VideoEntity> createItemViewHolder(ViewGroup parent, int i) {
        BaseRecyclerAdapter.BaseViewHolder baseViewHolder = null;
        Context context = parent.getContext();
        if (i == 3) {
            DebugLog.debugTag("qzm", "EmptyViewHolder");
            View view = LayoutInflater.from(context).inflate(R.layout.er, parent, false);
            // The empty row takes headerHeight as its height, and the holder also gets the adapter
            // and page type it needs to pick its text.
            view.getLayoutParams().height = headerHeight;
            baseViewHolder = new EmptyViewHolder(view);
            ((EmptyViewHolder) baseViewHolder).setAdapterInfo(adapterType,pageType);

        }  else if (i == 2) {//item正常状态显示
            DebugLog.debugTag("qzm", "ITEM ViewHolder");
            View view = LayoutInflater.from(context).inflate(R.layout.np, parent, false);
            sizeItemView(parent, view);
            baseViewHolder = new VideoItemViewHolder(view, spanCount, adapterType);

        } else if (i == 100) {//草稿箱状态
            DebugLog.debugTag("qzm", "VIEW_TYPE_DRAFT");
            View view = LayoutInflater.from(context).inflate(R.layout.no, parent, false);
            sizeItemView(parent, view);
            // The draft known at creation time is also passed in; onBindViewHolder replaces it
            // with the current one on each bind.
            baseViewHolder = new DraftViewHolder(view, spanCount, draft);

        }
        return baseViewHolder;
    }

    private void sizeItemView(ViewGroup parent, View view) {
        // The size is worked out again only while it is unset or wider than tall. Example: a 1080
        // px parent, 6 px spacing and 3 columns give (1080 - 12) / 3 = 356 wide and 356 * 8 / 5 =
        // 569 tall, since integer division drops the .6.
        if(itemWidth==0||itemHeight==0||itemWidth>itemHeight){
            int size = parent.getMeasuredWidth();
            int space = view.getResources().getDimensionPixelOffset(R.dimen.cy);
            itemWidth = (size - space * (spanCount - 1)) / spanCount;
            itemHeight = itemWidth * 8 / 5;
            FxLogger.debug("wangty", "makeItemSize: {width="+size+",space="+space+",itemWidth="+itemWidth+"]");
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = itemHeight;
        params.width =  itemWidth;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder != null) {
            // The holder's draft is refreshed on every bind, so it always shows this adapter's
            // current draft rather than the one it was created with.
            if (holder instanceof DraftViewHolder) {
                DebugLog.debugTag("qzm", "onBindViewHolder DraftViewHolder");
                ((DraftViewHolder) holder).setDraft(draft);
            } else if (holder instanceof EmptyViewHolder) {
                DebugLog.debugTag("qzm", "onBindViewHolder EmptyViewHolder");
                // A recycled empty row may have been laid out with an older headerHeight, so the
                // height is set again whenever it differs.
                if (((EmptyViewHolder) holder).itemView.getLayoutParams().height != headerHeight)
                    ((EmptyViewHolder) holder).itemView.getLayoutParams().height = headerHeight;

                ((EmptyViewHolder) holder).setHostState(hostState);
            } else if (holder instanceof VideoItemViewHolder) {

                ((VideoItemViewHolder) holder).setHostState(hostState);
            }
            // bindData runs after the per-type state above has been set, so holders read the
            // current hostState and draft.
            holder.bindData(getItem(position));
            holder.setItemClickListener(getOnItemClickListener());


        }
    }

    @Override
    public VideoEntity getItem(int i) {
        // 减去头部、空提示和草稿箱占用的位置
        i -= getHeaderCount() + getHintCount() + getDraftCount();
        // Example: a draft and no header rows or hint make position 3 map to dataList index 2.
        return (VideoEntity) super.getItem(i);
    }

    /**
     * 更新草稿箱数
     *
     * @param mDraft
     */
    public void setDraft(VideoDraft mDraft) {
        // Each change of the draft row at position 0 makes its own call: added, removed or
        // replaced. With no videos the draft row and the empty hint swap in place, so that is a
        // change. Null to null makes none. The field is assigned after the call.
        if (draft == null) {
            if (mDraft != null) {
                if (super.isEmpty()) {
                    notifyItemChanged(0);
                } else {
                    notifyItemInserted(0);
                }
            }
        } else {
            if (mDraft == null) {
                if (super.isEmpty()) {
                    notifyItemChanged(0);
                } else {
                    notifyItemRemoved(0);
                }
            } else {
                notifyItemChanged(0);
            }
        }
        this.draft = mDraft;
    }
    /**
     * 拿到Visible 范围里 的列表 包装成PlayGifItem
     * @param recyclerView
     * @param findFirstVisibleItemPosition
     * @param findLastVisibleItemPosition
     * @return
     */
    public List<PlayGifItem> getVisibleGifItems(RecyclerView recyclerView, int findFirstVisibleItemPosition, int findLastVisibleItemPosition) {
        List<PlayGifItem> gifItems = new ArrayList<>();
        // The range includes both ends. Positions that are not laid out give a null holder and are
        // skipped, and draft or empty rows are dropped by the type check.
        for (int i = findFirstVisibleItemPosition; i <= findLastVisibleItemPosition; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
            if (viewHolder == null) continue;
            if (viewHolder instanceof VideoItemViewHolder) {
                VideoItemViewHolder holder = (VideoItemViewHolder) viewHolder;
                final PlayGifItem cItem = new PlayGifItem();
                cItem.setView(holder.opusView);
                // The stored position is the layout position that was searched, not an index into
                // dataList.
                cItem.setPosition(i);
                gifItems.add(cItem);
            }
        }
        return gifItems;
    }
    /**
     * 空实现的基础 viewholder
     */
    public static class BaseItemViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoEntity> {
        public BaseItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(VideoEntity videoEntity) {

        }

    }
    /**
     * 草稿箱条目
     */
    public static class DraftViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoEntity> {

        private VideoDraft draft;
        private int spanCount;
        private SVFrescoImageView coverView;
        private TextView countText;

        public DraftViewHolder(View itemView, int spanCount, VideoDraft draft) {
            super(itemView);
            this.draft = draft;
            this.spanCount = spanCount;
            coverView = (SVFrescoImageView) itemView.findViewById(R.id.aul);
            countText = (TextView) itemView.findViewById(R.id.aum);
        }

        @Override
        public void bindData(VideoEntity videoEntity) {
            // Without a draft the row does nothing, not even set its margins.
            if (draft == null) return;
            // The count is filled in asynchronously from the loaded list; a null or empty result
            // leaves the count text as it was.
            DraftManager.getInstance().loadDraftsAsync(new DraftManager.DraftListenerAdapter() {
                @Override
                public void onDraftsLoaded(List<VideoDraft> drafts) {
                    super.onDraftsLoaded(drafts);
                    if (drafts == null || drafts.isEmpty()) {

                        return;
                    }
                    countText.setText("草稿箱(" + drafts.size() + ")");
                }
            });
            int position = getAdapterPosition();
            int space = itemView.getResources().getDimensionPixelOffset(R.dimen.cy);
            // Margins depend on the adapter position, so they are applied on every bind rather
            // than once at creation.
            BaseRecyclerAdapter.applyGridMargin(itemView, position, spanCount, space);
            if (UserSession.isLoggedIn()) {
                FxLogger.debug("DraftViewHolder", draft.getCoverPath());
                DraweeLoader.of(coverView).setPlaceholder(R.color.o_).setUrl("file://" + draft.getCoverPath()).load();
            }
        }


        public void setDraft(VideoDraft draft) {
            this.draft = draft;
        }

    }

    /**
     * 视频条目
     */
    public static class VideoItemViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoEntity> {
        private int spanCount;
        private int type;//0 作品 1喜欢
        private MineOpusItemView opusView;
        private boolean hostState;

        public VideoItemViewHolder(View itemView, int spanCount, int type) {
            super(itemView);
            this.spanCount = spanCount;
            this.type = type;
            opusView = (MineOpusItemView) itemView;
        }

        public void setHostState(boolean hostState) {
            this.hostState = hostState;
        }

        @Override
        public void bindData(VideoEntity item) {

                int  ap=getAdapterPosition();
                int space = itemView.getResources().getDimensionPixelOffset(R.dimen.cy);
            // Margins are applied before the null check, so even a null item gets grid spacing.
            BaseRecyclerAdapter.applyGridMargin(itemView, ap, spanCount, space);

            if (item == null) return;
            // Statuses 0, 1 and -1 fill in the like count, title and cover; statuses 2 and 4 only
            // set the status overlay; any other status leaves the views as they were.
            if(item.getStatus() == 0 ||item.getStatus() == 1 ||item.getStatus() == -1){
                opusView.getNumTv().setText(ConvertUtil.formatCount(item.getLikes()));
                opusView.getmVideoTitleTv().setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
                opusView.getNumTv().setVisibility(View.VISIBLE);
                ViewUtils.hideView(opusView.getPlayText());
                // Cover priority: the list cover resized through ImageUrlHelper to getCoverSize,
                // then the gif cover, then an empty string.
                String coverUrl = "";
                if (!TextUtils.isEmpty(item.getListShowCover())) {
                    coverUrl = ImageUrlHelper.adaptImageUrl(item.getListShowCover(), getCoverSize());
                } else if (!TextUtils.isEmpty(item.getGif_cover())) {
                    coverUrl = item.getGif_cover();
                }

                Glide.with(opusView.getImageView().getContext())
                        .load(coverUrl).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300)).into(opusView.getImageView());

                /**
                 * 0审核中  2审核未通过  4视频已下架
                 */
                if (item.getStatus() == 0) {
                    if (type == 0) {//作品
                        opusView.getmVideoStatusLayout().setVisibility(View.VISIBLE);
                        opusView.getmDeleteTv().setVisibility(View.GONE);
                        opusView.getmVideoInvalidImage().setVisibility(View.GONE);
                        opusView.getmVideoStatusTv().setVisibility(View.VISIBLE);
                        opusView.getmVideoStatusTv().setBackgroundColor(Color.parseColor("#9900c7d9"));
                        opusView.getmVideoStatusTv().setText("审核中...");
                    } else if (type == 1) {//喜欢
                        opusView.getmVideoStatusLayout().setVisibility(View.VISIBLE);
                        opusView.getmVideoInvalidImage().setVisibility(View.VISIBLE);
                        opusView.getmVideoStatusTv().setVisibility(View.VISIBLE);
                        opusView.getmVideoStatusTv().setBackgroundColor(Color.parseColor("#99a3cccc"));
                        opusView.getmVideoStatusTv().setText("视频已下架");
                        // On the likes page the delete control is shown only when hostState is
                        // true.
                        if (hostState)
                            opusView.getmDeleteTv().setVisibility(View.VISIBLE);
                        else {
                            opusView.getmDeleteTv().setVisibility(View.GONE);
                        }

                    }

                } else if (item.getStatus() == 1) {
                    opusView.getmVideoStatusLayout().setVisibility(View.GONE);
                    // The play count appears only on one's own works grid, and only when views is
                    // above zero.
                    if (type == 0 && hostState) {
                        opusView.getPlayText().setText(ConvertUtil.formatCount(item.views));
                        opusView.getPlayText().setVisibility(item.views > 0 ? View.VISIBLE : View.GONE);
                    } else {
                        ViewUtils.hideView(opusView.getPlayText());

                    }
                } else {
                    // Reached for status -1, which shows no status overlay.
                    opusView.getmVideoStatusLayout().setVisibility(View.GONE);

                }
            }else if (item.getStatus() == 2 || item.getStatus() == 4) {
                opusView.getmVideoStatusLayout().setVisibility(View.VISIBLE);
                opusView.getmDeleteTv().setVisibility(View.VISIBLE);
                opusView.getmVideoInvalidImage().setVisibility(View.VISIBLE);
                opusView.getmVideoStatusTv().setVisibility(View.VISIBLE);
                // Both statuses show the delete control and the invalid image; only the label and
                // its colour differ.
                if (item.getStatus() == 2) {
                    opusView.getmVideoStatusTv().setBackgroundColor(Color.parseColor("#cc3d3d"));
                    opusView.getmVideoStatusTv().setText("审核不通过");
                } else if (item.getStatus() == 4) {
                    opusView.getmVideoStatusTv().setBackgroundColor(Color.parseColor("#99a3cccc"));
                    opusView.getmVideoStatusTv().setText("视频已下架");
                }
            }
        }
        public String getCoverSize(){
            // A fixed size string handed to ImageUrlHelper.adaptImageUrl when the cover url is
            // built.
            return "373x497";
        }
    }

    /**
     * 为空 样式
     */
    public static class EmptyViewHolder extends BaseItemViewHolder {

        private ImageView iconView;
        private TextView textView;
        private int adapterType;//0 作品 1 喜欢
        private int pageType;//1 为我的页面
        private boolean hostState;//user 自己 或 他人

        public EmptyViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.qr);
            textView = (TextView) itemView.findViewById(R.id.qs);
            textView.setTextColor(0x73FFFFFF);
            iconView.setPadding(0, AndroidUtils.dpToPx(iconView.getContext(), 20.0F), 0, 0);

        }

        public void setAdapterInfo(int adapterType,int pageType){
            this.adapterType = adapterType;
            this.pageType = pageType;
        }
        public void setHostState(boolean hostState) {
            this.hostState = hostState;
        }


        @Override
        public void bindData(VideoEntity item) {
            String text;//作品:"你还没有作品哦" 喜欢:"你还没有喜欢的作品哦"
            // Wording depends on the adapter type, then the page: with pageType 1 the login state
            // decides, otherwise hostState picks between the own-profile and other-user wording.
            if (adapterType == 1) {
                if (pageType == 1) {
                    text= UserSession.isLoggedIn() ? "你还没有喜欢的作品哦" : "你还没有登录";
                } else
                    text= hostState ? "你还没有喜欢的作品哦" : "ta还没有喜欢的作品哦";
            } else {
                if (pageType == 1) {
                    text= UserSession.isLoggedIn() ? "你还没有作品哦" : "你还没有登录";
                } else
                    text= hostState ? "你还没有作品哦" : "ta还没有作品哦";

            }
            textView.setText(text);
        }
    }
}
