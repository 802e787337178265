/*
 * Wires a MomentAdapter to a real attached fragment and a RecyclerView and gives it one moment. It
 * then posts UserEvents on the default EventBus and checks that the adapter changes that moment
 * object in place.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.DailyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A like in the moments feed (the adapter posts UserEvent 10: moment id, "true"/"false") moves that moment's count. */
@RunWith(RobolectricTestRunner.class)
public class MomentLikeEventTest {

    @Test
    public void likeAndUnlikeMoveTheCount() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment host = new Fragment();
        // commitNow attaches the fragment at once, before the adapter is built on it.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        MomentAdapter adapter = new MomentAdapter(host, 0);
        adapter.bindRecyclerView(new RecyclerView(activity));
        MomentEntity moment = new MomentEntity(false);
        moment.type = 2;
        moment.d_daily = new DailyEntity();
        moment.d_daily.daily_id = "d1";
        moment.likes = 3;
        adapter.setData(Collections.singletonList(moment));
        // Events are posted only after onPageShow, the order this test relies on.
        adapter.onPageShow();
        try {
            // Liking d1 sets is_love to 1 and raises likes from 3 to 4; unliking reverses both.
            EventBus.getDefault().post(new UserEvent(10, "d1", "true"));
            assertEquals(1, moment.is_love);
            assertEquals(4, moment.likes);
            EventBus.getDefault().post(new UserEvent(10, "d1", "false"));
            assertEquals(0, moment.is_love);
            assertEquals(3, moment.likes);
        } finally {
            // Runs in finally, even when an assertion fails, so the adapter's view teardown
            // happens before another test posts on the same EventBus.
            adapter.onDestroyView();
        }
    }
}
