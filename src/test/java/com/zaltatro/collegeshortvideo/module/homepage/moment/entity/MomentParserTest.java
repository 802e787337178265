/*
 * Runs MomentParser.parseMoments over a hand-built feed holding a video moment, a diary moment and
 * a wish moment. It checks which nested parts survive broken or missing input.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The moments feed read into moments: a video, a diary with its pictures, a wish with its
 * choices, the users who liked it; a broken part of one moment leaves the rest of it.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentParserTest {

    @Test
    public void feedBecomesMoments() throws Exception {
        // The bare number 7 is not a moment and is dropped, so four array entries give three
        // moments.
        JSONArray feed = new JSONArray("["
                + "{\"type\":1,\"userid\":5,\"nickname\":\"a\",\"d_video\":{\"video_id\":\"v1\",\"likes\":3},"
                + "\"likes_list\":[{\"userid\":8,\"pic\":\"p8\"},{\"userid\":9,\"pic\":\"\"}],\"d_activity\":{\"recommend_type\":2}},"
                + "7,"
                + "{\"type\":2,\"d_daily\":{\"daily_id\":\"d1\",\"daily_content\":\"今天\","
                + "\"picture_file_list\":[{\"filename\":\"x.jpg\",\"width\":4,\"height\":3},1]},\"d_video\":\"broken\"},"
                + "{\"type\":3,\"gender\":1,\"d_wish\":{\"wish_title\":\"w\",\"is_choice\":1,\"choice_index\":1,"
                + "\"choice\":[{\"index\":0,\"title\":\"A\",\"vote_count\":10},{\"index\":1,\"title\":\"B\",\"vote_count\":4}]}}]");

        List<MomentEntity> moments = MomentParser.parseMoments(feed, false);
        assertEquals(3, moments.size());

        MomentEntity video = moments.get(0);
        assertEquals("v1", video.d_video.id);
        assertEquals(3, video.d_video.likes);
        // Of the two likers, the one with an empty pic is left out, leaving userid 8.
        assertEquals(1, video.likeUsers.size());
        assertEquals(Integer.valueOf(8), video.likeUsers.get(0).getUserid());
        // d_activity is null with the two-argument call though the JSON has it; the three-argument
        // call with true below reads its recommend_type.
        assertNull(video.d_activity);
        // No gender in the JSON gives 2 here, while the wish's explicit gender 1 is kept.
        assertEquals(2, video.gender);

        MomentEntity daily = moments.get(1);
        // d_video as a string becomes null, while the diary beside it is still read.
        assertNull(daily.d_video);
        assertEquals("今天", daily.d_daily.daily_content);
        assertEquals(1, daily.d_daily.picture_file_list.size());
        assertEquals("x.jpg", daily.d_daily.picture_file_list.get(0).url);

        MomentEntity wish = moments.get(2);
        assertEquals(1, wish.gender);
        assertEquals("w", wish.d_wish.wish_title);
        assertEquals(2, wish.d_wish.choices.size());
        assertEquals(10, wish.d_wish.choices.get(0).count);
        assertEquals("B", wish.d_wish.choices.get(1).title);

        assertEquals(2, MomentParser.parseMoments(feed, false, true).get(0).d_activity.recommend_type);
        // A null array gives an empty list.
        assertEquals(0, MomentParser.parseMoments(null, false).size());
    }

    @Test
    public void wishWithoutChoicesKeepsItsLabel() throws Exception {
        MomentEntity moment = MomentParser.parseMoments(new JSONArray("[{\"type\":3,\"d_wish\":"
                + "{\"wish_title\":\"一起跑步\",\"label_id\":\"1\",\"label_name\":\"求组队\"}}]"), false).get(0);
        assertEquals("一起跑步", moment.d_wish.wish_title);
        assertEquals("1", moment.d_wish.label_id);
        // A wish without a choice array has an empty, non-null choices list while its label fields
        // are kept.
        assertEquals(0, moment.d_wish.choices.size());
    }
}
