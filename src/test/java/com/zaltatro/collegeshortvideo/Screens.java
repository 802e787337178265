package com.zaltatro.collegeshortvideo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.StandIn;

/**
 * What the tests of jobs from the start share: the main frame as the splash opens it, a view of a
 * type, the waits for the app's background work and for the screens and dialogs it shows, how they are drawn,
 * and the stand-in's cash activity.
 */
public final class Screens {
    private Screens() {
    }

    /** The main frame as the splash opens it. */
    public static MainFrameActivity openMainFrame() {
        return mainFrame().get();
    }

    /** The main frame as the splash opens it, with its controller, to pause it when a screen opens over it. */
    public static ActivityController<MainFrameActivity> mainFrame() {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainFrameActivity.class);
        ActivityController<MainFrameActivity> main = Robolectric.buildActivity(MainFrameActivity.class, intent).setup();
        idle();
        return main;
    }

    /** The first shown view of the type (holding the text, when one is given). */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown()
                && (text == null || ((TextView) view).getText().toString().contains(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The main thread's clock moved on by ms, in steps of 100 ms. */
    public static void idle(int ms) {
        for (int i = 0; i < ms; i += 100) {
            idle();
        }
    }

    /** Waits while the app's background work goes on, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The shown dialog that holds the view, waiting for the app to show it. */
    public static Dialog shownDialog(int id) throws InterruptedException {
        Predicate<Dialog> holding = shown -> shown.isShowing() && shown.findViewById(id) != null;
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(holding));
        return ShadowDialog.getShownDialogs().stream().filter(holding).findFirst().get();
    }

    /** The next screen of the class that the app starts, waiting for it. */
    public static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                found[0] = screen.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next activity that the page started, waiting for background work. */
    public static Intent started(Activity activity) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            Thread.sleep(50);
            idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }

    /** The screen drawn as the phone's display shows it (the test runs under {@code @GraphicsMode(NATIVE)}). */
    public static Bitmap draw(Activity activity) {
        return draw(activity.getWindow().getDecorView());
    }

    /** A window (a screen's, a dialog's) drawn as the display shows it, from its root. */
    public static Bitmap draw(View root) {
        // the display lays out what changed (a view's new text) before it draws the frame
        if (root.isLayoutRequested()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
        }
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        return picture;
    }

    /** Whether the picture shows the icon (a drawable of the framework's), pixel for pixel. */
    public static boolean shows(ImageView picture, int icon) {
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        return shown.sameAs(((BitmapDrawable) picture.getContext().getDrawable(icon)).getBitmap());
    }

    /** Whether the view has a size and its window shows all of it: no parent or edge cuts it. */
    public static boolean inView(View view) {
        Rect shown = new Rect();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /**
     * The contrast of the text's colour (its hint's while it holds no text) with the ground that root, drawn, shows under it (the colour
     * that most of its box shows), from 1 (none) to 21 (black on white).
     */
    public static double contrast(View root, TextView text) {
        Bitmap picture = draw(root);
        Rect box = new Rect(0, 0, text.getWidth(), text.getHeight());
        ((ViewGroup) root).offsetDescendantRectToMyCoords(text, box);
        assertTrue(text.getText() + " lies in the picture: " + box + " of " + picture.getWidth() + "x" + picture.getHeight(), box.width() > 0 && box.height() > 0
                && new Rect(0, 0, picture.getWidth(), picture.getHeight()).contains(box));
        int[] pixels = new int[box.width() * box.height()];
        picture.getPixels(pixels, 0, box.width(), box.left, box.top, box.width(), box.height());
        int ground = most(pixels);
        int colour = text.length() == 0 ? text.getCurrentHintTextColor() : text.getCurrentTextColor();
        float alpha = Color.alpha(colour) / 255f;
        return ratio(Color.rgb(Math.round(Color.red(colour) * alpha + Color.red(ground) * (1 - alpha)),
                Math.round(Color.green(colour) * alpha + Color.green(ground) * (1 - alpha)),
                Math.round(Color.blue(colour) * alpha + Color.blue(ground) * (1 - alpha))), ground);
    }

    /**
     * The share of the middle of the view (half its width and half its height), as root draws it, whose colour
     * stands off from the colour that most of it shows (contrast 3 or more): 0 for a plain shape, more for a word on it.
     */
    public static double ink(View root, View view) {
        Bitmap picture = draw(root);
        Rect box = new Rect(view.getWidth() / 4, view.getHeight() / 4, view.getWidth() * 3 / 4, view.getHeight() * 3 / 4);
        ((ViewGroup) root).offsetDescendantRectToMyCoords(view, box);
        int[] pixels = new int[box.width() * box.height()];
        picture.getPixels(pixels, 0, box.width(), box.left, box.top, box.width(), box.height());
        int ground = most(pixels);
        int inked = 0;
        for (int pixel : pixels) {
            inked += ratio(pixel, ground) >= 3 ? 1 : 0;
        }
        return inked / (double) pixels.length;
    }

    /** The colour that most of the pixels show. */
    private static int most(int[] pixels) {
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        int colour = 0;
        int most = 0;
        for (int pixel : pixels) {
            int count = counts.merge(pixel, 1, Integer::sum);
            if (count > most) {
                most = count;
                colour = pixel;
            }
        }
        return colour;
    }

    /** The contrast of two colours, from 1 (none) to 21 (black on white). */
    private static double ratio(int one, int other) {
        double a = luminance(Color.red(one), Color.green(one), Color.blue(one)) + 0.05;
        double b = luminance(Color.red(other), Color.green(other), Color.blue(other)) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    /** The relative luminance of an sRGB colour, as the contrast of text with its ground is measured. */
    private static double luminance(int red, int green, int blue) {
        return 0.2126 * linear(red) + 0.7152 * linear(green) + 0.0722 * linear(blue);
    }

    private static double linear(int channel) {
        double value = channel / 255.0;
        return value <= 0.03928 ? value / 12.92 : Math.pow((value + 0.055) / 1.055, 2.4);
    }

    /** The part of the view that the display shows, in the window's coordinates. */
    public static Rect rect(View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        return shown;
    }

    /** The stand-in's cash activity (spread), open from days ago to days on from today; its row. */
    public static JsonObject runCashActivity(int startedDaysAgo, int endsInDays) {
        JsonObject spread = StandIn.get().store().object("spread");
        spread.addProperty("is_open", "1");
        spread.addProperty("start_time", LocalDate.now().minusDays(startedDaysAgo) + " 00:00:00");
        spread.addProperty("end_time", LocalDate.now().plusDays(endsInDays) + " 23:59:59");
        return spread;
    }

    /** The phone's network location, which the app may read. */
    public static void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }
}
