package com.zaltatro.fanxing.core.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;

/**
 * The main frame starts the hot-fix check with what the service asks for and binds to it; a patch
 * the service reports as loaded opens the restart dialog on the open screen. The service's check
 * asks the stand-in, downloads the patch it serves and checks it: the app's patch keys are
 * placeholders, so no patch passes and none is loaded; the end of the check lets the service go.
 */
@RunWith(RobolectricTestRunner.class)
public class HotFixCheckTest {

    @Test
    public void startUpChecksForAPatchAndALoadedPatchAsksForARestart() throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HotFixService service = Robolectric.setupService(HotFixService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, HotFixService.class),
                new ComponentName(app, HotFixService.class), service.onBind(null));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainFrameActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent check = shadowOf(app).getNextStartedService();
        while (!HotFixService.class.getName().equals(check.getComponent().getClassName())) {
            check = shadowOf(app).getNextStartedService();
        }
        assertEquals(0, check.getIntExtra("patch_id", -1));
        assertEquals(ApiParams.getPlatform(), check.getIntExtra("platform", -1));
        assertEquals(SdkFacade.getVersionCode(), check.getIntExtra("app_version", -1));
        assertEquals(Build.VERSION.RELEASE, check.getStringExtra("os_version"));
        assertEquals(Build.MODEL, check.getStringExtra("device_version"));

        // what the check thread reports for a patch that passes (level 2, a fix: restart asked)
        service.broadcastPatchLoaded(7, 2);
        Intent dialog = shadowOf(main).getNextStartedActivity();
        assertEquals(FixDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(2, dialog.getIntExtra("level", 0));

        // the phone runs the service's check on the stand-in's patch 1 for app version 1
        service.onStartCommand(check, 0, 1);
        for (int i = 0; i < 200 && shadowOf(app).getUnboundServiceConnections().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() > 0);
        File patchDir = new File(service.getExternalCacheDir(), String.valueOf(SdkFacade.getVersionCode()));
        assertTrue(patchDir.isDirectory());
        assertFalse(new File(patchDir, "encrypted_patch.zip").exists());
        assertFalse(new File(patchDir, "patch.jar").exists());
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(FixDialogActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void aLoadedPatchEndsTheCheck() {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        HotFixService service = Robolectric.setupService(HotFixService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, HotFixService.class),
                new ComponentName(app, HotFixService.class), service.onBind(null));
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainFrameActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // the check thread's report of a patch that passed (id 7, level 2)
        Message.obtain(new HotFixService.ServiceHandler(service), 1, 7, 2).sendToTarget();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(FixDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }
}
