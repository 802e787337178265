package com.zaltatro.fanxing.core.modul.user.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The schools a user picked last (profile, school choice) kept in the settings store,
 * newest first, five at most, and read back by the next run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchoolRecordCacheTest {

    @Test
    public void recentSchoolsAreKeptNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        MMKV.initialize(context);
        PrefsStore.initStore(context);
        PrefsStore.putString("selected_schools", "");

        SchoolRecordCache cache = new SchoolRecordCache();
        for (String school : new String[]{"s1", "s2", "s3", "s4", "s5", "s6"}) {
            cache.addSelectedSchool(school);
        }
        cache.addSelectedSchool("s4");
        assertEquals("[s4, s6, s5, s3, s2]", cache.getSelectedSchools().toString());
        assertEquals("s4;s6;s5;s3;s2;", PrefsStore.getString("selected_schools", ""));

        // the next run reads them back
        assertEquals("[s4, s6, s5, s3, s2]", new SchoolRecordCache().getSelectedSchools().toString());
    }
}
