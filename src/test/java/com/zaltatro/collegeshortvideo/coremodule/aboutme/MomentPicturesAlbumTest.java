package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import static com.zaltatro.collegeshortvideo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.PhotoAlbumAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.Moment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.publish.MomentPublishTest;
import com.zaltatro.collegeshortvideo.module.moment.publish.task.MomentUploadTask;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivityTest;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import server.StandIn;

/**
 * The profile's 相册. A moment with pictures published on the own profile (its task ends well and the profile posts a
 * MomentPictureChangedEvent) makes the profile's album load again: the album then holds its picture. From the app's
 * start, 我's 相册 lists and counts the pictures of the user's moments but a deleted one's; its add cell picks pictures
 * that are uploaded and listed, and a picture opens its preview, whose 删除 takes it out of the album on the stand-in;
 * another user's 相册 previews a picture without 删除.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentPicturesAlbumTest {

    @After
    public void logout() {
        UserSession.clear();
    }

    @Test
    public void publishedPictureMomentReloadsAlbum() throws Exception {
        UserSession.login(1001L, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openMineHome(host, 1001L, "test");
        Intent intent = shadowOf(host).getNextStartedActivity();
        SVFragContainerActivity profile = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        ScreenText.settle();
        RecyclerView album = albumOf(profile);
        // the owner's album: the add button alone
        assertEquals(1, album.getAdapter().getItemCount());

        // as the publish page hands its task to the profile (WishPublishView); the stand-in keeps the
        // moment, then the upload ends well
        JsonObject daily = StandIn.get().store().find("dailies", "daily_id", "d1").deepCopy();
        daily.addProperty("id", 3);
        daily.addProperty("daily_id", "d3");
        daily.addProperty("userid", 1001);
        StandIn.get().store().list("dailies").add(daily);
        Moment moment = new Moment(true);
        moment.type = 1;
        moment.images.add(new ImageEntry("/sdcard/a.jpg", true));
        MomentUploadTask task = new MomentUploadTask();
        task.prepare(moment);
        EventBus.getDefault().post(new UserEvent(16, task));
        ScreenText.settle();
        task.setStatus(1);
        for (int i = 0; i < 100 && album.getAdapter().getItemCount() < 2; i++) {
            ScreenText.settle();
        }
        assertEquals(2, album.getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownAlbumAddsPicturesAndItsPreviewDeletesThem() throws Exception {
        // 1001's moments: one with two pictures, and one deleted (as its menu's 删除 leaves it on the stand-in) with two
        moment(3, 1001, 1, "cover1.png", "cover2.png");
        moment(4, 1001, 3, "cover3.png", "cover4.png");
        File picture = PhotoListActivityTest.phonePicture(300, 200);
        PhotoListActivityTest.phonePicture(200, 300);
        // and an icon-sized JPEG, which the picker leaves out
        ContentValues icon = new ContentValues();
        icon.put(MediaStore.Images.Media.DISPLAY_NAME, "icon.jpg");
        icon.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        icon.put(MediaStore.Images.Media.WIDTH, 100);
        icon.put(MediaStore.Images.Media.HEIGHT, 100);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, icon);
        // a phone's graphics runtime has its JNI class references from its start; the host's takes them at its first
        // decode of a file, which two upload threads reaching at once can break (the JVM aborts): one decode first
        BitmapFactory.decodeFile(picture.getPath());
        UserSession.login(1001L, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001L);
        MainFrameActivity main = Screens.openMainFrame();
        ScreenText.tap(((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(4));
        RecyclerView album = album(main, 2, 1);

        // the add cell, first, says what it is; it opens the picker, and the two pictures picked are uploaded, listed
        // by the stand-in, shown done after it and counted
        TextView add = ScreenText.waitFor(album.getChildAt(0), "添加").get(0);
        assertTrue(Screens.inView(add) && Screens.contrast(main.getWindow().getDecorView(), add) >= 3);
        ScreenText.tap(add);
        ShadowActivity.IntentForResult picking = shadowOf(main).getNextStartedActivityForResult();
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, picking.intent).setup().get();
        assertEquals(3, MomentPublishTest.pick(picker, 2).getAdapter().getItemCount());
        ScreenText.tap(picker.findViewById(R.id.a6q));
        shadowOf(main).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil(() -> listed(1001).size() == 4 && album.getChildCount() == 5 && "4".equals(count(main).getText().toString()));
        for (int i = 1; i <= 2; i++) {
            View cell = album.getChildAt(i);
            waitUntil(() -> !cell.findViewById(R.id.lk).isShown());
        }
        // the album reads the uploaded pictures' ids back from the stand-in
        waitUntil(() -> ((PhotoAlbumAdapter) album.getAdapter()).getDataList().stream()
                .allMatch(entry -> entry == PhotoAlbumAdapter.addEntry || entry.id > 0));

        // the second uploaded picture's preview, whose 删除 takes it and then the picture shown next, the moment's
        // first, out of the album: the stand-in lists the two others, which the page shows and counts
        ScreenText.tap(album.getChildAt(2));
        SVFragContainerActivity preview = Robolectric.buildActivity(SVFragContainerActivity.class,
                Screens.started(SVFragContainerActivity.class)).setup().get();
        View shown = preview.getWindow().getDecorView();
        ScreenText.waitFor(shown, "2/4");
        TextView delete = ScreenText.waitFor(shown, "删除").get(0);
        waitUntil(() -> Screens.inView(delete));
        assertTrue(Screens.contrast(shown, delete) >= 3);
        ScreenText.tap(delete);
        ScreenText.waitFor(shown, "2/3");
        ScreenText.tap(delete);
        ScreenText.waitFor(shown, "2/2");
        JsonArray left = listed(1001);
        assertEquals(2, left.size());
        assertEquals(1, StandIn.get().store().where("photos", "userid", 1001).size());
        assertTrue(left.get(1).getAsJsonObject().get("photo_url").getAsString().endsWith("/cover2.png"));
        waitUntil(() -> album.getChildCount() == 3 && "2".equals(count(main).getText().toString()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anotherUsersAlbumPreviewsWithoutDelete() throws Exception {
        // 1002, whom 1001 follows, has a moment with two pictures
        moment(3, 1002, 1, "cover1.png", "cover2.png");
        UserSession.login(1001L, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001L);
        MainFrameActivity main = Screens.openMainFrame();
        ScreenText.tap(((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(4));
        ScreenText.tap(main.findViewById(R.id.ayl));
        SVFragContainerActivity follows = Robolectric.buildActivity(SVFragContainerActivity.class,
                Screens.started(SVFragContainerActivity.class)).setup().get();
        ScreenText.tap(ScreenText.waitFor(follows.findViewById(R.id.ac), "阿杰同学").get(0));
        SVFragContainerActivity page = Robolectric.buildActivity(SVFragContainerActivity.class,
                Screens.started(SVFragContainerActivity.class)).setup().get();
        RecyclerView album = album(page, 2, 0);
        ScreenText.tap(album.getChildAt(1));
        SVFragContainerActivity preview = Robolectric.buildActivity(SVFragContainerActivity.class,
                Screens.started(SVFragContainerActivity.class)).setup().get();
        ScreenText.waitFor(preview.getWindow().getDecorView(), "2/2");
        assertFalse(preview.findViewById(R.id.nd).isShown());
        assertEquals(2, listed(1002).size());
    }

    /**
     * The page's 相册 tab, tapped once its count shows the pictures: its grid, which shows the cells (the add cell,
     * on the own page, then the pictures) when the display has drawn the pager's slide to it and a finger has slid
     * the page up.
     */
    private static RecyclerView album(Activity page, int pictures, int add) throws InterruptedException {
        waitUntil(() -> Integer.toString(pictures).equals(count(page).getText().toString()));
        ScreenText.tap(((SmartTabLayout) page.findViewById(R.id.aj)).getTabAt(1));
        RecyclerView album = ScreenText.list(page.getWindow().getDecorView(), PhotoAlbumAdapter.class);
        waitUntil(() -> Screens.draw(page) != null && Screens.rect(album).left == 0);
        ScreenText.drag(album, 10, 10, 0, -400);
        waitUntil(() -> album.getChildCount() == add + pictures && Screens.inView(album.getChildAt(album.getChildCount() - 1)));
        return album;
    }

    /** The count that the page's 相册 tab shows. */
    private static TextView count(Activity page) {
        return ((SmartTabLayout) page.findViewById(R.id.aj)).getTabAt(1).findViewById(R.id.az9);
    }

    /** A moment of the user's with pictures that the stand-in serves, in the status given (1 published, 3 deleted). */
    private static void moment(int id, long user, int status, String... pictures) {
        JsonObject daily = StandIn.get().store().find("dailies", "daily_id", "d1").deepCopy();
        daily.addProperty("id", id);
        daily.addProperty("daily_id", "d" + id);
        daily.addProperty("userid", user);
        daily.addProperty("daily_status", status);
        JsonArray files = new JsonArray();
        for (String picture : pictures) {
            JsonObject file = new JsonObject();
            file.addProperty("filename", picture);
            files.add(file);
        }
        daily.add("picture_file_list", files);
        StandIn.get().store().list("dailies").add(daily);
    }

    /** The pictures that the stand-in lists in the user's 相册, as the tab asks for them. */
    public static JsonArray listed(long user) {
        try (InputStream answer = new URL("https://shortvideo.fanxing.example/photo/album?userid=" + user).openStream()) {
            return JsonParser.parseString(new String(answer.readAllBytes(), "UTF-8")).getAsJsonObject().getAsJsonArray("data");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static RecyclerView albumOf(Activity profile) {
        RecyclerView album = albumIn(((SVFragContainerActivity) profile).getSupportFragmentManager().getFragments());
        if (album == null) {
            throw new AssertionError("no album on the profile");
        }
        return album;
    }

    private static RecyclerView albumIn(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            RecyclerView album = fragment instanceof SVMinePhotoAlbumFragment ? (RecyclerView) fragment.getView().findViewById(R.id.ac)
                    : albumIn(fragment.getChildFragmentManager().getFragments());
            if (album != null) {
                return album;
            }
        }
        return null;
    }
}
