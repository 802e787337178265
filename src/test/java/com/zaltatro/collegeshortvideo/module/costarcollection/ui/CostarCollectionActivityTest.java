/*
 * Checks that the costar page recovers from a failed load. The test marks the network as gone by
 * setting a null active NetworkInfo on the shadowed ConnectivityManager, then opens the page for
 * video 501 through AppNavigator from a bare host activity. Once the failure text shows, it
 * restores the saved network, taps that text to retry, and taps a listed video. It then checks
 * that the player starts with OpusHolder's list led by that video.
 */
package com.zaltatro.collegeshortvideo.module.costarcollection.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusHolder;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A video's costars, as the player's costar entry opens them (AppNavigator.openCostarCollection):
 * offline the page offers a retry, which lists the videos made with it; one opens in the player.
 */
@RunWith(RobolectricTestRunner.class)
public class CostarCollectionActivityTest {

    @Test
    public void retryListsTheCostarsAndOnePlays() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back before the retry.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openCostarCollection(host, "501", 126);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CostarCollectionActivity.class.getName(), intent.getComponent().getClassName());

        CostarCollectionActivity activity = Robolectric.buildActivity(CostarCollectionActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();
        // The failure text has to appear while the network is still gone, before the retry is
        // tried.
        ScreenText.waitFor(page, "加载失败，点击重试");

        // The network is restored before the tap, so the retried request can succeed.
        shadowOf(network).setActiveNetworkInfo(online);
        // costar_state_text is the view that shows the failure text, so tapping it starts the
        // retry.
        ScreenText.tap(activity.findViewById(R.id.costar_state_text));
        // The first view with this title is tapped; it belongs to video 503.
        ScreenText.tap(ScreenText.waitFor(page, "社团招新舞蹈").get(0));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // OpusHolder's list starts with 503, the video that was tapped, not 501, the video whose
        // costars these are.
        assertEquals("503", ((OpusInfo) OpusHolder.getOpusList().get(0)).id);
    }
}
