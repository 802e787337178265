package com.zaltatro.collegeshortvideo.module.msgcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.msgcenter.entity.SVMsgEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each list of the message centre (likes, comments, fans, helpers, system, guests) opens in
 * SVFragContainerActivity as SVMsgHomeFragment opens it when its entry is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterListsTest {

    @Test
    public void everyMessageListOpens() {
        for (int tag = 0; tag <= 6; tag++) {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Class fragClazz = SVMsgEntity.getMsgTagFragment(tag);
            Bundle bundle = new Bundle();
            bundle.putLong("KEY_KG_ID", 0L);
            SVFragContainerActivity.startFragContainerWithTitle(host, fragClazz, SVMsgEntity.getTitleStr(tag), bundle);
            Intent intent = shadowOf(host).getNextStartedActivity();

            SVFragContainerActivity activity = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.aw6);
            assertEquals(fragClazz, fragment.getClass());
            assertNotNull(fragClazz.getName(), fragment.getView());
        }
    }
}
