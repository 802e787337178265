/*
 * Shows the category page as one vertical list built from several kinds of rows: a sub-category
 * icon grid, a daily-pick horizontal list, a hot-music row, a topic banner and a three-column
 * recommend video grid. CategoryDataManager holds the section lists and maps each adapter position
 * to a view type (0–5) and an ItemPosition, which the bind methods use to pick the entries for a
 * row or cell. Holders are sized once, at creation, from values the manager computes. Public
 * setters pass new data to the manager. Taps on headers and cells are reported through one
 * ItemClickListener.
 */
package com.zaltatro.fanxing.category;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.category.entity.ItemPosition;
import com.zaltatro.fanxing.category.entity.SVCategoryParentEntity;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.category.entity.SVCategoryTitleEntity;
import com.zaltatro.fanxing.category.view.SVCategoryTitleItemView;
import com.zaltatro.fanxing.category.view.SVSubCategoryChildItemView;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVMusicInfoChildItemView;
import com.zaltatro.fanxing.shortvideo.view.ShortVideoItemView;
import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideo.common.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = "CategoryParentRecycler";

    /**
     * Holds the section data and answers item count, view type and ItemPosition per adapter
     * position; it is assigned only in the constructor, which passes this adapter to it.
     */
    private CategoryDataManager dataManager;
    /**
     * Grid gaps in pixels, computed on the first recommend-cell bind from that cover's context;
     * zero means not yet computed.
     */
    private int innerGap;
    private int outerGap;
    /**
     * Raised by setBannerData and lowered on the next topic-row bind, so a rebind from scrolling
     * does not push the same banner list again.
     */
    private boolean bannerPending = false;

    /**
     * Optional; when set, it gets each new topic row's banner container and the banner list on
     * bind, and onTabFocused starts its auto scroll.
     */
    private BannerHelper bannerHelper;

    /**
     * Built from the first parent's context and reused for every later holder.
     */
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;

    public CategoryParentAdapter() {
        dataManager = new CategoryDataManager(this);
    }

    public void setBannerHelper(BannerHelper bannerHelper) {
        this.bannerHelper = bannerHelper;
    }

    public void setItemClickListener(ItemClickListener mItemClickListener) {
        itemClickListener = mItemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The column rule is installed only under a GridLayoutManager, and only if that manager is
        // already set when the adapter attaches; under any other layout manager no span lookup is
        // set.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // normal videos take one column, every other row spans the whole width
                    return type == 5 ? 1 : gridManager.getSpanCount();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        RecyclerView.ViewHolder viewHolder = null;

        // Each view type builds one holder class, and onBindViewHolder casts by the same type
        // codes, so the two switches must stay in step. Sizes are taken from dataManager once per
        // holder here, not on each bind.
        switch (viewType) {
            case 0: {
                SubCategoryViewHolder subHolder = new SubCategoryViewHolder(inflater.inflate(R.layout.j7, parent, false));
                viewHolder = subHolder;
                subHolder.setItemSize(dataManager.getSubCategoryItemSize());
                break;
            }
            case 1: {
                DayMvViewHolder dayMVItemViewHolder = new DayMvViewHolder(inflater.inflate(R.layout.j4, parent, false));
                dayMVItemViewHolder.setupList(dataManager.getDayMvItemSize(), itemClickListener);
                viewHolder = dayMVItemViewHolder;
                break;
            }

            case 2: {
                MusicMvViewHolder musicMVItemViewHolder = new MusicMvViewHolder(inflater.inflate(R.layout.j6, parent, false));
                musicMVItemViewHolder.setItemSize(dataManager.getMusicMvItemSize());
                viewHolder = musicMVItemViewHolder;
                break;
            }

            case 3: {
                TopicViewHolder topicPagerViewHolder = new TopicViewHolder(inflater.inflate(R.layout.j_, parent, false));
                topicPagerViewHolder.setTopicHeight(dataManager.getTopicHeight());

                // Every new topic holder points the helper at its own container, so the helper
                // draws into the most recently created topic row.
                if (bannerHelper != null) {
                    bannerHelper.setContainer(topicPagerViewHolder.bannerContainer);
                }
                viewHolder = topicPagerViewHolder;
                break;
            }

            case 4:
                viewHolder = new RecommendTitleViewHolder(inflater.inflate(R.layout.j9, parent, false));
                break;

            // Type 5, and any type not listed above, gets a normal video holder.
            default: {
                NormalMvViewHolder normalMVItemViewHolder = new NormalMvViewHolder(inflater.inflate(R.layout.hm, parent, false));
                normalMVItemViewHolder.setCoverSize(dataManager.getNormalMvCoverSize());
                viewHolder = normalMVItemViewHolder;
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Types outside 0–5 fall through with no binding.
        switch (viewType) {
            case 0:
                bindSubCategory((SubCategoryViewHolder) holder, position, viewType);
                break;

            case 1:
                bindDayMv((DayMvViewHolder) holder, position, viewType);
                break;
            case 2:
                bindMusicMv((MusicMvViewHolder) holder, position, viewType);
                break;

            case 3:
                bindTopicPager((TopicViewHolder) holder, position, viewType);
                break;

            case 4:
                bindRecommendTitle((RecommendTitleViewHolder) holder, position, viewType);
                break;

            case 5:
                bindNormalMv((NormalMvViewHolder) holder, position, viewType);
                break;
        }
    }

    /**
     * Binds the topic header and, if banner data arrived since the last bind, hands it to the
     * helper; nothing is bound until the parent entity has a banner list.
     */
    private void bindTopicPager(TopicViewHolder holder, int position, int viewType) {
        if (dataManager.getParentEntity() != null && dataManager.getParentEntity().bannerEntities != null) {
            final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("话题专区", SVCategoryTitleEntity.TitleType.Topic);
            holder.titleView.getTitleView().setText(titleEntity.title);
            holder.titleView.getMoreView().setText("更多");
            // Header clicks report the title entity with index 0 and view type 4, the same pair
            // the music and daily-pick headers send.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, titleEntity, 0, 4);
                    }
                }
            });
            // newly set banner data is handed to the helper once
            if (bannerPending) {
                bannerPending = false;
                List<TopicBannerEntity> bannerEntities = dataManager.getParentEntity().bannerEntities;
                if (bannerHelper != null && bannerEntities != null) {
                    bannerHelper.setBannerData(bannerEntities);
                }
            }
        }
    }

    /**
     * Binds one cell of the three-column recommend grid; here ItemPosition.index addresses
     * recommendOpusList directly, not a row.
     */
    private void bindNormalMv(final NormalMvViewHolder holder, final int position, final int viewType) {
        ItemPosition itemEntity = (ItemPosition) dataManager.getItem(position);
        if (dataManager.getParentEntity() != null && dataManager.getParentEntity().recommendOpusList != null) {
            // If either gap is still zero, both are computed: 2.5dp inner and 5dp outer. Two
            // neighbouring covers therefore end up 5dp apart, the same as the margin at each
            // screen edge.
            if (innerGap == 0 || outerGap == 0) {
                innerGap = AndroidUtils.dpToPx(holder.coverView.getContext(), 2.5f);
                outerGap = AndroidUtils.dpToPx(holder.coverView.getContext(), 5f);
            }

            final int index = itemEntity.index;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.coverView.getLayoutParams();
            // The column comes from the list index. Example: index 3 → column 0 → outer gap on the
            // left; index 4 → column 1 → inner gap on both sides; index 5 → column 2 → outer gap
            // on the right.
            int column = index % 3;
            if(column == 0) {
                lp.setMargins(outerGap, 0, innerGap, 0);
            } else if(column == 1) {
                lp.setMargins(innerGap, 0, innerGap, 0);
            } else {
                lp.setMargins(innerGap, 0, outerGap, 0);
            }

            final List<OpusInfo> opusInfoList = dataManager.getParentEntity().recommendOpusList;
            int size = opusInfoList.size();
            OpusInfo info = null;
            // An index outside the list leaves info null, and the cell then only loses its click
            // handler.
            if (index >= 0 && index < size) {
                info = opusInfoList.get(index);
            }
            bindShortVideoItem(holder.coverView, index, info, viewType);
        }
    }

    /**
     * Fills a short-video cell from one OpusInfo. With null, only the click listener is removed,
     * so text and images from the holder's previous bind stay visible.
     */
    private void bindShortVideoItem(ShortVideoItemView videoItemView, final int index, final OpusInfo opusInfo, final int viewType) {
        if (opusInfo == null) {
            videoItemView.setOnClickListener(null);
        } else {
            videoItemView.getDistanceTv().setVisibility(View.GONE);
            videoItemView.getLikeNumsTv().setText(ConvertUtil.formatCount(opusInfo.likes));
            videoItemView.getPlayNumsTv().setText(ConvertUtil.formatCount(opusInfo.views));
            videoItemView.getAuthorNameTv().setText(opusInfo.nick_name);
            videoItemView.getTitleTv().setText(opusInfo.title);

            // The avatar URL is first resolved through CdnUrl for this context, then requested at
            // 85x85 and drawn as a circle over a colour placeholder.
            final String avatarUrl = CdnUrl.resolveUrlWithContext(videoItemView.getAuthorAvatarIv().getContext(), opusInfo.img);
            String avatarPath = ImageUrlHelper.adaptImageUrl(avatarUrl, "85x85");
            DraweeLoader.of(videoItemView.getAuthorAvatarIv())
                    .setUrl(avatarPath)
                    .setRoundingParams(RoundingParams.asCircle())
                    .setPlaceholder(R.color.o_)
                    .load();


            // A GIF cover is used unchanged and takes priority over the still list cover, which is
            // requested at the 373x497 cover size. If there is neither, an empty URL is passed to
            // loadCover.
            String url = "";
            if(!TextUtils.isEmpty(opusInfo.getGif_cover())) {
                url = opusInfo.getGif_cover();
            } else if(!TextUtils.isEmpty(opusInfo.getListShowCover())) {
                url = ImageUrlHelper.adaptImageUrl(opusInfo.getListShowCover(), getCoverSize());
            }
            videoItemView.loadCover(url, videoItemView.getCoverPhotoIv());


            videoItemView.setVisibility(View.VISIBLE);
            // The click reports the recommend-list index and the row view type, both captured when
            // the cell is bound.
            videoItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, opusInfo, index, viewType);
                    }
                }
            });
        }
    }

    /**
     * Binds one row of the hot-music section: the header plus up to three music cells taken from
     * musicMvEntityList.
     */
    private void bindMusicMv(MusicMvViewHolder holder, final int position, final int viewType) {
        ItemPosition itemEntity = (ItemPosition) dataManager.getItem(position);
        if (dataManager.getParentEntity() != null && dataManager.getParentEntity().musicMvEntityList != null) {
            final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("热门音乐", SVCategoryTitleEntity.TitleType.MusicMv);
            holder.titleView.getTitleView().setText(titleEntity.title);
            holder.titleView.getMoreView().setText("更多");
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, titleEntity, 0, 4);
                    }
                }
            });

            List<SVMusicMVInfoEntity> musicMvEntityList = dataManager.getParentEntity().musicMvEntityList;
            int size = musicMvEntityList.size();
            int length = holder.childViews.length;
            for (int i = 0; i < length; i++) {
                SVMusicMVInfoEntity entity = null;
                // For this section itemEntity.index is a row number. Example: with rowSize 3, row
                // 1, slot 2 reads entry 5. Slots at or past rowSize, or past the end of the list,
                // get null.
                int index = itemEntity.index * itemEntity.rowSize + i;
                if (i < itemEntity.rowSize && index < size) {
                    entity = musicMvEntityList.get(index);
                }
                bindMusicMvItem(holder.childViews[i], index, entity, viewType);
            }

        }
    }

    /**
     * A null entry turns the cell INVISIBLE rather than GONE, so the remaining cells keep their
     * column positions.
     */
    private void bindMusicMvItem(SVMusicInfoChildItemView childItemView, final int index, final SVMusicMVInfoEntity svMusicMVEntity, final int viewType) {
        if (svMusicMVEntity == null) {
            childItemView.setVisibility(View.INVISIBLE);
            childItemView.setOnClickListener(null);
        } else {
            // The cover is requested at 200x200 with 4dp rounded corners. The count line puts the
            // formatted video count into the R.string.acs template.
            String url = ImageUrlHelper.adaptImageUrl(svMusicMVEntity.cover, "200x200");
            DraweeLoader.of(childItemView.getCoverIv())
                    .setUrl(url)
                    .setRoundingParams(RoundingParams.fromCornersRadius(AndroidUtils.dpToPx(childItemView.getCoverIv().getContext(), 4)))
                    .setPlaceholder(R.color.o_)
                    .load();
            childItemView.getNameTv().setText(svMusicMVEntity.song_name);
            childItemView.getCountTv().setText(childItemView.getContext().getResources().getString(R.string.acs, ConvertUtil.formatCount(svMusicMVEntity.videos)));

            childItemView.setVisibility(View.VISIBLE);
            childItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, svMusicMVEntity, index, viewType);
                    }
                }
            });
        }
    }

    /**
     * The daily-pick row hands its whole list to the nested DayMvAdapter, so its ItemPosition is
     * fetched but not used to slice the list.
     */
    private void bindDayMv(DayMvViewHolder holder, final int position, final int viewType) {

        ItemPosition itemEntity = (ItemPosition) dataManager.getItem(position);
        if (dataManager.getParentEntity() != null && dataManager.getParentEntity().dayMvList != null) {
            final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("每日精选", SVCategoryTitleEntity.TitleType.DayMv);
            holder.titleView.getTitleView().setText(titleEntity.title);
            holder.titleView.getMoreView().setText("更多");
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, titleEntity, 0, 4);
                    }
                }
            });

            List<OpusInfo> opusInfoList = dataManager.getParentEntity().dayMvList;
            // The nested list jumps back to its first item on every bind, before setData replaces
            // its contents.
            holder.recyclerView.scrollToPosition(0);
            // The outer row's type is passed down and replaces the nested adapter's stored type,
            // so clicks inside the horizontal list report this row's type.
            holder.setData(opusInfoList, viewType);
        }
    }

    /**
     * Binds one row of the sub-category grid; rowSize decides how many of the holder's four slots
     * this row uses.
     */
    private void bindSubCategory(SubCategoryViewHolder holder, int position, int viewType) {

        ItemPosition itemEntity = (ItemPosition) dataManager.getItem(position);
        if (dataManager.getParentEntity() != null && dataManager.getParentEntity().subEntityList != null) {
            List<SVCategorySubEntity> categorySubEntityList = dataManager.getParentEntity().subEntityList;
            int size = categorySubEntityList.size();
            int length = holder.childViews.length;
            final int mode = itemEntity.rowSize;
            for (int i = 0; i < length; i++) {
                SVCategorySubEntity entity = null;
                int index = itemEntity.index * mode + i;
                // Slots at or past mode are collapsed with GONE, and slots inside mode but past
                // the list end are INVISIBLE. Example: mode 4, list size 6, row 1 → indices 4 and
                // 5 are filled, 6 and 7 are invisible. With mode 3, the fourth slot is gone in
                // every row.
                if (i < mode && index < size) {
                    entity = categorySubEntityList.get(index);
                }
                bindSubCategoryItem(holder.childViews[i], index, entity, viewType, entity == null && i >= mode);
            }
        }
    }

    private void bindSubCategoryItem(SVSubCategoryChildItemView childItemView, final int index, final SVCategorySubEntity svCategorySubEntity,
                                               final int viewType, boolean isGone) {
        if (isGone) {
            childItemView.setVisibility(View.GONE);
            childItemView.setOnClickListener(null);
        } else if (svCategorySubEntity == null) {
            childItemView.setVisibility(View.INVISIBLE);
            childItemView.setOnClickListener(null);
        } else {
            // The icon URL is loaded as given, with no size adaption and no rounding, unlike the
            // other sections.
            String coverPath = svCategorySubEntity.ico;
            DraweeLoader.of(childItemView.getLogoIv())
                    .setUrl(coverPath)
                    .setPlaceholder(R.color.o_)
                    .load();
            childItemView.getTitleTv().setText(svCategorySubEntity.name);

            childItemView.setVisibility(View.VISIBLE);
            childItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, svCategorySubEntity, index, viewType);
                    }
                }
            });
        }
    }

    /**
     * The recommend header only shows its title; the more text is cleared and no click listener is
     * set.
     */
    private void bindRecommendTitle(RecommendTitleViewHolder holder, int position, int viewType) {
        ItemPosition itemEntity = (ItemPosition) dataManager.getItem(position);
        holder.titleView.getTitleView().setText("推荐视频");
        holder.titleView.getMoreView().setText("");
    }

    @Override
    public int getItemCount() {
        return dataManager == null ? 0 : dataManager.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // All view types come from dataManager, and its codes 0–5 are the ones both switches above
        // expect.
        return dataManager != null ? dataManager.getItemViewType(position) : super.getItemViewType(position);
    }

    public SVCategoryParentEntity getParentEntity() {
        return dataManager != null ? dataManager.getParentEntity() : null;
    }

    public void setSubEntities(List<SVCategorySubEntity> subEntityList) {
        if (dataManager != null) {
            dataManager.setSubEntities(subEntityList);
        }
    }

    public void setDayMvData(List<OpusInfo> dayMvData) {
        if (dataManager != null) {
            dataManager.setDayMvData(dayMvData);
        }
    }


    public void setMusicMvData(List<SVMusicMVInfoEntity> musicMvData) {
        if (dataManager != null) {
            dataManager.setMusicMvData(musicMvData);
        }
    }

    public void setBannerData(List<TopicBannerEntity> bannerData) {
        if (dataManager != null) {
            // The flag is raised before the data is handed over, so the next topic-row bind passes
            // this list to bannerHelper.
            bannerPending = true;
            dataManager.setBannerData(bannerData);
        }
    }

    public void setRecommendData(List<OpusInfo> opusInfoList) {
        if (dataManager != null) {
            dataManager.setRecommendData(opusInfoList);
        }
    }


    public void setOpusData(List<OpusInfo> opusInfoList) {
        if (dataManager != null) {
            dataManager.setOpusData(opusInfoList);
        }
    }

    public void reset() {
        if (dataManager != null) {
            dataManager.reset();
        }
    }

    /**
     * The page's tab came to the front: the banner starts over from its first topic.
     */
    public void onTabFocused() {
        if (bannerHelper != null) {
            bannerHelper.startAutoScroll();
        }
    }

    /**
     * The same size string that DayMvAdapter uses for its covers.
     */
    private String getCoverSize() {
            return "373x497";
    }

    /**
     * Holds the four fixed sub-category slots of one grid row, looked up by id in the inflated
     * layout.
     */
    public static class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private SVSubCategoryChildItemView[] childViews;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            childViews = new SVSubCategoryChildItemView[4];
            childViews[0] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.ae2);
            childViews[1] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.ae3);
            childViews[2] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.ae4);
            childViews[3] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.ae5);
        }

        /**
         * wh is {width, height} in pixels; the same size is written into each slot's existing
         * layout params, and any slot that was not found is skipped.
         */
        public void setItemSize(int[] wh){
            for(SVSubCategoryChildItemView childItemView : childViews) {
                if(childItemView != null) {
                    ViewGroup.LayoutParams lp = childItemView.getLayoutParams();
                    lp.width = wh[0];
                    lp.height = wh[1];
                }
            }
        }
    }

    /**
     * Hosts the daily-pick header and a nested horizontal list. setupList must run before setData,
     * because setData does nothing while the nested adapter is still null.
     */
    public static class DayMvViewHolder extends RecyclerView.ViewHolder {
        private SVCategoryTitleItemView titleView;
        private RecyclerView recyclerView;
        private DayMvAdapter adapter;

        public DayMvViewHolder(View itemView) {
            super(itemView);
            titleView = (SVCategoryTitleItemView) itemView.findViewById(R.id.adt);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.adu);

            // Zero change duration means rebinds after notifyDataSetChanged show no change
            // animation.
            recyclerView.setHasFixedSize(true);
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.setLayoutManager(new LinearPagerLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
        }

        public void setupList(int[] wh, ItemClickListener itemClickListener) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // The list is made 50dp taller than a cover. Example: a 400px cover on a density-2
            // screen gives 500px.
            lp.height = wh[1] + AndroidUtils.dpToPx(itemView.getContext(), 50);
            recyclerView.setLayoutParams(lp);
            // Each holder builds its own nested adapter, with 5dp padding between items.
            adapter = new DayMvAdapter(itemClickListener, wh, AndroidUtils.dpToPx(itemView.getContext(), 5));
            recyclerView.setAdapter(adapter);
        }

        public void setData(List<OpusInfo> data, int viewType) {
            if(adapter != null) {
                adapter.setData(data, viewType);
            }
        }
    }

    /**
     * Three music slots and the section header; binding fills as many slots as the row's rowSize
     * allows.
     */
    public static class MusicMvViewHolder extends RecyclerView.ViewHolder {
        public SVMusicInfoChildItemView[] childViews;
        private SVCategoryTitleItemView titleView;

        public MusicMvViewHolder(View itemView) {
            super(itemView);

            childViews = new SVMusicInfoChildItemView[3];
            childViews[0] = (SVMusicInfoChildItemView) itemView.findViewById(R.id.adz);
            childViews[1] = (SVMusicInfoChildItemView) itemView.findViewById(R.id.ae0);
            childViews[2] = (SVMusicInfoChildItemView) itemView.findViewById(R.id.ae1);
            titleView = (SVCategoryTitleItemView) itemView.findViewById(R.id.ady);
        }

        /**
         * Only each slot's cover image gets the {width, height} size, not the whole slot.
         */
        public void setItemSize(int[] wh) {
            for(SVMusicInfoChildItemView childItemView : childViews) {
                if(childItemView != null) {
                    ViewGroup.LayoutParams lp = childItemView.getCoverIv().getLayoutParams();
                    lp.width = wh[0];
                    lp.height = wh[1];
                }
            }
        }
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout bannerContainer;
        private SVCategoryTitleItemView titleView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            bannerContainer = (FrameLayout) itemView.findViewById(R.id.aea);
            titleView = (SVCategoryTitleItemView) itemView.findViewById(R.id.ae_);
        }
        /**
         * Sizes the container that bannerHelper is given in onCreateViewHolder.
         */
        public void setTopicHeight(int height) {
            bannerContainer.getLayoutParams().height = height;
        }
    }

    public static class NormalMvViewHolder extends RecyclerView.ViewHolder {
        /**
         * The same view is handed out by collectGifItems for GIF playback.
         */
        private ShortVideoItemView coverView;

        public NormalMvViewHolder(View itemView) {
            super(itemView);
            coverView = (ShortVideoItemView) itemView.findViewById(R.id.a9a);
        }

        public void setCoverSize(int[] wh){
            if(coverView != null) {
                View coverIv = coverView.getCoverPhotoIv();
                if(coverIv != null) {
                    ViewGroup.LayoutParams image_lp = coverIv.getLayoutParams();
                    image_lp.width = wh[0];
                    image_lp.height = wh[1];
                    coverIv.setLayoutParams(image_lp);
                }
            }
        }
    }

    public static class RecommendTitleViewHolder extends RecyclerView.ViewHolder {
        private SVCategoryTitleItemView titleView;
        public RecommendTitleViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself is the title view, so no lookup by id is needed.
            titleView = (SVCategoryTitleItemView) itemView;
        }
    }

    /**
     * item is the tapped entity: a title, opus, music or sub-category entry. index is its position
     * in its section list, and viewType is the row type; section headers always send index 0 and
     * type 4.
     */
    public interface ItemClickListener {
        void onItemClick(View view, Initable item, int index, int viewType);
    }

    /**
     * Collects recommend cells between the two adapter positions, with both ends included.
     * Positions without a laid-out NormalMvViewHolder, such as headers or other row types, are
     * skipped. Each entry carries the cover view and its adapter position.
     */
    public List<PlayGifItem> collectGifItems(RecyclerView recyclerView, int firstVisibleItem, int lastVisibleItem) {
        List<PlayGifItem> gifItemList = new ArrayList<>();

        for(int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if(holder != null && holder instanceof NormalMvViewHolder) {
                NormalMvViewHolder viewHolder = (NormalMvViewHolder) holder;
                PlayGifItem gifItem = new PlayGifItem();
                gifItem.setView(viewHolder.coverView);
                gifItem.setPosition(i);
                gifItemList.add(gifItem);
            }
        }

        return gifItemList;
    }
}
