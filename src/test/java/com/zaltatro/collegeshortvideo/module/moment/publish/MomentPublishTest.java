package com.zaltatro.collegeshortvideo.module.moment.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.common.SVFragContainerUpStyleActivity;
import com.zaltatro.collegeshortvideo.module.expression.ExpressionListActivity;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivityTest;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import server.StandIn;

/**
 * Publishing posts, each from where the app opens it, signed in as 1001 with a picture in the
 * phone's media store: a moment with words and two pictures picked in the album and its preview (the
 * home page's photo button), a vote
 * wish and a team wish with a picture (the home page's publish button) and a confession with a picture (the confession list's
 * publish button). The stand-in keeps each post with its uploaded picture, served at the address
 * that its answers name, and the app lists it where it lists such posts. A filled wish's cancel,
 * once confirmed, closes its page. The album's camera cell hands the phone's camera its request: a
 * cancelled camera leaves the album as it was, and the picture that the camera takes is published
 * in a moment.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentPublishTest {

    private File picture;

    @Before
    public void signInWithAPictureOnThePhone() throws IOException {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "sunset.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        row.put(MediaStore.Images.Media.WIDTH, 300);
        row.put(MediaStore.Images.Media.HEIGHT, 200);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor saved = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            saved.moveToFirst();
            picture = new File(saved.getString(saved.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
        }
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
    }

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void momentWithPicturesShowsInTheRecommendTab() throws Exception {
        PhotoListActivityTest.phonePicture(300, 200);
        MainFrameActivity main = Screens.openMainFrame();
        main.findViewById(R.id.sf).performClick();
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = pick(picker, 2);
        // the camera's cell, before the pictures, shows the camera
        ImageView camera = grid.getChildAt(0).findViewById(R.id.a6t);
        assertTrue(Screens.inView(camera) && Screens.shows(camera, android.R.drawable.ic_menu_camera));
        // a picked picture's mark unpicks it, the other's number moves up, and the two marks differ
        TextView done = picker.findViewById(R.id.a6q);
        View first = grid.getChildAt(1);
        ScreenText.tap(first.findViewById(R.id.a6u));
        assertEquals("完成(1)", done.getText().toString());
        TextView second = ScreenText.waitFor(grid.getChildAt(2), "1").get(0);
        assertNotEquals(centre(picker.getWindow().getDecorView(), first.findViewById(R.id.a6v)), centre(picker.getWindow().getDecorView(), second));
        assertTrue(Screens.contrast(picker.getWindow().getDecorView(), second) >= 3);
        ScreenText.tap(first.findViewById(R.id.a6u));
        ScreenText.waitFor(first, "2");

        // the cell opens the preview: the picture between the bar above, with its title and select
        // control, and the bar below, with 完成(2); the control unpicks and picks it again
        ScreenText.tap(first);
        ShadowActivity.IntentForResult previewing = shadowOf(picker).getNextStartedActivityForResult();
        Activity preview = Robolectric.buildActivity(SVFragContainerActivity.class, previewing.intent).setup().get();
        View screen = preview.getWindow().getDecorView();
        TextView title = ScreenText.waitFor(screen, "1/2").get(0);
        View select = preview.findViewById(R.id.nm);
        TextView finish = preview.findViewById(R.id.nk);
        Screens.waitUntil(() -> Screens.inView(finish));
        Rect picture = Screens.rect(preview.findViewById(R.id.nc));
        assertTrue(Screens.inView(select) && Screens.rect(select).bottom <= picture.top && Screens.rect(title).bottom <= picture.top);
        assertTrue(Screens.rect(finish).top >= picture.bottom);
        assertTrue(Screens.contrast(screen, title) >= 3 && Screens.contrast(screen, finish) >= 3);
        assertEquals("完成(2)", finish.getText().toString());
        int picked = centre(screen, preview.findViewById(R.id.nn));
        ScreenText.tap(select);
        assertEquals("完成(1)", finish.getText().toString());
        assertNotEquals(picked, centre(screen, preview.findViewById(R.id.nn)));
        ScreenText.tap(select);
        assertEquals("完成(2)", finish.getText().toString());
        ScreenText.tap(finish);
        shadowOf(picker).receiveResult(previewing.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        ScreenText.tap(done);
        Intent publish = shadowOf(picker).getNextStartedActivity();
        assertEquals(SVFragContainerUpStyleActivity.class.getName(), publish.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SVFragContainerUpStyleActivity.class, publish).setup().get();
        ((EditText) page.findViewById(R.id.l8)).setText("图书馆门口的晚霞");
        ScreenText.tap(ScreenText.waitFor(page.findViewById(R.id.hw), "发布").get(0));
        JsonObject daily = kept("dailies", "daily_title", "图书馆门口的晚霞");
        assertPictureServed(daily);
        JsonArray pictures = daily.getAsJsonArray("picture_file_list");
        assertEquals(2, pictures.size());
        assertFalse(Arrays.equals(uploaded(pictures, 0), uploaded(pictures, 1)));

        View moments = feedTab(Screens.openMainFrame(), 1);
        ScreenText.waitFor(moments, "图书馆门口的晚霞");
    }

    @Test
    public void cameraPictureIsPublishedInAMoment() throws Exception {
        MainFrameActivity main = Screens.openMainFrame();
        // the centre tab opens the publish menu, whose 照片 opens the album
        ScreenText.tap(((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(2));
        View photos = main.findViewById(R.id.sf);
        Screens.waitUntil(photos::isShown);
        ScreenText.tap(photos);
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, Screens.started(PhotoSelectActivity.class)).setup().get();
        // the camera's cell and the phone's picture
        RecyclerView grid = picker.findViewById(R.id.a6o);
        Screens.waitUntil(() -> grid.getChildCount() == 2);
        // a cancelled camera leaves the picker as it was
        Intent camera = camera(picker);
        shadowOf(picker).receiveResult(camera, Activity.RESULT_CANCELED, null);
        Screens.idle();
        assertFalse(picker.isFinishing());
        assertEquals(2, grid.getChildCount());

        // the camera writes its picture at the output that the request names: it opens 动态, and is published
        camera = camera(picker);
        takePicture(camera, 300, 200);
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        Activity page = Robolectric.buildActivity(SVFragContainerUpStyleActivity.class, Screens.started(SVFragContainerUpStyleActivity.class)).setup().get();
        ((EditText) page.findViewById(R.id.l8)).setText("刚拍的操场");
        ScreenText.tap(ScreenText.waitFor(page.findViewById(R.id.hw), "发布").get(0));
        assertPictureServed(kept("dailies", "daily_title", "刚拍的操场"));
    }

    /**
     * The picker's camera cell tapped, on a phone with a camera app and its use allowed: the
     * request that the camera gets.
     */
    public static Intent camera(PhotoSelectActivity picker) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName cameraApp = new ComponentName("com.android.camera", "com.android.camera.CaptureActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cameraApp);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        View cell = ((RecyclerView) picker.findViewById(R.id.a6o)).getChildAt(0);
        assertTrue(Screens.inView(cell));
        ScreenText.tap(cell);
        Intent camera;
        do {
            camera = shadowOf(picker).getNextStartedActivity();
        } while (camera != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        assertNotNull(ShadowToast.getTextOfLatestToast(), camera);
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        return camera;
    }

    /** The camera's picture, of the size, written at the output that its request names. */
    public static void takePicture(Intent camera, int width, int height) throws IOException {
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
    }

    @Test
    public void voteWishShowsInTheWishList() throws Exception {
        Activity page = wishPage("帮我选");
        type(page, R.id.l8, "食堂二楼还是三楼？");
        type(page, R.id.la, "二楼");
        type(page, R.id.lc, "三楼");
        ScreenText.tap(page.findViewById(R.id.hw));
        JsonObject wish = kept("dailies", "daily_title", "食堂二楼还是三楼？");
        assertEquals("2", wish.get("label_id").getAsString());
        assertEquals("[\"二楼\",\"三楼\"]", wish.get("choice").toString());

        scrollUntilShown(feedTab(Screens.openMainFrame(), 0), "食堂二楼还是三楼？");
    }

    @Test
    public void teamWishIsKeptWithItsPicture() throws Exception {
        Activity page = wishPage("求组队");
        type(page, R.id.l4, "周五晚上一起打羽毛球");
        type(page, R.id.l8, "体育馆二号场，还缺两人");
        pickInto(page, R.id.hq);
        ScreenText.tap(page.findViewById(R.id.hw));
        JsonObject wish = kept("dailies", "daily_title", "周五晚上一起打羽毛球");
        assertEquals("1", wish.get("label_id").getAsString());
        assertEquals("体育馆二号场，还缺两人", wish.get("daily_content").getAsString());
        assertPictureServed(wish);
    }

    @Test
    public void filledWishIsCancelledWithTheConfirmDialogsButton() throws Exception {
        Activity page = wishPage("帮我选");
        type(page, R.id.l8, "周六爬山还是看海？");
        type(page, R.id.la, "爬山");
        type(page, R.id.lc, "看海");
        View cancel = page.findViewById(R.id.hu);
        assertTrue(Screens.inView(cancel));
        ScreenText.tap(cancel);
        // the dialog that asks (the main frame's update dialog may show too), its one button blank as
        // its code leaves it: the button closes the page
        Dialog asking = ShadowDialog.getShownDialogs().stream()
                .filter(shown -> !ScreenText.find(shown.getWindow().getDecorView(), "确定取消发布动态吗").isEmpty()).findFirst().get();
        View confirm = asking.findViewById(android.R.id.button1);
        Screens.waitUntil(() -> Screens.inView(confirm));
        ScreenText.tap(confirm);
        assertTrue(page.isFinishing());
    }

    @Test
    public void confessionWithPictureShowsInTheConfessionList() throws Exception {
        UserSession.setStudentStatus(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openExpressionList(host, false);
        Intent listIntent = shadowOf(host).getNextStartedActivity();
        ExpressionListActivity list = Robolectric.buildActivity(ExpressionListActivity.class, listIntent).setup().get();
        ScreenText.tap(ScreenText.waitFor(list.getWindow().getDecorView(), "我要表白").get(0));
        Activity page = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        pickInto(page, R.id.hl);
        ((EditText) page.findViewById(R.id.hc)).setText("给食堂打饭的你点个赞");
        assertEquals("表白", ((TextView) page.findViewById(R.id.hv)).getHint().toString());
        ScreenText.tap(ScreenText.waitFor(page.findViewById(R.id.hw), "发布").get(0));
        JsonObject confession = kept("expressions", "expression_content", "给食堂打饭的你点个赞");
        assertPictureServed(confession);

        ExpressionListActivity again = Robolectric.buildActivity(ExpressionListActivity.class, listIntent).setup().get();
        ScreenText.waitFor(again.getWindow().getDecorView(), "给食堂打饭的你点个赞");
    }

    /** The home page's publish button, then the wish kind tapped on the page that it opens. */
    private static Activity wishPage(String kind) throws InterruptedException {
        MainFrameActivity main = Screens.openMainFrame();
        main.findViewById(R.id.sb).performClick();
        Activity page = Robolectric.buildActivity(SVFragContainerUpStyleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ScreenText.tap(ScreenText.waitFor(page.getWindow().getDecorView(), kind).get(0));
        return page;
    }

    /** The page's add-picture view tapped, the phone's picture picked, and the picker's answer back to the page. */
    private static void pickInto(Activity page, int add) throws InterruptedException {
        ScreenText.tap(page.findViewById(add));
        ShadowActivity.IntentForResult pickIntent = shadowOf(page).getNextStartedActivityForResult();
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pickIntent.intent).setup().get();
        pick(picker);
        shadowOf(page).receiveResult(pickIntent.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Types into the page's field, which shows, as a user can. */
    private static void type(Activity page, int field, String text) {
        EditText edit = page.findViewById(field);
        assertTrue("not shown: " + edit.getHint(), edit.isShown());
        edit.setText(text);
    }

    /**
     * Picks the phone's picture in the picker (the cell after the camera's) and confirms with the
     * done button, which lies in view in the multi choice's bottom bar and counts the picture.
     */
    private static void pick(PhotoSelectActivity picker) {
        pick(picker, 1);
        ScreenText.tap(picker.findViewById(R.id.a6q));
    }

    /**
     * Picks the first pictures (the cells after the camera's) by the select control that each cell
     * shows in its corner; each cell shows its place in the selection, and the done button, in view
     * in the multi choice's bottom bar, counts them. The grid.
     */
    public static RecyclerView pick(PhotoSelectActivity picker, int pictures) {
        RecyclerView grid = picker.findViewById(R.id.a6o);
        for (int i = 0; i < 100 && grid.getChildCount() <= pictures; i++) {
            ScreenText.settle();
        }
        TextView done = picker.findViewById(R.id.a6q);
        for (int i = 1; i <= pictures; i++) {
            View cell = grid.getChildAt(i);
            View mark = cell.findViewById(R.id.a6u);
            assertEquals(Screens.rect(cell), Screens.rect(cell.findViewById(R.id.a6s)));
            assertTrue(Screens.inView(mark) && Screens.rect(cell).contains(Screens.rect(mark)));
            ScreenText.tap(mark);
            ScreenText.waitFor(mark, Integer.toString(i));
            assertTrue(Screens.inView(done) && Screens.rect(picker.findViewById(R.id.a6p)).contains(Screens.rect(done)));
            assertEquals("完成(" + i + ")", done.getText().toString());
        }
        return grid;
    }

    /** The colour that the screen shows at the middle of the view's left half. */
    private static int centre(View screen, View view) {
        Rect box = new Rect(0, 0, view.getWidth(), view.getHeight());
        ((ViewGroup) screen).offsetDescendantRectToMyCoords(view, box);
        return Screens.draw(screen).getPixel(box.left + box.width() / 4, box.centerY());
    }

    private static byte[] uploaded(JsonArray pictures, int index) {
        return StandIn.get().store().uploaded(pictures.get(index).getAsJsonObject().get("filename").getAsString());
    }

    /** The row of the table whose field holds the text, once the upload task has published it. */
    private static JsonObject kept(String table, String field, String text) {
        for (int i = 0; i < 200; i++) {
            List<JsonObject> rows = StandIn.get().store().where(table, field, text);
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
            ScreenText.settle();
        }
        throw new AssertionError("not kept by the stand-in: " + text);
    }

    /** The post's first picture: its upload is kept, and the address the post's answer names first serves it. */
    private void assertPictureServed(JsonObject post) throws Exception {
        String name = post.getAsJsonArray("picture_file_list").get(0).getAsJsonObject().get("filename").getAsString();
        byte[] uploaded = StandIn.get().store().uploaded(name);
        assertEquals(300, ImageIO.read(new java.io.ByteArrayInputStream(uploaded)).getWidth());
        String answer = new String(new URL("https://moments.example/" + (post.has("daily_id")
                ? "daily/detail?media_id=" + post.get("daily_id").getAsString()
                : "expression/detail?expression_id=" + post.get("expression_id").getAsString())).openStream().readAllBytes(), "UTF-8");
        String address = answer.replaceAll("(?s).*?\"filename\":\"([^\"]+)\".*", "$1");
        try (java.io.InputStream served = new URL(address).openStream()) {
            assertArrayEquals(uploaded, served.readAllBytes());
        }
    }

    /**
     * Scrolls the wish list down as a finger does until a row shows the text: the banner's and the
     * PKs' cards come first and fill the screen, and the wishes may come in after them.
     */
    private static void scrollUntilShown(View wishes, String text) throws InterruptedException {
        ScreenText.waitFor(wishes, "校园短视频大赛");
        RecyclerView list = wishes.findViewById(R.id.ac);
        for (int i = 0; i < 300; i++) {
            if (!ScreenText.find(list, text).isEmpty()) {
                return;
            }
            list.scrollBy(0, list.getHeight() / 2);
            Thread.sleep(20);
            Screens.idle();
        }
        throw new AssertionError("not in the list: " + text);
    }

    /** The home page's feed tab (0: PK, the wishes; 1: 推荐, the moments). */
    private static View feedTab(MainFrameActivity main, int tab) {
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().getFragments().get(0);
        Fragment feed = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ub + ":0");
        ((FragmentTabBar) feed.getView().findViewById(R.id.ug)).getChildAt(tab).performClick();
        Screens.idle();
        return feed.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.am + ":" + tab).getView();
    }
}
