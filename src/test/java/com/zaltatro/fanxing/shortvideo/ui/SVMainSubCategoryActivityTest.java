package com.zaltatro.fanxing.shortvideo.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A sub-category page as the category page opens it; offline, it stays up.
 */
@RunWith(RobolectricTestRunner.class)
public class SVMainSubCategoryActivityTest {

    @Test
    public void subCategoryOpens() {
        SVCategorySubEntity entity = new SVCategorySubEntity();
        entity.id = 3;
        entity.name = "舞蹈";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SVMainSubCategoryActivity.class);
        intent.putExtra("KEY_SUB_CATEGORY_DATA", entity);
        SVMainSubCategoryActivity page = Robolectric.buildActivity(SVMainSubCategoryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
    }
}
