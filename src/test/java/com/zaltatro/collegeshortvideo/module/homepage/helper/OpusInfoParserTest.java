/*
 * Exercises OpusInfoParser on literal JSON: parseOpusList on a whole response, parseOpusArray and
 * its lenient variant on an array, and parseOpusInfoNullable on null. It also checks
 * AndroidUtils.removeDuplicateExcluding for paging and InfiniteLoopViewPagerAdapter for looping.
 * Each test stands alone and needs only Robolectric's stock Application.
 */
package com.zaltatro.collegeshortvideo.module.homepage.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.module.homepage.widget.InfiniteLoopViewPagerAdapter;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A feed response (the home recommend list, the player's lists) parsed into videos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpusInfoParserTest {

    @Test
    public void feedResponseBecomesVideos() {
        // The first entry fills every mapped key; the second carries only video_id and is_pk 2, to
        // show defaults and that only 1 marks a PK.
        String response = "{\"status\":1,\"data\":[{\"video_id\":\"v1\",\"video_title\":\"t\",\"userid\":42,"
                + "\"nickname\":\"n\",\"url\":\"http://v/1.mp4\",\"likes\":7,\"comment\":3,\"love\":1,"
                + "\"is_pk\":1,\"video_timelength\":15000,\"school\":\"s\",\"topic_id\":\"tp\"},"
                + "{\"video_id\":\"v2\",\"is_pk\":2}]}";
        List<OpusInfo> list = OpusInfoParser.parseOpusList(response);

        assertEquals(2, list.size());
        OpusInfo first = list.get(0);
        assertEquals("v1", first.getId());
        assertEquals("t", first.title);
        // userid 42 lands in two fields, the long user_id and the int kugou_id.
        assertEquals(42L, first.user_id);
        assertEquals(42, first.kugou_id);
        // Keys are renamed on the way in: url becomes link, comment becomes comments, love becomes
        // is_like, school becomes college_name.
        assertEquals("http://v/1.mp4", first.link);
        assertEquals(7, first.likes);
        assertEquals(3, first.comments);
        assertEquals(1, first.is_like);
        assertEquals(15000, first.video_duration);
        assertEquals("s", first.college_name);
        assertEquals("tp", first.topic_id);
        assertTrue(first.is_PK());

        // absent keys take the server's defaults: city, status 1; only is_pk == 1 marks a PK entry
        OpusInfo second = list.get(1);
        assertEquals("广州", second.city);
        assertEquals(1, second.status);
        assertFalse(second.is_PK());
    }

    @Test
    public void unreadableResponseGivesEmptyList() {
        // An HTML error page is not JSON, and a data field that is a string holds no entries; both
        // give an empty list, not null or an exception.
        assertTrue(OpusInfoParser.parseOpusList("<html>502</html>").isEmpty());
        assertTrue(OpusInfoParser.parseOpusList("{\"data\":\"none\"}").isEmpty());
        // a failed request's missing body
        assertTrue(OpusInfoParser.parseOpusList(null).isEmpty());
    }

    @Test
    public void entryThatIsNotAnObjectIsSkipped() throws Exception {
        // The number 1 and the string x are skipped, and the two objects keep their order, a then
        // b.
        JSONArray array = new JSONArray("[1, {\"video_id\":\"a\"}, \"x\", {\"video_id\":\"b\"}]");
        List<OpusInfo> list = OpusInfoParser.parseOpusArray(array);
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).id);
        assertEquals("b", list.get(1).id);
    }

    @Test
    public void lenientParseReadsPlayerStatusSeparately() throws Exception {
        JSONArray array = new JSONArray("[{\"video_id\":\"a\",\"status\":4,\"video_type\":2}]");
        OpusInfo opus = OpusInfoParser.parseOpusArrayLenient(array).get(0);
        // In the lenient parse the entry's status 4 goes into status_v2.
        assertEquals(4, opus.status_v2);
        // the list's status keeps its default: a normal work
        assertEquals(1, opus.status);
        assertEquals(2, opus.video_type);
    }

    @Test
    public void nullableParseOfMissingOriginIsNull() {
        assertNull(OpusInfoParser.parseOpusInfoNullable(null));
    }

    @Test
    public void nextPageOverlappingTheShownListAddsOnlyNewVideos() {
        List<OpusInfo> shown = OpusInfoParser.parseOpusList("{\"data\":[{\"video_id\":\"a\"},{\"video_id\":\"b\"}]}");
        List<OpusInfo> next = OpusInfoParser.parseOpusList("{\"data\":[{\"video_id\":\"b\"},{\"video_id\":\"c\"}]}");
        // b is on both pages; only entries of next whose id is not already in shown come back, so
        // of b and c only c is added.
        List<OpusInfo> added = AndroidUtils.removeDuplicateExcluding(shown, next);
        assertEquals(1, added.size());
        assertEquals("c", added.get(0).id);
    }

    @Test
    public void loopingPagerShowsTheWrappedPages() {
        // Five inner pages; instantiateItem returns the position itself so the test sees which
        // inner page the loop adapter asks for.
        PagerAdapter pages = new PagerAdapter() {
            public int getCount() { return 5; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) { return position; }
        };
        InfiniteLoopViewPagerAdapter loop = new InfiniteLoopViewPagerAdapter(pages);
        assertEquals(120960, loop.getCount());
        // Outer position 12 maps to inner page 2, which matches 12 mod 5.
        assertEquals(2, loop.instantiateItem(null, 12));
    }
}
