package com.zaltatro.fanxing.category;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.category.entity.ItemPosition;
import com.zaltatro.fanxing.category.entity.SVCategoryParentEntity;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the category page data and lays it out as rows, in this order: sub-categories (type 0,
 * four a row), daily picks (1, one row), music (2, one row of three), topic banner (3), the
 * recommend title (4) and one cell per recommended video (5, three a row in the grid). A section
 * without data has no rows. Every change is passed on to the adapter.
 */
public class CategoryDataManager {

    public static final int SUB_CATEGORY_ROW_SIZE = 4;
    public static final int MUSIC_ROW_SIZE = 3;

    private final RecyclerView.Adapter<?> adapter;
    private final SVCategoryParentEntity parentEntity = new SVCategoryParentEntity();
    private final List<ItemPosition> rows = new ArrayList<>();

    public CategoryDataManager(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    public SVCategoryParentEntity getParentEntity() {
        return parentEntity;
    }

    public int getItemCount() {
        return rows.size();
    }

    public int getItemViewType(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position).type : -1;
    }

    public Object getItem(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    public void setSubEntities(List<SVCategorySubEntity> list) {
        replace(parentEntity.subEntityList, list);
        update();
    }

    public void setDayMvData(List<OpusInfo> list) {
        replace(parentEntity.dayMvList, list);
        update();
    }

    public void setMusicMvData(List<SVMusicMVInfoEntity> list) {
        replace(parentEntity.musicMvEntityList, list);
        update();
    }

    public void setBannerData(List<TopicBannerEntity> list) {
        parentEntity.bannerEntities = list == null || list.isEmpty() ? null : new ArrayList<>(list);
        update();
    }

    /** A refreshed first page replaces the recommended videos. */
    public void setRecommendData(List<OpusInfo> list) {
        replace(parentEntity.recommendOpusList, list);
        update();
    }

    /** A further page is added after them. */
    public void setOpusData(List<OpusInfo> list) {
        if (list != null) {
            parentEntity.recommendOpusList.addAll(list);
        }
        update();
    }

    public void reset() {
        parentEntity.subEntityList.clear();
        parentEntity.dayMvList.clear();
        parentEntity.musicMvEntityList.clear();
        parentEntity.bannerEntities = null;
        parentEntity.recommendOpusList.clear();
        update();
    }

    private static <T> void replace(List<T> target, List<T> source) {
        target.clear();
        if (source != null) {
            target.addAll(source);
        }
    }

    private void update() {
        rows.clear();
        int subCount = parentEntity.subEntityList.size();
        for (int row = 0; row * SUB_CATEGORY_ROW_SIZE < subCount; row++) {
            rows.add(new ItemPosition(0, row, SUB_CATEGORY_ROW_SIZE));
        }
        if (!parentEntity.dayMvList.isEmpty()) {
            rows.add(new ItemPosition(1, 0, parentEntity.dayMvList.size()));
        }
        if (!parentEntity.musicMvEntityList.isEmpty()) {
            rows.add(new ItemPosition(2, 0, MUSIC_ROW_SIZE));
        }
        if (parentEntity.bannerEntities != null) {
            rows.add(new ItemPosition(3, 0, parentEntity.bannerEntities.size()));
        }
        int videoCount = parentEntity.recommendOpusList.size();
        if (videoCount > 0) {
            rows.add(new ItemPosition(4, 0, 1));
            for (int i = 0; i < videoCount; i++) {
                rows.add(new ItemPosition(5, i, 1));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static int screenWidth() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels;
    }

    private static int dp(float value) {
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A sub-category slot: a quarter of the screen wide, as high as wide. */
    public int[] getSubCategoryItemSize() {
        int width = screenWidth() / SUB_CATEGORY_ROW_SIZE;
        return new int[]{width, width};
    }

    /** A daily pick cover: 3.3 covers fit across the screen, 3:4 upright. */
    public int[] getDayMvItemSize() {
        int width = (int) ((screenWidth() - dp(5)) / 3.3f) - dp(5);
        return new int[]{width, width * 4 / 3};
    }

    /** A music cover: a third of the screen less the gaps, square. */
    public int[] getMusicMvItemSize() {
        int width = (screenWidth() - dp(10) * (MUSIC_ROW_SIZE + 1)) / MUSIC_ROW_SIZE;
        return new int[]{width, width};
    }

    /** The topic banner: full width, 2:5 as high. */
    public int getTopicHeight() {
        return screenWidth() * 2 / 5;
    }

    /** A recommended video cover: a third of the screen less the 5dp gaps, 373:497 like the covers. */
    public int[] getNormalMvCoverSize() {
        int width = (screenWidth() - dp(5) * 4) / 3;
        return new int[]{width, width * 497 / 373};
    }
}
