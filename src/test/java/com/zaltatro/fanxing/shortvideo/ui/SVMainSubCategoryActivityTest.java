/*
 * Checks the sub-category page under Robolectric. The category cache is loaded first, and the page
 * is then built from an intent carrying one sub-category entity. Once a known title appears, the
 * page gets window focus and its grid rows are read through their tags.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;

import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusHolder;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.shortvideo.adapter.OpusGridAdapter;
import com.zaltatro.fanxing.shortvideo.category.CategoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A sub-category page as the category page opens it, once it has loaded the categories: its tabs
 * are the categories, and the chosen one lists its videos, newest first; a video opens in the player.
 */
@RunWith(RobolectricTestRunner.class)
public class SVMainSubCategoryActivityTest {

    @Test
    public void listsTheCategorysVideos() {
        // A one-element array lets the lambda set the flag, since it may only capture effectively
        // final locals.
        final boolean[] loaded = {false};
        CategoryCache.getInstance().loadCategories(RuntimeEnvironment.getApplication(), () -> loaded[0] = true);
        // Settles at most 100 times, so a callback that never fires makes the size check below
        // fail instead of hanging.
        for (int i = 0; i < 100 && !loaded[0]; i++) {
            ScreenText.settle();
        }
        assertEquals(2, CategoryCache.getInstance().getCategories().size());

        SVCategorySubEntity entity = new SVCategorySubEntity();
        entity.id = 302;
        entity.name = "运动时刻";
        // The sub-category goes in as an extra, the way the category page hands it over.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SVMainSubCategoryActivity.class);
        intent.putExtra("KEY_SUB_CATEGORY_DATA", entity);
        SVMainSubCategoryActivity page = Robolectric.buildActivity(SVMainSubCategoryActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        // Waiting for a known title means the grid holds its loaded rows before they are read.
        ScreenText.waitFor(root, "校园早晨");
        // the phone's window manager gives the shown window its focus
        page.onWindowFocusChanged(true);
        RecyclerView list = ScreenText.list(root, OpusGridAdapter.class);
        List<String> ids = new ArrayList<String>();
        // Only rows laid out as children are read, each carrying its OpusInfo under tag a8z.
        for (int i = 0; i < list.getChildCount(); i++) {
            ids.add(((OpusInfo) list.getChildAt(i).getTag(R.id.a8z)).id);
        }
        // Newest first, so 504 comes before 502.
        assertEquals("[504, 502]", ids.toString());

        ScreenText.tap(list.getChildAt(0));
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // After the tap, OpusHolder's list has the tapped video as its first entry.
        assertEquals("未名湖的雪", ((OpusInfo) OpusHolder.getOpusList().get(0)).title);
    }
}
