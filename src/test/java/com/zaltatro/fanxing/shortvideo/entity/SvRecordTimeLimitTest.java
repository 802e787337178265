package com.zaltatro.fanxing.shortvideo.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * P3: the recording time limit (seconds, kept also in ms) handed to the recorder in an intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SvRecordTimeLimitTest {

    @Test
    public void limitSurvivesTheIntent() {
        SvRecordTimeLimit limit = new SvRecordTimeLimit(3, 60);
        assertEquals(3000, limit.getMinMs());
        assertEquals(60000, limit.getMaxMs());

        Parcel parcel = Parcel.obtain();
        limit.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SvRecordTimeLimit read = SvRecordTimeLimit.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(limit, read);
        assertEquals(60, read.getMax());
        assertEquals(3000, read.getMinMs());
        assertNotEquals(new SvRecordTimeLimit(3, 15), limit);
    }
}
