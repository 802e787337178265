package com.zaltatro.collegeshortvideo.module.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.shortvideoapp.module.flexowebview.KGFlexoWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

/**
 * A note (小纸条) to a video's wish, as the player's wish panel opens it: 1001 sends one to 1002's
 * wish on video 502, which the stand-in keeps; a second one is refused as sent already, and 关闭
 * closes the page. The note's field, its hint readable, 发送 and 关闭 lie in the window. A user who is
 * not a verified student reads so on the note, and its 去认证 opens the student check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendWishTipFragmentTest {

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void sendsANoteOnce() throws Exception {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        SVFragContainerActivity note = open();
        View page = note.getWindow().getDecorView();
        EditText field = note.findViewById(R.id.kw);
        assertTrue(Screens.inView(field));
        assertTrue(Screens.contrast(page, field) >= 3);
        field.setText("我也喜欢打球，算我一个");
        tap(page, "发送");
        for (int i = 0; i < 100 && !note.isFinishing(); i++) {
            ScreenText.settle();
        }
        assertTrue(note.isFinishing());
        assertEquals("我也喜欢打球，算我一个", StandIn.get().store().where("scrips", "media_id", "502").get(0).get("apply_content").getAsString());

        SVFragContainerActivity again = open();
        ((EditText) again.findViewById(R.id.kw)).setText("再来一张");
        tap(again.getWindow().getDecorView(), "发送");
        for (int i = 0; i < 100 && !"重复发送，已经发送过小纸条".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ScreenText.settle();
        }
        assertEquals("重复发送，已经发送过小纸条", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StandIn.get().store().where("scrips", "media_id", "502").size());
        tap(again.getWindow().getDecorView(), "关闭");
        assertTrue(again.isFinishing());
    }

    @Test
    public void aNoteToAWishTakenBackIsRefused() throws Exception {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        SVFragContainerActivity note = open();
        // 1002 takes the wish back before the note goes: the note is refused, and its sending
        // dialog goes
        StandIn.get().store().list("wishes").remove(StandIn.get().store().find("wishes", "media_id", "502"));
        ((EditText) note.findViewById(R.id.kw)).setText("我也喜欢打球，算我一个");
        tap(note.getWindow().getDecorView(), "发送");
        for (int i = 0; i < 100 && !"发送失败，没有找到该心愿".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ScreenText.settle();
        }
        assertEquals("发送失败，没有找到该心愿", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offersTheStudentCheck() throws Exception {
        UserSession.login(1003, StandIn.get().store().signIn(1003));
        UserSession.setUserId(1003);
        View page = open().getWindow().getDecorView();
        ScreenText.waitFor(page, "你还没有完成在校学生认证");
        ScreenText.waitFor(page, "认证学生身份可发送更多小纸条");
        tap(page, "去认证");
        assertEquals("在校学生认证", Screens.started(KGFlexoWebActivity.class).getStringExtra("web_title"));
    }

    /** Taps the control that reads the word (the tip reads 发送 too), in the window. */
    private static void tap(View page, String word) {
        View control = ScreenText.waitFor(page, word).stream().filter(view -> view.getText().toString().equals(word)).findFirst().get();
        assertTrue(word, Screens.inView(control));
        ScreenText.tap(control);
    }

    private static SVFragContainerActivity open() {
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_TARGET_UID", 1002L);
        bundle.putString("KEY_TARGET_MEDIA_ID", "502");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SVFragContainerActivity.startFragContainerWithTitle(host, SendWishTipFragment.class, "小纸条", bundle);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
    }
}
