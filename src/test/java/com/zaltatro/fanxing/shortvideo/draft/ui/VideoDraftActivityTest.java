/*
 * Drives the draft box under Robolectric with user 1002 signed in through a session from the
 * StandIn store. The first test records a clip, saves it as a draft from the publish page, reaches
 * the box through the profile tab, and edits and deletes the draft there. The second test writes
 * draft files straight into the user's draft folder and opens the box on them. The @After hook
 * clears the session and the DraftManager instance, so login and drafts do not carry from one test
 * to the next.
 */
package com.zaltatro.fanxing.shortvideo.draft.ui;

import static com.zaltatro.collegeshortvideo.Screens.idle;
import static com.zaltatro.collegeshortvideo.Screens.inView;
import static com.zaltatro.collegeshortvideo.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.ui.PublishShortVideoActivity;
import com.zaltatro.fanxing.shortvideo.ui.ShortVideoPublishTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.StandIn;

/**
 * Drafts: the draft box, opened before any draft is saved, only says it is empty; a recording then
 * saved as a draft from the publish page lists in the box (opened as the profile's draft button
 * opens it) with its title, reopens in the editor, and deletes. A draft file cut short hides no other draft.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDraftActivityTest {

    /**
     * Both tests sign in and DraftManager is one shared instance, so without this cleanup a draft
     * saved in one test could appear in the other's box.
     */
    @After
    public void signOut() {
        UserSession.clear();
        DraftManager.getInstance().clear();
    }

    @Test
    public void savedDraftListsReopensAndDeletes() throws Exception {
        // Pausing the choreographer makes frame callbacks wait until the looper is advanced, here
        // by the idle calls.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Registers one camera with id 0 so the recorder built later has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The same id, 1002, also names the draft folder that the second test writes into.
        UserSession.login(1002L, StandIn.get().store().signIn(1002L));
        UserSession.setUserId(1002L);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainFrameActivity.class);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, launcher).setup().get();
        idle(1000);
        // Drains every activity the home screen started during launch, so the later
        // started-activity reads return only intents caused by this test's clicks.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // An empty box only says so.
        VideoDraftActivity empty = Robolectric.buildActivity(VideoDraftActivity.class, new Intent(app, VideoDraftActivity.class)).setup().get();
        idle(1000);
        // No draft exists yet, so this click only produces a toast; the assertion reads the newest
        // one.
        empty.findViewById(R.id.vg).performClick();
        idle(100);
        assertEquals("草稿箱是空的哦", ShadowToast.getTextOfLatestToast());
        // R.id.sg starts the recorder, and started(main) hands that intent to the recorder built
        // next.
        main.findViewById(R.id.sg).performClick();
        FxShortVideoRecorderActivity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, started(main)).setup().get();
        idle(300);
        ShortVideoPublishTest.record(recorder, 3500);
        PublishShortVideoActivity publish = ShortVideoPublishTest.publishInfoPage(recorder, "草稿：操场的黄昏");
        // This click saves the draft and sends the app back to the home screen, which the class
        // name check confirms.
        publish.findViewById(R.id.np).performClick();
        Intent home = started(publish);
        assertEquals(MainFrameActivity.class.getName(), home.getComponent().getClassName());

        // 我 shows the drafts entry, which opens the box; the box lists the draft with its title, its cover, 编辑 and 删除.
        ((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(4).performClick();
        idle(1000);
        // The profile view is reached as the parent of R.id.i4, and the first right-hand child of
        // its top bar is the drafts entry.
        View mine = (View) main.findViewById(R.id.i4).getParent();
        View entry = ((CustomTopBar) mine.findViewById(R.id.ha)).getTopRightLayout().getChildAt(0);
        assertTrue(Screens.inView(entry));
        entry.performClick();
        VideoDraftActivity box = Robolectric.buildActivity(VideoDraftActivity.class, started(main)).setup().visible().get();
        RecyclerView drafts = recyclerIn(box.findViewById(R.id.y3));
        // The box may fill only after setup returns, so this loop runs at most 50 rounds, each
        // sleeping 50 ms and idling 100 ms. It stops once the adapter has an item and the
        // RecyclerView has laid out a child, which findViewHolderForAdapterPosition below needs.
        for (int i = 0; i < 50 && (drafts.getAdapter().getItemCount() < 1 || drafts.getChildCount() < 1); i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertEquals(1, drafts.getAdapter().getItemCount());
        View item = drafts.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("草稿：操场的黄昏", ((TextView) item.findViewById(R.id.vc)).getText().toString());
        assertTrue(inView(item.findViewById(R.id.va)));
        assertEquals("编辑", ((TextView) item.findViewById(R.id.ve)).getText().toString());
        assertEquals("删除", ((TextView) item.findViewById(R.id.vb)).getText().toString());
        assertTrue(inView(item.findViewById(R.id.ve)) && inView(item.findViewById(R.id.vb)));

        // Editing reopens it in the editor.
        item.findViewById(R.id.ve).performClick();
        // Clicking edit starts the publish page for the draft; started(box) returns that intent.
        Intent editor = started(box);
        assertEquals(PublishShortVideoActivity.class.getName(), editor.getComponent().getClassName());

        // Deleting asks first, then empties the box.
        item.findViewById(R.id.vb).performClick();
        idle(100);
        // button1 is the dialog's positive button. performClick returns true only when a click
        // listener was set, so the assertion also checks that the confirm action is wired.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick());
        // Deletion is polled in the same way, for up to 50 rounds, until the adapter holds no
        // items. The box must stay open on the empty list.
        for (int i = 0; i < 50 && drafts.getAdapter().getItemCount() > 0; i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertEquals(0, drafts.getAdapter().getItemCount());
        assertFalse(box.isFinishing());
    }

    @Test
    public void aBrokenDraftFileLeavesTheOtherDraftsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserSession.login(1002L, StandIn.get().store().signIn(1002L));
        UserSession.setUserId(1002L);
        // one draft as the app writes it, and one whose file was cut short
        VideoDraft draft = new VideoDraft();
        draft.setSession(new RecordSession());
        draft.getSession().setVideoTitle("草稿：图书馆");
        draft.setUserId(1002L);
        // The complete draft goes under folder a and the truncated JSON under folder b, both in
        // the user's folder built from AppConfig.draftDirPrefix and 1002. The box must skip the
        // draft that fails to parse and still list the other one.
        write(new File(AppConfig.draftDirPrefix + 1002L, "a/a.draft"), JsonUtils.toJson(draft));
        write(new File(AppConfig.draftDirPrefix + 1002L, "b/b.draft"), "{\"session\":{\"videoTi");

        VideoDraftActivity box = Robolectric.buildActivity(VideoDraftActivity.class, new Intent(app, VideoDraftActivity.class)).setup().visible().get();
        // The test passes once the good draft's title shows in the window's view tree.
        ScreenText.waitFor(box.getWindow().getDecorView(), "草稿：图书馆");
    }

    private static void write(File file, String text) throws Exception {
        // Files.write does not create parent folders, so the nested draft folder is made first; an
        // existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Searches depth-first for the first RecyclerView at or below the view and returns null when
     * there is none, because R.id.y3 may wrap the list in other layouts.
     */
    private static RecyclerView recyclerIn(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recyclerIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
