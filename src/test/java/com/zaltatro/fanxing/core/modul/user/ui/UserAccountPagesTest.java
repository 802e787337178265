/*
 * Opens each account page directly from an Intent carrying the extras it reads, under Robolectric,
 * and checks the outcome against the StandIn server's store (verify_codes, users, checked_codes)
 * and the app's UserSession. open builds and sets up the activity, then advances the main looper
 * one second so posted start-up work has run; sentCode polls the store for the code the server
 * recorded, which the SMS tests type back in. signOut runs after every test so a session one test
 * signs in does not reach the next. Two nested types feed the pages: an EventBus subscriber that
 * records the posted nickname and a content provider that serves one picture row.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import static com.zaltatro.collegeshortvideo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.helper.SmsCodeReader;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.Md5Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;

import server.StandIn;

/**
 * The account pages that no code of the app opens by class (the manifest lists them), opened
 * with the extras each reads: binding a phone at password login, the SMS code page, the nickname
 * editor, the photo chooser and the terms page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountPagesTest {

    /**
     * setup runs the activity through create, start and resume; idling the main looper for one
     * second of clock time then runs any handlers posted during start-up that are due within that
     * second, before the test touches views.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Several tests end signed in, so each test is followed by UserHelper.logout whether it passed
     * or failed.
     */
    @After
    public void signOut() {
        UserHelper.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bindPhoneLoginBindsThePhoneAtTheAccountsSignIn() throws Exception {
        // Granted before the page is built, because setup inside open runs the page's whole
        // start-up at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the account (here by its id) and its password's md5, as the page before hands them on
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneLoginActivity.class)
                .putExtra("account", "1003").putExtra("passwd", Md5Util.md5("123456"));
        BindPhoneLoginActivity page = open(BindPhoneLoginActivity.class, intent);
        ((FXInputEditText) page.findViewById(R.id.wz)).setText("13900000005");
        // The click asks the server for a code to this mobile; sentCode waits until the store
        // holds it and the test types that exact code, so no code is fixed in the test.
        page.findViewById(R.id.x3).performClick();
        ((FXInputEditText) page.findViewById(R.id.x1)).setText(sentCode("13900000005"));
        Button login = (Button) page.findViewById(R.id.x4);
        // With both the mobile and the code filled in, the login button must be enabled before it
        // is clicked.
        assertTrue(login.isEnabled());
        login.performClick();
        // Read right after the click, before the request has answered, so the button still shows
        // its in-progress label.
        assertEquals("绑定中...", login.getText().toString());
        waitUntil(() -> page.isFinishing() && UserSession.isLoggedIn());
        // The session's id is the account handed in the "account" extra, 1003, and the server's
        // user 1003 now carries the bound mobile.
        assertEquals(1003L, UserSession.getUserId());
        assertEquals("13900000005", StandIn.get().store().find("users", "userid", 1003).get("mobile").getAsString());
    }

    @Test
    public void mobileCodeRefusesAWrongCodeAndSignsInWithTheSentOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // key_is_register is true here; the next test sends false and sees the page check the code
        // before signing in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileCodeActivity.class)
                .putExtra("key_mobile_number", "13800000001").putExtra("key_is_register", true);
        MobileCodeActivity page = open(MobileCodeActivity.class, intent);
        // The page shows the 11-digit number in groups of 3, 4 and 4: 13800000001 becomes "138
        // 0000 0001".
        assertEquals("138 0000 0001", ((TextView) page.findViewById(R.id.a4f)).getText().toString());
        // 重新发送: the stand-in sends a code (and prints it)
        page.findViewById(R.id.a4g).performClick();
        String code = sentCode("13800000001");

        // Digits go in one key per onKeyInput call; "1234" is a wrong code, and the field must
        // show all four digits.
        for (char key : "1234".toCharArray()) {
            page.onKeyInput(String.valueOf(key));
        }
        assertEquals("1234", ((FXInputEditText) page.findViewById(R.id.a4l)).getText());
        page.findViewById(R.id.a4m).performClick();
        // The server refuses the wrong code: the test waits for the error toast, and the session
        // must still be signed out.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());

        // Four onKeyDelete calls remove the four wrong digits, so the field holds only the sent
        // code afterwards.
        for (int i = 0; i < 4; i++) {
            page.onKeyDelete();
        }
        for (char key : code.toCharArray()) {
            page.onKeyInput(String.valueOf(key));
        }
        page.findViewById(R.id.a4m).performClick();
        waitUntil(() -> page.isFinishing() && UserSession.isLoggedIn());
        // Mobile 13800000001 belongs to user 1001 on the server, so the correct code signs that
        // account in.
        assertEquals(1001L, UserSession.getUserId());
    }

    @Test
    public void mobileCodeSignsInWithACodeOnceItPassesItsCheck() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the page before sent a register code (business 1), which this page checks first
        StandIn.get().store().list("verify_codes").add(JsonParser.parseString(
                "{\"mobile\":\"13900000009\",\"businessid\":1,\"code\":\"246810\"}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileCodeActivity.class)
                .putExtra("key_mobile_number", "13900000009").putExtra("key_is_register", false);
        MobileCodeActivity page = open(MobileCodeActivity.class, intent);
        for (char key : "246810".toCharArray()) {
            page.onKeyInput(String.valueOf(key));
        }
        Button confirm = (Button) page.findViewById(R.id.a4m);
        confirm.performClick();
        // the check passes and the page signs in with the code, which the stand-in takes only as
        // sent for a sign-in (business 5): its answer shows and the button comes back
        waitUntil(() -> confirm.isEnabled());
        // The record in checked_codes shows that the check request passed before the sign-in was
        // refused.
        assertTrue(StandIn.get().store().find("checked_codes", "mobile", "13900000009") != null);
        assertEquals("验证码已失效，请重新获取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSmsCodeIsReadFromAMessageThatEndsInAFullStop() {
        // Only the digits are returned; the full stop right after them is not part of the code.
        assertEquals("1234", SmsCodeReader.extractCode("Your code is 1234."));
    }

    /** The code that the stand-in last sent to the mobile, waiting for it. */
    private static String sentCode(String mobile) throws InterruptedException {
        // Polls until the server has stored a code for this mobile, then returns that record's
        // code field.
        waitUntil(() -> StandIn.get().store().find("verify_codes", "mobile", mobile) != null);
        return StandIn.get().store().find("verify_codes", "mobile", mobile).get("code").getAsString();
    }

    @Test
    public void nicknameIsPostedWhenValid() {
        // The subscriber is registered before the page opens and unregistered in finally, so a
        // failed assertion does not leave it on the default bus for later tests.
        NicknameListener listener = new NicknameListener();
        EventBus.getDefault().register(listener);
        try {
            UserChangeNikeNameActivity page = open(UserChangeNikeNameActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), UserChangeNikeNameActivity.class));
            FXInputEditText input = (FXInputEditText) page.findViewById(R.id.anl);
            // Empty input only shows the toast; nothing is posted and the page stays open.
            page.findViewById(R.id.wm).performClick();
            assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
            input.setText("ab");
            // "ab" is refused without closing the page, while "小明同学" is posted and closes it;
            // these two inputs only show that they fall on either side of the page's check, not
            // where its limit lies.
            page.findViewById(R.id.wm).performClick();
            assertFalse(page.isFinishing());
            input.setText("小明同学");
            page.findViewById(R.id.wm).performClick();
            assertEquals("小明同学", listener.posted);
            assertTrue(page.isFinishing());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void choosePhotoListsThePhonesImagesAndReturnsThePicked() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the phone's media store holds one picture
        Robolectric.setupContentProvider(OnePictureMediaStore.class, MediaStore.AUTHORITY);
        UserChoosePhotoActivity page = open(UserChoosePhotoActivity.class, new Intent(app, UserChoosePhotoActivity.class));
        // The grid fills only after the query comes back: up to 50 rounds, each idling the looper
        // 100 ms and sleeping 20 ms, until it holds 2 items; the one picture is at position 1.
        for (int i = 0; i < 50 && ((RecyclerView) page.findViewById(R.id.anm)).getAdapter().getItemCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The test method declares no checked exception, so an interrupt during the wait
                // is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.anm);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Position 1 is the picture's cell; position 0 is the other item the grid holds.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(page.isFinishing());
        // The picked row's DATA value comes back as the imagePath extra, along with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("/sdcard/DCIM/a.jpg", shadowOf(page).getResultIntent().getStringExtra("imagePath"));
    }

    @Test
    public void serviceRegulationShowsTheBundledTerms() throws java.io.IOException {
        // Opening and closing the asset first makes the test fail at once if the bundled terms
        // file is missing.
        RuntimeEnvironment.getApplication().getAssets().open("html/user_register_deal.html").close();
        UserServiceRegulationActivity page = open(UserServiceRegulationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserServiceRegulationActivity.class));
        WebView web = findWeb(page.getWindow().getDecorView());
        assertEquals("file:///android_asset/html/user_register_deal.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Searches the view tree depth first and returns the first WebView in child order, or null if
     * there is none.
     */
    private static WebView findWeb(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWeb(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * greenrobot EventBus delivers each posted String to a public onEvent(String) method, so
     * posted holds the last nickname published while registered.
     */
    public static class NicknameListener {
        String posted;

        public void onEvent(String nickname) {
            posted = nickname;
        }
    }

    /**
     * Answers every query with the same single row, whatever its URI, projection, selection or
     * order; insert, delete and update change nothing.
     */
    public static class OnePictureMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The projection asked for is ignored: the page always gets these three columns, DATA,
            // SIZE and TITLE.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.TITLE});
            cursor.addRow(new Object[] {"/sdcard/DCIM/a.jpg", "2048", "a"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
