package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import static com.zaltatro.collegeshortvideo.Screens.started;
import static com.zaltatro.collegeshortvideo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.collegeshortvideo.module.moment.publish.MomentPublishTest;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.crop.CropImageActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateUserInfoActivity;
import com.zaltatro.fanxing.core.modul.user.userinfo.BirthdayDialog;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.splash.ui.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

import server.StandIn;

/**
 * The signed-in user's page and what it opens, on the server stand-in's users: the header, the
 * profile editor (with an avatar taken by the camera), the fans and follows lists and another user's page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @After
    public void signOut() {
        UserHelper.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ownPageShowsTheProfileAndTheEditorChangesIt() throws Exception {
        SVFragContainerActivity home = openPage(signIn(1001L));
        TextView name = (TextView) home.findViewById(R.id.ay9);
        waitUntil(() -> "林小夏".equals(text(name)));
        assertEquals("中山大学", text(home.findViewById(R.id.ayg)));
        // the pager of the works and moments takes the room below its tabs, most of the page: the
        // sticky layout sizes it on the layout pass after its first (StickyNavLayout.onMeasure)
        View page = home.getWindow().getDecorView();
        waitUntil(() -> pager(page).getHeight() > page.getHeight() / 2);
        assertEquals("拍下校园的每一天", text(home.findViewById(R.id.axt)));
        assertEquals("1", text(home.findViewById(R.id.aym)));
        assertEquals("0", text(home.findViewById(R.id.ayo)));
        // the balance entry shows with the row's balance, in fen
        waitUntil(() -> home.findViewById(R.id.xy).isShown() && Integer.valueOf(1250).equals(home.findViewById(R.id.xy).getTag()));
        // born on 20 May
        assertTrue(text(home.findViewById(R.id.ayj)).contains("金牛座"));
        // no 私信 to oneself; the 动态 tab shows its count (a video) whole
        assertFalse(home.findViewById(R.id.ayy).isShown());
        TextView moments = ((SmartTabLayout) home.findViewById(R.id.aj)).getTabAt(0).findViewById(R.id.az9);
        assertTrue("1".equals(text(moments)) && Screens.inView(moments));

        tap(home, R.id.ayk);
        UpdateUserInfoActivity editor = Robolectric.buildActivity(UpdateUserInfoActivity.class,
                started(UpdateUserInfoActivity.class)).setup().get();
        assertEquals("编辑资料", editor.getTopBar().getTitleTextView().getText().toString());
        assertEquals("女", text(editor.findViewById(R.id.apa)));
        tap(editor, R.id.aou);
        SVCommonFragmentActivity nameEditor = Robolectric.buildActivity(SVCommonFragmentActivity.class,
                started(SVCommonFragmentActivity.class)).setup().get();
        EditText input = (EditText) nameEditor.findViewById(R.id.b2b);
        // the name's one field, and its clear control with its word, read on the page; a tap on it empties the field
        View namePage = nameEditor.getWindow().getDecorView();
        TextView clear = (TextView) nameEditor.findViewById(R.id.b2c);
        assertFalse(nameEditor.findViewById(R.id.b2e).isShown());
        assertEquals("清除", text(clear));
        for (TextView word : new TextView[]{input, clear}) {
            assertTrue(Screens.inView(word) && Screens.contrast(namePage, word) >= 3);
        }
        tap(nameEditor, R.id.b2c);
        assertEquals("", text(input));
        findText(nameEditor.getWindow().getDecorView(), "保存").performClick();
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        input.setText("夏天");
        findText(nameEditor.getWindow().getDecorView(), "保存").performClick();
        waitUntil(nameEditor::isFinishing);
        assertEquals("夏天", text(editor.findViewById(R.id.aov)));

        tap(editor, R.id.apb);
        BirthdayDialog birthday = (BirthdayDialog) ShadowDialog.getLatestDialog();
        birthday.setBirthday("2001-08-01");
        birthday.findViewById(R.id.awu).performClick();
        waitUntil(() -> "2001-08-01".equals(text(editor.findViewById(R.id.apc))));

        // the avatar from the picker's camera tile: the camera's picture, cropped square, is kept
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(editor, R.id.aor);
        Intent picking = started(PhotoSelectActivity.class);
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, picking).setup().get();
        Intent camera = MomentPublishTest.camera(picker);
        MomentPublishTest.takePicture(camera, 400, 300);
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropping = started(CropImageActivity.class);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        ScreenText.tap(Screens.find(crop.getWindow().getDecorView(), Button.class, "使用"));
        shadowOf(picker).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(editor).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
        byte[] avatar = StandIn.get().store().uploaded(StandIn.get().store().find("users", "userid", 1001).get("pic").getAsString());
        Bitmap kept = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        int side = TakingUserImageUtil.defaultCropOptions(editor).outputX;
        assertTrue(kept.getWidth() == side && kept.getHeight() == side);

        assertEquals("夏天", StandIn.get().store().find("users", "userid", 1001).get("nickname").getAsString());
        assertEquals("2001-08-01", StandIn.get().store().find("users", "userid", 1001).get("birthday").getAsString());
        SVFragContainerActivity again = openPage(home);
        waitUntil(() -> "夏天".equals(text(again.findViewById(R.id.ay9))));
        assertTrue(text(again.findViewById(R.id.ayj)).contains("狮子座"));
    }

    @Test
    public void birthdayWheelOffersTheStoredMonthsDays() throws Exception {
        // 1003 was born on 14 February 2002. The day wheel loops, so fourteen rows back from the
        // 14th is the month's last day; a row is 2.8 spacings of a seventh of the wheel over 2.2.
        SVFragContainerActivity home = openPage(signIn(1003L));
        waitUntil(() -> "Momo".equals(text(home.findViewById(R.id.ay9))));
        tap(home, R.id.ayk);
        UpdateUserInfoActivity editor = Robolectric.buildActivity(UpdateUserInfoActivity.class,
                started(UpdateUserInfoActivity.class)).setup().get();
        waitUntil(() -> "2002-02-14".equals(text(editor.findViewById(R.id.apc))));
        tap(editor, R.id.apb);
        Dialog birthday = ShadowDialog.getLatestDialog();
        View days = birthday.findViewById(R.id.b2q);
        ScreenText.drag(days, days.getWidth() / 2f, 10, 0, days.getHeight() / 7f / 2.2f * 2.8f * 14.25f);
        ScreenText.settle();
        birthday.findViewById(R.id.awu).performClick();
        waitUntil(() -> "2002-02-28".equals(StandIn.get().store().find("users", "userid", 1003).get("birthday").getAsString()));
    }

    @Test
    public void editorSendsAndShowsThePickedCity() throws Exception {
        tap(openPage(signIn(1001L)), R.id.ayk);
        UpdateUserInfoActivity editor = Robolectric.buildActivity(UpdateUserInfoActivity.class,
                started(UpdateUserInfoActivity.class)).setup().get();
        tap(editor, R.id.aoy);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("广东省深圳市", text(editor.findViewById(R.id.aoz)));
        assertEquals("广东省深圳市", StandIn.get().store().find("users", "userid", 1001).get("city").getAsString());
    }

    @Test
    public void fansAndFollowsListsFollowAndUnfollow() throws Exception {
        // 1001 follows 1002 in the sample data: 1002's fan, whom 1002 follows back from the list
        SVFragContainerActivity home = openPage(signIn(1002L));
        waitUntil(() -> "1".equals(text(home.findViewById(R.id.ayo))));
        tap(home, R.id.ayn);
        SVFragContainerActivity fans = Robolectric.buildActivity(SVFragContainerActivity.class,
                started(SVFragContainerActivity.class)).setup().get();
        View fan = row(fans, "林小夏");
        assertEquals("关注", text(fan.findViewById(R.id.axq)));
        // a row: the avatar beside the name over the school and the sign, the button at its end, each reading as drawn
        int[] ids = {R.id.axo, R.id.axr, R.id.axs, R.id.axt, R.id.axq};
        for (int i = 1; i < ids.length; i++) {
            TextView word = fan.findViewById(ids[i]);
            assertTrue(Screens.inView(word) && Screens.contrast(fans.getWindow().getDecorView(), word) >= 3);
            assertTrue(Screens.rect(word).top < Screens.rect(fan.findViewById(R.id.axo)).bottom && Screens.rect(word).left >= Screens.rect(fan.findViewById(R.id.axo)).right);
            assertTrue(i == 4 || Screens.rect(word).right <= Screens.rect(fan.findViewById(R.id.axq)).left);
        }
        tap(fan, R.id.axq);
        waitUntil(() -> follows(1002, 1001));
        // its toast shows in the middle of the screen, where the follow puts it
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("关注成功") && ShadowToast.getLatestToast().getGravity() == Gravity.CENTER);

        // the follows list holds the user now, each following the other; the user's page opens from the row
        tap(home, R.id.ayl);
        SVFragContainerActivity following = Robolectric.buildActivity(SVFragContainerActivity.class,
                started(SVFragContainerActivity.class)).setup().get();
        View followed = row(following, "林小夏");
        assertEquals("互相关注", text(followed.findViewById(R.id.axq)));
        assertTrue(Screens.contrast(following.getWindow().getDecorView(), followed.findViewById(R.id.axq)) >= 3);
        followed.performClick();
        SVFragContainerActivity other = Robolectric.buildActivity(SVFragContainerActivity.class,
                started(SVFragContainerActivity.class)).setup().get();
        waitUntil(() -> "林小夏".equals(text(other.findViewById(R.id.ay9))) && "已关注".equals(text(other.findViewById(R.id.axq))));
        // another's balance is not shown
        assertFalse(other.findViewById(R.id.xy).isShown());

        // unfollowing from the list, confirmed with the dialog's one button, blank as its code leaves it
        tap(followed, R.id.axq);
        View confirm = ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
        assertTrue(Screens.inView(confirm));
        confirm.performClick();
        waitUntil(() -> !follows(1002, 1001));
    }

    @Test
    public void ownMomentIsDeletedFromItsMenu() throws Exception {
        // two own moments beside the user's video; the login saved as the app saves it, for the next start
        String[] titles = {"图书馆占座攻略", "食堂新窗口测评"};
        JsonObject[] own = new JsonObject[titles.length];
        for (int i = 0; i < titles.length; i++) {
            own[i] = StandIn.get().store().find("dailies", "daily_id", "d1").deepCopy();
            own[i].addProperty("id", 3 + i);
            own[i].addProperty("daily_id", "d" + (3 + i));
            own[i].addProperty("userid", 1001);
            own[i].addProperty("daily_title", titles[i]);
            StandIn.get().store().list("dailies").add(own[i]);
        }
        SVFragContainerActivity home = openPage(signIn(1001L));
        UserHelper.saveKugouLogin(RuntimeEnvironment.getApplication(), 1001L, UserSession.getToken());
        TextView count = ((SmartTabLayout) home.findViewById(R.id.aj)).getTabAt(0).findViewById(R.id.az9);
        waitUntil(() -> "3".equals(text(count)));
        for (int i = 0; i < titles.length; i++) {
            View moment = ScreenText.waitFor(home.getWindow().getDecorView(), titles[i]).get(0);
            while (!(moment.getParent() instanceof RecyclerView)) {
                moment = (View) moment.getParent();
            }
            // the own moment's menu offers 删除, which asks first; the stand-in deletes it and the list drops it
            ScreenText.tap(moment.findViewById(R.id.mw));
            View delete = Screens.shownDialog(R.id.n2).findViewById(R.id.n7);
            waitUntil(() -> Screens.inView(delete) && "删除".equals(text(delete)));
            ScreenText.tap(delete);
            Dialog asking = ShadowDialog.getShownDialogs().stream()
                    .filter(shown -> shown.isShowing() && !ScreenText.find(shown.getWindow().getDecorView(), "确认删除动态吗?").isEmpty()).findFirst().get();
            ScreenText.tap(asking.findViewById(android.R.id.button1));
            JsonObject deleted = own[i];
            String title = titles[i];
            waitUntil(() -> deleted.get("daily_status").getAsInt() == 3);
            waitUntil(() -> ScreenText.find(home.getWindow().getDecorView(), title).isEmpty());
        }

        // the next start, in a fresh process: the saved login signs the user in, and 我's 动态 lists the
        // video alone (the oldest, below where the deleted would show), its count down by the two
        UserSession.clear();
        UserInfoManager.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        waitUntil(() -> UserSession.isLoggedIn() && UserSession.getUserId() == 1001L);
        MainFrameActivity main = Screens.openMainFrame();
        ScreenText.tap(((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(4));
        TextView counted = ((SmartTabLayout) main.findViewById(R.id.aj)).getTabAt(0).findViewById(R.id.az9);
        ScreenText.waitFor(main.getWindow().getDecorView(), "图书馆的清晨");
        waitUntil(() -> "1".equals(text(counted)));
        for (String title : titles) {
            assertTrue(ScreenText.find(main.getWindow().getDecorView(), title).isEmpty());
        }
    }

    @Test
    public void aPageWithNoMomentsSaysSoAndAFailedLoadRetries() throws Exception {
        // 林小夏's only 动态, her video, deleted. Her page, opened offline from 阿杰同学's 粉丝: her 动态
        // failed; a tap on the words, online again, loads them: none
        StandIn.get().store().list("videos").remove(StandIn.get().store().find("videos", "video_id", "501"));
        tap(openPage(signIn(1002L)), R.id.ayn);
        SVFragContainerActivity fans = Robolectric.buildActivity(SVFragContainerActivity.class,
                started(SVFragContainerActivity.class)).setup().get();
        View fan = row(fans, "林小夏");
        ConnectivityManager network = (ConnectivityManager) fans.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ScreenText.tap(fan);
        SVFragContainerActivity page = Robolectric.buildActivity(SVFragContainerActivity.class,
                started(SVFragContainerActivity.class)).setup().get();
        TextView failed = emptyRow(page.getWindow().getDecorView(), "加载失败,点击重试");
        shadowOf(network).setActiveNetworkInfo(online);
        ScreenText.tap(failed);
        emptyRow(page.getWindow().getDecorView(), "Ta还没有动态哦");

        // signed in, she finds none on the main frame's 我
        signIn(1001L);
        MainFrameActivity main = Screens.openMainFrame();
        ScreenText.tap(((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(4));
        emptyRow(main.getWindow().getDecorView(), "你还没有动态哦");
    }

    /** The 动态 list's one row under root that reads the words under its icon, as drawn: its words, on screen with the icon (a row 0 px high clips both away). */
    public static TextView emptyRow(View root, String words) throws InterruptedException {
        Predicate<TextView> shown = text -> {
            ImageView icon = ((View) text.getParent()).findViewById(R.id.qr);
            return text.getGlobalVisibleRect(new Rect()) && icon.getGlobalVisibleRect(new Rect()) && icon.getDrawable() != null;
        };
        waitUntil(() -> Screens.draw(root.getRootView()) != null && ScreenText.find(root, words).stream().anyMatch(shown));
        return ScreenText.find(root, words).stream().filter(shown).findFirst().get();
    }

    private static boolean follows(long user, long other) {
        return server.FeedsApi.follows(StandIn.get().store(), user, other);
    }

    private static Activity signIn(long id) {
        UserSession.login(id, StandIn.get().store().signIn(id));
        UserSession.setUserId(id);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The signed-in user's page, as the 我 tab and AppNavigator open it. */
    private static SVFragContainerActivity openPage(Activity from) throws InterruptedException {
        AppNavigator.openMineHome(from, UserSession.getUserId(), "test");
        return Robolectric.buildActivity(SVFragContainerActivity.class, started(SVFragContainerActivity.class)).setup().get();
    }

    /** The row of a fans or follows list that shows the name. */
    private static View row(Activity list, String name) throws InterruptedException {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.ac);
        waitUntil(() -> findText(rows, name) != null);
        View row = findText(rows, name);
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(text(view))) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View view) {
        return String.valueOf(((TextView) view).getText()).trim();
    }

    /** A tap well after the last one, which the click guards would take for a double tap. */
    private static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    private static void tap(View parent, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View pager(View view) {
        if (view instanceof SwipeViewPage) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = pager(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
