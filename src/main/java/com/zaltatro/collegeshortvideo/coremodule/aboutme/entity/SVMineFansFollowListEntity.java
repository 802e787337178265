/*
 * Holds one page of a fans or follows list: the entries, a count and whether another page exists.
 * Each entry carries a user's profile and relation fields.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

/**
 * 作用：粉丝、 关注列表实体
 */

public class SVMineFansFollowListEntity implements Initable {

    public boolean hasNext;
    public int count;
    public List<SVMineFansFollowEntity> list;


    public static class SVMineFansFollowEntity implements Initable{
        public long userid;
        public long kugou_id;
        public String nickname;
        public String pic;
        public String school;
        public String sign;
        public int isFollow;
        public int isMutualAttention;
        public int gender;
        public int status;
        public int master_status;
        public long time;
        public String remindString = "";//本地缓存的字段，用来提示其关系
        public String origin_type;
        public String relation_desc;//关系描述，如互相关注等
        public String area_name;
        /**
         * Identity is userid alone, so list lookups such as contains or remove treat two records
         * of one user as the same entry.
         */
        @Override
        public boolean equals(Object o) {
            if ((this == o)) {
                return true;
            }
            // Entered only when o is non-null and an SVMineFansFollowEntity; every field other
            // than userid is ignored.
            if (!(o == null || !(o instanceof SVMineFansFollowEntity))) {
                SVMineFansFollowEntity userInfo = (SVMineFansFollowEntity) o;
                return userid == userInfo.userid;
            }
            return false;

        }

    }


}
