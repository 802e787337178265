package com.zaltatro.collegeshortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The resources chain: the app's manifest and the resources that aapt built are what Robolectric
 * loads, and the ids that the code names by number (the gift module's own R, VideoDraftActivity's
 * layout) resolve to the app's resources.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesChainTest {

    @Test
    public void fixedIdsResolveToTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof FxApplication);
        assertEquals("College Short Video", context.getString(com.zaltatro.dormemex.R.string.app_name));

        View gifts = LayoutInflater.from(context).inflate(com.zaltatro.dormemex.R.layout.fx_fragment_libgdx_anim, null);
        assertTrue(gifts instanceof FrameLayout);
        assertEquals(com.zaltatro.dormemex.R.id.fx_libgdx_container, gifts.getId());
        View test = LayoutInflater.from(context).inflate(com.zaltatro.dormemex.R.layout.fx_fragment_libgdx_anim_test, null);
        assertTrue(test.findViewById(com.zaltatro.dormemex.R.id.fx_btn_plane) instanceof Button);

        // VideoDraftActivity sets its layout by number and binds the list inside it
        VideoDraftActivity drafts = Robolectric.buildActivity(VideoDraftActivity.class).setup().get();
        RecyclerView list = findList(drafts.findViewById(R.id.y3));
        assertNotNull(list.getAdapter());
        assertNotNull(list.getLayoutManager());
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
