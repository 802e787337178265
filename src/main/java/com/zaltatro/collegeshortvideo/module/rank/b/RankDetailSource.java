/*
 * Declares, on top of Service2, read access to a Bundle plus getter and setter pairs for the
 * current BGRankItemEntity and BGRankInfo; DetailHolder is the shown implementation.
 */
package com.zaltatro.collegeshortvideo.module.rank.b;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.common.facade.Service2;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankInfo;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankItemEntity;

public interface RankDetailSource extends Service2 {
        public BGRankItemEntity getRankItem();

        public void setRankItem(BGRankItemEntity rankItem);

        public void setRankInfo(BGRankInfo rankInfo);

        public Bundle getArgs();

        public BGRankInfo getRankInfo() ;

}
