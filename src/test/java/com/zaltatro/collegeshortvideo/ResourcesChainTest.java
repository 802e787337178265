package com.zaltatro.collegeshortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The resources chain: the app's manifest and the resources that aapt built are what Robolectric
 * loads, and the ids that the code names by number (the gift module's own R, VideoDraftActivity's
 * layout) resolve to the app's resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesChainTest {

    @Test
    public void fixedIdsResolveToTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.zaltatro.collegeshortvideo", context.getPackageName());
        assertEquals("College Short Video", context.getString(com.zaltatro.dormemex.R.string.app_name));

        View gifts = LayoutInflater.from(context).inflate(com.zaltatro.dormemex.R.layout.fx_fragment_libgdx_anim, null);
        assertTrue(gifts instanceof FrameLayout);
        assertEquals(com.zaltatro.dormemex.R.id.fx_libgdx_container, gifts.getId());

        View test = LayoutInflater.from(context).inflate(com.zaltatro.dormemex.R.layout.fx_fragment_libgdx_anim_test, null);
        assertTrue(test.findViewById(com.zaltatro.dormemex.R.id.fx_btn_plane) instanceof Button);

        View drafts = LayoutInflater.from(context).inflate(2130903203, null);
        assertTrue(drafts.findViewById(R.id.y3) instanceof RecyclerView);
    }
}
