/*
 * Builds fixed descriptions of fragment pages and tabs. Each factory method returns a new list
 * whose entries pair a fragment class with an id. Tab entries may also carry a view index, name
 * and icon resources, text styling, a theme id or a red-point key. A caller builds a list and can
 * then look an entry up by id with findById. No state is kept between calls, and every call
 * creates new entity objects.
 */
package com.zaltatro.collegeshortvideo.module.homepage.helper;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.collegeshortvideo.module.audiocollection.ui.AudioHotListFragment;
import com.zaltatro.collegeshortvideo.module.audiocollection.ui.AudioNewestListFragment;
import com.zaltatro.collegeshortvideo.module.audiocollection.ui.VideoFollowListFragment;
import com.zaltatro.collegeshortvideo.module.homepage.discovery.ui.UserSearchFragment;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.LabelCategoryProtocol;
import com.zaltatro.collegeshortvideo.module.homepage.ui.DiscoveryFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.FollowFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomeCollegeFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainMomentFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.PKFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.PrimaryFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.RecommendFragment;
import com.zaltatro.collegeshortvideo.module.msgcenter.ui.CSVMsgListFragment;
import com.zaltatro.collegeshortvideo.module.pkdetail.ui.PKDetailOpusListFragment;
import com.zaltatro.collegeshortvideo.module.pkdetail.ui.PKDetailRankListFragment;
import com.zaltatro.collegeshortvideo.module.rank.ui.BGRankMonthlyListFragment;
import com.zaltatro.collegeshortvideo.module.rank.ui.BGRankWeeklyListFragment;
import com.zaltatro.collegeshortvideo.module.topic.ui.TopicVideoFragment;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.ui.CompleteUserInfoFragment;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateUserLabelFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeTabFactory {

    /**
     * A single page with id 1, holding HomePageFragment.
     */
    public static List<FragClassifyEntity> homeClassifies() {
        List<FragClassifyEntity> list = new ArrayList<>();
        FragClassifyEntity fragClassify;
        fragClassify = new FragClassifyEntity();
        fragClassify.setId(1);
        fragClassify.setFragClass(HomePageFragment.class);
        list.add(fragClassify);
        return list;
    }

    /**
     * Two pages in this order: id 0 for the hot list and id 1 for the newest list.
     */
    public static List<FragClassifyEntity> audioClassifies() {
        List<FragClassifyEntity> list = new ArrayList<>();
        FragClassifyEntity fragClassify;
        fragClassify = new FragClassifyEntity();
        fragClassify.setId(0);
        fragClassify.setFragClass(AudioHotListFragment.class);
        list.add(fragClassify);

        fragClassify = new FragClassifyEntity();
        fragClassify.setId(1);
        fragClassify.setFragClass(AudioNewestListFragment.class);
        list.add(fragClassify);

        return list;
    }

    /**
     * One page, with id 0.
     */
    public static List<FragClassifyEntity> videoFollowClassifies() {
        List<FragClassifyEntity> list = new ArrayList<>();
        FragClassifyEntity fragClassify;
        fragClassify = new FragClassifyEntity();
        fragClassify.setId(0);
        fragClassify.setFragClass(VideoFollowListFragment.class);
        list.add(fragClassify);

        return list;
    }

    /**
     * Id 0 is RecommendFragment. Id 1 uses SVMineHomeNestScrollFragment, the same class as the
     * last tab in primaryTabs.
     */
    public static List<FragClassifyEntity> recommendClassifies() {
        List<FragClassifyEntity> list = new ArrayList<>();
        FragClassifyEntity fragClassify;
        fragClassify = new FragClassifyEntity();
        fragClassify.setId(0);
        fragClassify.setFragClass(RecommendFragment.class);
        list.add(fragClassify);

        fragClassify = new FragClassifyEntity();
        fragClassify.setId(1);
        fragClassify.setFragClass(SVMineHomeNestScrollFragment.class);
        list.add(fragClassify);

        return list;
    }

    /**
     * Scans the list in order and returns the first entry whose id matches, so with duplicate ids
     * the earlier entry wins. Null elements are skipped, and null is returned when nothing
     * matches, including for an empty list; a null list throws. Example:
     * findById(audioClassifies(), 1) returns the AudioNewestListFragment entry.
     */
    public static FragClassifyEntity findById(List<? extends FragClassifyEntity> fragClassifyList, int homePageClassifyId) {
        for (FragClassifyEntity fragClassify : fragClassifyList) {
            if (fragClassify != null) {
                if (fragClassify.getId() == homePageClassifyId) {
                    return fragClassify;
                }
            }
        }
        return null;
    }

    /**
     * Five bottom tabs whose view ids run from 0 to 4 in list order, while their ids are 1, 2, -1,
     * 3 and 4. List position therefore matches viewId, not id. Bold styling is off on every tab.
     */
    public static List<FragTabClassifyEntity> primaryTabs() {
        List<FragTabClassifyEntity> list = new ArrayList<>();
        FragTabClassifyEntity fragTabClassify;
        fragTabClassify = new FragTabClassifyEntity();
        fragTabClassify.setId(1);
        fragTabClassify.setViewId(0);
        fragTabClassify.setFragTabNameResId(R.string.sm);
        fragTabClassify.boldStyleEnable = false;
        fragTabClassify.setFragTabIconResId(R.drawable.kx);
        fragTabClassify.setFragClass(PrimaryFragment.class);
        list.add(fragTabClassify);

        //发现
        fragTabClassify = new FragTabClassifyEntity();
        fragTabClassify.setId(2);
        fragTabClassify.setViewId(1);
        fragTabClassify.boldStyleEnable = false;
        fragTabClassify.setFragTabIconResId(R.drawable.kv);
        fragTabClassify.setFragTabNameResId(R.string.se);
        fragTabClassify.setFragClass(DiscoveryFragment.class);
        list.add(fragTabClassify);

        //中间按钮，没有对应的Fragment
        fragTabClassify = new FragTabClassifyEntity();
        // Id -1 and name resource -1 mark the middle slot. Its fragment class is null, so there is
        // no fragment to create for it, and findById(list, -1) returns this entry.
        fragTabClassify.setId(-1);
        fragTabClassify.setViewId(2);
        fragTabClassify.boldStyleEnable = false;
        fragTabClassify.setFragTabIconResId(R.drawable.l0);
        fragTabClassify.setFragTabNameResId(-1);
        fragTabClassify.setFragClass(null);
        list.add(fragTabClassify);

        //消息列表
        fragTabClassify = new FragTabClassifyEntity();
        fragTabClassify.setId(3);
        fragTabClassify.setViewId(3);
        fragTabClassify.boldStyleEnable = false;
        fragTabClassify.setFragTabNameResId(R.string.sk);
        // Only this tab and the follow tab in discoveryTabs set a red-point key.
        fragTabClassify.setRedPointConfig("message_center");
        fragTabClassify.setFragTabIconResId(R.drawable.kz);
        fragTabClassify.setFragClass(CSVMsgListFragment.class);
        list.add(fragTabClassify);

        //我的
        fragTabClassify = new FragTabClassifyEntity();
        fragTabClassify.setId(4);
        fragTabClassify.setViewId(4);
        fragTabClassify.boldStyleEnable = false;
        fragTabClassify.setFragTabNameResId(R.string.sh);
        fragTabClassify.setFragTabIconResId(R.drawable.ky);
        fragTabClassify.setFragClass(SVMineHomeNestScrollFragment.class);
        list.add(fragTabClassify);
        return list;
    }

    /**
     * Three top tabs that share the same label text sizes and colour resource. They are built in
     * the order 1, 2, 0 and then sorted by id.
     */
    public static List<FragTabClassifyEntity> discoveryTabs() {
        List<FragTabClassifyEntity> list = new ArrayList<>();
        FragTabClassifyEntity fragTabClassify;

        //推荐
        fragTabClassify = new FragTabClassifyEntity();
        fragTabClassify.setId(1);
        fragTabClassify.setViewId(1);
        fragTabClassify.setFragTabNameResId(R.string.sn);
        // Only this tab gets theme 3; the other two use theme 4.
        fragTabClassify.setThemeId(3);
        fragTabClassify.setFragClass(MainMomentFragment.class);
        fragTabClassify.labelTextSize = R.dimen.fj;
        fragTabClassify.labelSelectedTextSize = R.dimen.fl;
        fragTabClassify.labelTextColor = R.drawable.l1;
        list.add(fragTabClassify);

        //关注
        fragTabClassify = new FragTabClassifyEntity();
        fragTabClassify.setId(2);
        fragTabClassify.setViewId(2);
        fragTabClassify.setFragTabNameResId(R.string.sg);
        fragTabClassify.setThemeId(4);
        fragTabClassify.setFragClass(FollowFragment.class);
        fragTabClassify.setRedPointConfig("sv_focus");
        fragTabClassify.labelTextSize = R.dimen.fj;
        fragTabClassify.labelSelectedTextSize = R.dimen.fl;
        fragTabClassify.labelTextColor = R.drawable.l1;
        list.add(fragTabClassify);

        //PK
        fragTabClassify = new FragTabClassifyEntity();
        fragTabClassify.setId(0);
        fragTabClassify.setViewId(0);
        fragTabClassify.setFragTabNameResId(R.string.sl);
        fragTabClassify.setThemeId(4);
        fragTabClassify.setFragClass(PKFragment.class);
        fragTabClassify.labelTextSize = R.dimen.fj;
        fragTabClassify.labelSelectedTextSize = R.dimen.fl;
        fragTabClassify.labelTextColor = R.drawable.l1;
        list.add(fragTabClassify);
        // Sorting by ascending id puts the PK tab (id 0) first, then recommend (1), then follow
        // (2). Each tab's viewId equals its id, so after the sort the list index also equals the
        // viewId. Subtraction cannot overflow for ids this small.
        Collections.sort(list, new Comparator<FragTabClassifyEntity>() {
            @Override
            public int compare(FragTabClassifyEntity lhs, FragTabClassifyEntity rhs) {
                return lhs.getId() - rhs.getId();
            }
        });
        return list;
    }

    /**
     * Two tabs, user search (id 0) and college (id 1), with the same text styling as
     * discoveryTabs.
     */
    public static List<FragTabClassifyEntity> searchTabs() {
        List<FragTabClassifyEntity> list = new ArrayList<>();
        FragTabClassifyEntity fragTabClassify;

        //用户搜索
        fragTabClassify = new FragTabClassifyEntity();
        fragTabClassify.setId(0);
        fragTabClassify.setViewId(0);
        fragTabClassify.setFragTabNameResId(R.string.so);
        fragTabClassify.setThemeId(4);
        fragTabClassify.setFragClass(UserSearchFragment.class);
        fragTabClassify.labelTextSize = R.dimen.fj;
        fragTabClassify.labelSelectedTextSize = R.dimen.fl;
        fragTabClassify.labelTextColor = R.drawable.l1;
        list.add(fragTabClassify);

        //学院
        fragTabClassify = new FragTabClassifyEntity();
        fragTabClassify.setId(1);
        fragTabClassify.setViewId(1);
        fragTabClassify.setFragTabNameResId(R.string.sd);
        fragTabClassify.setThemeId(4);
        fragTabClassify.setFragClass(HomeCollegeFragment.class);
        fragTabClassify.labelTextSize = R.dimen.fj;
        fragTabClassify.labelSelectedTextSize = R.dimen.fl;
        fragTabClassify.labelTextColor = R.drawable.l1;
        list.add(fragTabClassify);

        // The entries are already built in id order, so the sort leaves this list unchanged; it
        // only matters if entries are added out of id order.
        Collections.sort(list, new Comparator<FragTabClassifyEntity>() {
            @Override
            public int compare(FragTabClassifyEntity lhs, FragTabClassifyEntity rhs) {
                return lhs.getId() - rhs.getId();
            }
        });

        return list;
    }

    /**
     * Id 0 is the rank list and id 1 is the opus list.
     */
    public static List<FragClassifyEntity> pkDetailClassifies() {
        List<FragClassifyEntity> list = new ArrayList<>();
        FragClassifyEntity fragClassify;
        fragClassify = new FragClassifyEntity();
        fragClassify.setId(0);
        fragClassify.setFragClass(PKDetailRankListFragment.class);
        list.add(fragClassify);

        fragClassify = new FragClassifyEntity();
        fragClassify.setId(1);
        fragClassify.setFragClass(PKDetailOpusListFragment.class);
        list.add(fragClassify);

        return list;
    }

    /**
     * Both entries receive the caller's bundle; id 0 is the weekly list and id 1 the monthly list.
     */
    public static List<FragClassifyEntity> rankClassifies(Bundle bundle) {
        List<FragClassifyEntity> list = new ArrayList<>();
        FragClassifyEntity fragClassify;
        fragClassify = new FragClassifyEntity();
        fragClassify.setId(0);
        fragClassify.setFragClass(BGRankWeeklyListFragment.class);
        fragClassify.setBundle(bundle);
        list.add(fragClassify);

        fragClassify = new FragClassifyEntity();
        fragClassify.setId(1);
        fragClassify.setFragClass(BGRankMonthlyListFragment.class);
        fragClassify.setBundle(bundle);
        list.add(fragClassify);

        return list;
    }

    /**
     * Both tabs use TopicVideoFragment and differ only in their ids, 1 and 2, and their name
     * resources. Unlike the other tab lists, they set no viewId, theme or text styling.
     */
    public static List<FragTabClassifyEntity> topicTabs() {
        List<FragTabClassifyEntity> list = new ArrayList<>();
        FragTabClassifyEntity fragTabClassify;

        fragTabClassify = new FragTabClassifyEntity();
        fragTabClassify.setFragClass(TopicVideoFragment.class);
        fragTabClassify.setId(1);
        fragTabClassify.setFragTabNameResId(R.string.bp);
        list.add(fragTabClassify);

        fragTabClassify = new FragTabClassifyEntity();
        fragTabClassify.setFragClass(TopicVideoFragment.class);
        fragTabClassify.setId(2);
        fragTabClassify.setFragTabNameResId(R.string.bq);
        list.add(fragTabClassify);

        return list;
    }

    /**
     * Neither entry sets an id, so both keep the entity's default id. The first entry gets a flag
     * bundle and the second gets the label categories.
     */
    public static List<FragClassifyEntity> userInfoClassifies() {
        List<FragClassifyEntity> list = new ArrayList<>();
        FragClassifyEntity fragClassify;
        fragClassify = new FragClassifyEntity();
        fragClassify.setFragClass(CompleteUserInfoFragment.class);
        Bundle bundle = new Bundle();
        // && binds tighter than ||, so the flag is true when a user is signed in and already has
        // labels, or when there are no categories at all. Example: no current user and a non-empty
        // category list gives false, while an empty category list gives true whatever the user
        // state. A null user short-circuits before getLabels is called.
        bundle.putBoolean("extra_key_boolean", UserSession.getCurrentUser() != null
                && !UserSession.getCurrentUser().getLabels().isEmpty()
                || LabelCategoryProtocol.getCategories().isEmpty());
        fragClassify.setBundle(bundle);
        list.add(fragClassify);

        fragClassify = new FragClassifyEntity();
        fragClassify.setFragClass(UpdateUserLabelFragment.class);
        bundle = new Bundle();
        // Copies the categories into a new ArrayList because putParcelableArrayList takes an
        // ArrayList. The categories are read again here, separately from the check above.
        bundle.putParcelableArrayList("label_data", new ArrayList<>(LabelCategoryProtocol.getCategories()));
        fragClassify.setBundle(bundle);
        list.add(fragClassify);
        return list;
    }

}
