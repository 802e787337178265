package com.zaltatro.fanxing.category.entity;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything the category page shows: sub-categories, daily picks, music, topic banners (null
 * until they have been loaded) and the recommended videos.
 */
public class SVCategoryParentEntity {

    public final List<SVCategorySubEntity> subEntityList = new ArrayList<>();
    public final List<OpusInfo> dayMvList = new ArrayList<>();
    public final List<SVMusicMVInfoEntity> musicMvEntityList = new ArrayList<>();
    public List<TopicBannerEntity> bannerEntities;
    public final List<OpusInfo> recommendOpusList = new ArrayList<>();
}
