/*
 * Exercises the signed-in user's photo pages against the StandIn server. After signing in user
 * 1001, it opens the list through AppNavigator and uploads a picture picked from the media store.
 * It then opens that photo full screen and through its comment list, posts a comment, and deletes
 * the photo in edit mode, checking both the views and the StandIn store each time. phonePicture
 * and tapPhoto are also called from the crop test. tap idles the main looper around each click,
 * and waitUntil is used wherever a result depends on a server round trip.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import static com.zaltatro.collegeshortvideo.Screens.started;
import static com.zaltatro.collegeshortvideo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.crop.CropImageActivity;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import server.StandIn;

/**
 * The signed-in user's photos as AppNavigator.openPhotoList opens them, on the server stand-in:
 * a photo of the phone, tapped in the picker, is uploaded and listed, opens full screen, takes a comment, and is
 * deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoListActivityTest {

    /**
     * Logs out after each test so the session from login does not carry into the next test of the
     * run.
     */
    @After
    public void signOut() {
        UserHelper.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void photoIsUploadedListedCommentedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The StandIn store issues a sign-in for 1001, which UserSession.login stores; setUserId
        // then sets the same id as the current user.
        UserSession.login(1001L, StandIn.get().store().signIn(1001L));
        UserSession.setUserId(1001L);
        // openPhotoList only starts an intent, so the activity is built from the intent it left on
        // the application.
        AppNavigator.openPhotoList(app, 1001L);
        PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The first RecyclerView found in the layout is taken as the photo grid.
        RecyclerView grid = findGrid(list.getWindow().getDecorView());

        // upload: the picker hands back a picture of the phone
        tap(list.findViewById(R.id.a5r));
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        // The picture goes into the media store before the picker is built, so the picker's first
        // load includes it.
        phonePicture(240, 200);
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
        tapPhoto(picker);
        // Robolectric does not pass results between activities, so the picker's code and data are
        // handed to the list by hand.
        shadowOf(list).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waits until the uploaded photo is bound in the grid, not just counted, because the next
        // tap needs its a62 view.
        waitUntil(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0
                && grid.getChildAt(0).findViewById(R.id.a62) != null);
        JsonObject row = StandIn.get().store().find("photos", "userid", 1001);
        // The StandIn row for the photo records the stored file name, and uploaded confirms the
        // bytes arrived under it.
        assertNotNull(StandIn.get().store().uploaded(row.get("file").getAsString()));

        // full screen, then its comments: a comment goes to the server and shows
        tap(grid.getChildAt(0).findViewById(R.id.a62));
        PhotoFullScreenActivity viewer = Robolectric.buildActivity(PhotoFullScreenActivity.class,
                started(PhotoFullScreenActivity.class)).setup().get();
        // One uploaded photo gives exactly one page.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.a5x)).getAdapter().getCount());
        tap(viewer.findViewById(R.id.a5z));
        PhotoCommentListActivity comments = Robolectric.buildActivity(PhotoCommentListActivity.class,
                started(PhotoCommentListActivity.class)).setup().get();
        tap(comments.findViewById(R.id.a5w));
        ((EditText) comments.findViewById(R.id.xs)).setText("好看");
        tap(comments.findViewById(R.id.xr));
        // The comment showing in the list means the post round trip finished; the store check then
        // confirms what the server saved under the photo's id.
        waitUntil(() -> findText(comments.findViewById(R.id.y2), "好看") != null);
        assertEquals("好看", StandIn.get().store().find("photo_comments", "photoId", row.get("id").getAsLong())
                .get("content").getAsString());

        // delete, in the list's edit mode, once confirmed
        tap(findText(list.getWindow().getDecorView(), "编辑"));
        tap(grid.getChildAt(0).findViewById(R.id.a63));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Deletion is confirmed in the store, by the row being gone.
        waitUntil(() -> StandIn.get().store().find("photos", "userid", 1001) == null);
    }

    /** An orange picture that the phone's media store holds, where the photo picker finds it. */
    public static File phonePicture(int width, int height) throws Exception {
        // Inserting a row lets the media store choose the file's path, which the DATA column of
        // the inserted row gives; the file is then written there as a solid orange PNG of the
        // given size.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "album.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        row.put(MediaStore.Images.Media.WIDTH, width);
        row.put(MediaStore.Images.Media.HEIGHT, height);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The insert's Uri is queried at once, and try-with-resources closes the cursor even when
        // an assert fails.
        try (Cursor saved = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), null, null, null, null)) {
            assertTrue(saved.moveToFirst());
            File photo = new File(saved.getString(saved.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            // mkdirs makes sure the folder exists before ImageIO writes into it.
            photo.getParentFile().mkdirs();
            BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics paint = picture.getGraphics();
            paint.setColor(Color.ORANGE);
            paint.fillRect(0, 0, width, height);
            ImageIO.write(picture, "png", photo);
            return photo;
        }
    }

    /**
     * A tap on the picker's cell of the phone's picture (after the camera's cell), which the picture
     * fills with no select control: a single choice's.
     */
    public static void tapPhoto(PhotoSelectActivity picker) throws InterruptedException {
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.a6o);
        // Position 0 holds the camera's cell, so the phone's picture is at 1; waiting covers the
        // time the grid needs to bind it.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        // The a6s view's bounds equal the cell's, and a6u is hidden: the layout of a single-choice
        // picker.
        assertEquals(Screens.rect(cell), Screens.rect(cell.findViewById(R.id.a6s)));
        assertFalse(cell.findViewById(R.id.a6u).isShown());
        tap(cell);
    }

    /**
     * In the picker that the page has started for a result: a tap on the phone's picture, 使用 in
     * the cropper that the picker opens, and the picker's answer back to the page; the picker. A
     * single choice's picker shows no bottom bar.
     */
    public static PhotoSelectActivity pickAndCrop(Activity page) throws InterruptedException {
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
        // The bottom bar a6p is hidden for a single choice.
        assertFalse(picker.findViewById(R.id.a6p).isShown());
        tapPhoto(picker);
        ShadowActivity.IntentForResult cropping = shadowOf(picker).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
        ScreenText.tap(ScreenText.waitFor(crop.getWindow().getDecorView(), "使用").get(0));
        // Results go back innermost first, the cropper's answer to the picker and then the
        // picker's to the page, so the page receives the picker's final result.
        shadowOf(picker).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(page).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // The instanceof test in the loop condition keeps a leaf view from being cast to
        // ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        // String.valueOf turns null text into "null" instead of throwing, and a match must be
        // exact.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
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

    /** A tap well after the last one, which the click guards would take for a double tap. */
    private static void tap(View view) {
        // Three seconds of looper time before the click puts it past the guard's window, so each
        // tap in a series counts; the 100 ms afterwards lets the click's posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
