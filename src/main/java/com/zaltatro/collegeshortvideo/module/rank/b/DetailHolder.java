/*
 * Implements RankDetailSource as a plain holder: the Bundle is fixed at construction, while the
 * rank item and rank info start null and are set and read later through paired setters and
 * getters.
 */
package com.zaltatro.collegeshortvideo.module.rank.b;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankInfo;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankItemEntity;

public class DetailHolder implements RankDetailSource {
    private Bundle args;
    /**
     * Package-private, so code in the same package can also read or write this and rankInfo
     * directly without the setters.
     */
    BGRankItemEntity rankItem;
    BGRankInfo rankInfo;

    public DetailHolder(Bundle bundle) {
        this.args = bundle;
    }

    @Override
    public BGRankItemEntity getRankItem() {
        return rankItem;
    }

    @Override
    public void setRankItem(BGRankItemEntity rankItem) {
        this.rankItem = rankItem;
    }

    @Override
    public Bundle getArgs() {
        return args;
    }

    @Override
    public void setRankInfo(BGRankInfo info) {
        this.rankInfo = info;
    }

    @Override
    public BGRankInfo getRankInfo() {
        return rankInfo;
    }
}
