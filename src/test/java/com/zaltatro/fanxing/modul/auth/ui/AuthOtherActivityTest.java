package com.zaltatro.fanxing.modul.auth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.auth.entity.IdentityTypeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Real-name verification with document photos (opened with the name and phone it reads), the
 * failure page whose button closes it, and the report-sent page as AppNavigator.openAuthReport
 * opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthOtherActivityTest {

    @Test
    public void photoSlotsFollowTheIdentityType() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthOtherActivity.class)
                .putExtra("realName", "张三丰").putExtra("phoneNum", 13812345678L);
        AuthOtherActivity page = Robolectric.buildActivity(AuthOtherActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三丰", ((FXInputEditText) page.findViewById(R.id.wd)).getText());

        // the identity type list as the server sends it
        List<IdentityTypeEntity> types = new Gson().fromJson(
                "[{\"typeCode\":0,\"typeName\":\"身份证\"},{\"typeCode\":1,\"typeName\":\"营业执照\"}]",
                new TypeToken<List<IdentityTypeEntity>>() { }.getType());
        page.onIdentityTypesLoaded(types);
        assertEquals("身份证", ((TextView) page.findViewById(R.id.wg)).getText().toString());
        assertTrue(page.findViewById(R.id.wc).isShown());

        page.onIdentityTypeSelected(types.get(1));
        assertEquals("营业执照", ((TextView) page.findViewById(R.id.wg)).getText().toString());
        assertTrue(page.findViewById(R.id.wo).isShown());
        assertFalse(page.findViewById(R.id.wc).isShown());
        ((FXInputEditText) page.findViewById(R.id.wi)).setText("91110000100000000X");
        assertFalse(page.findViewById(R.id.wm).isEnabled());
    }

    @Test
    public void failPageButtonCloses() {
        AuthReportFailActivity page = Robolectric.buildActivity(AuthReportFailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthReportFailActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View button = page.findViewById(R.id.wm);
        assertTrue(button.isShown());
        button.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void reportSuccessOpens() {
        Intent intent = AuthReportSuccessActivity.createIntent(RuntimeEnvironment.getApplication(), "举报成功", true, 1);
        AuthReportSuccessActivity page = Robolectric.buildActivity(AuthReportSuccessActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
    }
}
