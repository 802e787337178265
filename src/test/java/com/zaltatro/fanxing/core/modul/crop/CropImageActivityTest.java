/*
 * Drives the cropper end to end. A 400×300 picture is put in the media store, the photo picker is
 * opened with the default crop options, and a tap on the picture makes it start CropImageActivity.
 * The 使用 button then finishes that activity with RESULT_OK. The result intent's action carries a
 * Uri of the saved crop, which is decoded to check that both sides equal the options' outputX.
 * findButton walks the view tree to locate the button by its label.
 */
package com.zaltatro.fanxing.core.modul.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivityTest;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cropper as the photo picker opens it for a tapped picture (a file Uri and the default square
 * crop options); "使用" hands back the square picture at the output size, saved as a file.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    @Test
    public void cropsThePickedPhotoToTheOutputSquare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // A landscape source, so a square result shows the cropper cut the picture rather than
        // passing it through.
        PhotoListActivityTest.phonePicture(400, 300);

        Intent pick = PhotoSelectActivity.createIntent(app, false, TakingUserImageUtil.defaultCropOptions(app));
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pick).setup().get();
        // With a single choice and crop options, tapping the picture makes the picker start the
        // cropper instead of returning at once.
        PhotoListActivityTest.tapPhoto(picker);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), intent.getComponent().getClassName());

        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Idling runs the work queued during setup before 使用 is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        findButton(crop.getWindow().getDecorView(), "使用").performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // the cropped picture's file, named by its Uri as the action
        Bitmap cropped = BitmapFactory.decodeFile(Uri.parse(result.getAction()).getPath());
        // The options are rebuilt the same way as for the picker, so outputX here is the size the
        // cropper was asked for.
        int side = TakingUserImageUtil.defaultCropOptions(app).outputX;
        assertEquals(side, cropped.getWidth());
        assertEquals(side, cropped.getHeight());
    }

    /**
     * Depth-first search in child order that returns the first Button whose text equals the given
     * text exactly, or null when none does, in which case the caller's performClick throws a
     * NullPointerException.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
