/*
 * Tests deep links and pushed notifications against a local server reached through StandIn. launch
 * sends an intent to the activity the manifest resolves, expects FxCoreLiveActivity to finish
 * itself and start SplashActivity; open then runs the splash, expects MainFrameActivity next and,
 * for any other target, builds the main frame and returns the first started intent for the
 * requested page. Each test builds that page and waits, through ScreenText.settle, for the text or
 * state that the server's answers fill in. Choreographer frames are paused before each test and
 * the session is cleared after it.
 */
package com.zaltatro.fanxing.core.common.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.module.audiocollection.ui.VideoCollectionActivity;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerManager;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;
import com.zaltatro.collegeshortvideo.module.topic.ui.TopicActivity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.push.receiver.MessageReceiver;
import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivityTest;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandIn;

/**
 * Links into the app: a VIEW intent, resolved by the manifest's filters, reaches FxCoreLiveActivity,
 * which hands its action to the launcher (LiveRoomLauncher); the splash opens the main frame, which
 * opens the page that the link names, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {

    /**
     * Scheme and host the manifest's filter resolves to FxCoreLiveActivity; each test appends an
     * action name and its parameters.
     */
    private static final String LINK = "kgshortvideo://com.zaltatro.shortvideoapp/?action=";

    /** The display draws its frames as time passes: the pages' endless animations wait for them. */
    @Before
    public void framesAsTimePasses() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void playLinkOpensThePlayerOnItsVideo() {
        // The gif parameter is empty and the media link is encoded, so its own colon and slashes
        // stay inside one parameter.
        Intent page = open(view(LINK + "openShortVideoPlay&videoId=501&gif=&link=" + Uri.encode("http://media.example/files/video1.mp4")), PlayerActivity.class);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, page).setup().get();
        // Waits until the title view exists, the shared player is playing and the title shows the
        // video's text from the server.
        waitFor(() -> player.findViewById(R.id.ahu) != null && PlayerManager.getInstance().getPlayer(null).isPlaying()
                && "图书馆的清晨".equals(((TextView) player.findViewById(R.id.ahu)).getText().toString()));
        assertEquals("@林小夏", ((TextView) player.findViewById(R.id.ahr)).getText().toString());
        // The home page's current tag ends as the link's videoId.
        assertEquals("501", HomePageFragment.currentTag);
    }

    @Test
    public void topicLinkOpensTheTopicPage() {
        Intent page = open(view(LINK + "openShortVideoTopic&topicId=301"), TopicActivity.class);
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, page).setup().get();
        ScreenText.waitFor(topic.getWindow().getDecorView(), "记录你的校园早晨");
    }

    @Test
    public void musicLinkOpensTheSongsPage() {
        // user_audio_id is present but empty.
        Intent page = open(view(LINK + "openShortVideoUserMusic&audioId=401&hash=a1b2c3d4e5f60718293a4b5c6d7e8f90&user_audio_id="), VideoCollectionActivity.class);
        VideoCollectionActivity song = Robolectric.buildActivity(VideoCollectionActivity.class, page).setup().get();
        ScreenText.waitFor(song.getWindow().getDecorView(), "晨光");
    }

    @Test
    public void recordLinkOpensTheRecorderWithItsSong() {
        // Signs in as user 1001 with the token the server issues, so the record flow runs for a
        // logged-in user.
        signIn();
        Intent page = open(view(LINK + "openShortVideoRecord&type=1&audioId=401&fileHash=a1b2c3d4e5f60718293a4b5c6d7e8f90&topicId=&title="), AudioChoiceActivity.class);
        Robolectric.buildActivity(AudioChoiceActivity.class, page).setup();
        // The song choice must ask to record with the song behind audioId 401.
        waitFor(() -> asks("用《晨光》拍短视频？"));
    }

    @Test
    public void songRecordLinkOpensTheRecorderWithItsTopic() throws Exception {
        signIn();
        // Names are URI-encoded so the Chinese text stays within its parameter.
        Intent page = open(view(LINK + "openShortVideoRecordPage&songId=402&songHash=0f1e2d3c4b5a69788796a5b4c3d2e1f0&songName="
                + Uri.encode("奔跑吧") + "&topicId=302&topicName=" + Uri.encode("运动时刻")), AudioChoiceActivity.class);
        ActivityController<AudioChoiceActivity> songs = Robolectric.buildActivity(AudioChoiceActivity.class, page).setup();
        AudioChoiceActivity choice = songs.get();
        waitFor(() -> asks("用《奔跑吧》拍短视频？"));

        // 开始拍摄: the song downloads and the recorder opens with it and the link's topic
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Clicks the first view in the latest dialog that shows 开始拍摄.
        ScreenText.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开始拍摄").get(0).performClick();
        Intent[] recorder = new Intent[1];
        // Keeps taking started activities until one is the recorder; the one-element array lets
        // the lambda hand back the intent it found.
        AudioChoiceActivityTest.waitUntil(() -> (recorder[0] = shadowOf(choice).getNextStartedActivity()) != null
                && recorder[0].getComponent().getClassName().equals(FxShortVideoRecorderActivity.class.getName()));
        FxShortVideoRecorderActivity recording = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, recorder[0]).setup().get();
        // The session is read from the recorder's private recorderController field by reflection.
        RecordSession session = ((RecordController) ReflectionHelpers.getField(recording, "recorderController")).getSession();
        assertEquals("402", session.getAudioId());
        assertEquals("302", session.getTopicInfo().getTopic_id());
        assertEquals("运动时刻", session.getTopicInfo().getTopic_title());
        // leaving the song choice lets its topic go
        songs.pause().stop().destroy();
    }

    /** A link that lacks a parameter of its action, or of another scheme or host: the plain launch. */
    @Test
    public void otherLinksOpenThePlainHome() {
        Application app = RuntimeEnvironment.getApplication();
        // The first link lacks topicId; the second uses another scheme and host, built through
        // FxCoreLiveActivity.buildViewIntent.
        for (Intent view : new Intent[] {view(LINK + "openShortVideoTopic"),
                FxCoreLiveActivity.buildViewIntent(app, false, "fanxing://live.example/?action=openShortVideoTopic&topicId=301")}) {
            Intent home = launch(view);
            assertEquals(Intent.ACTION_MAIN, home.getAction());
            // Neither link leaves extra_datas on the splash intent.
            assertFalse(home.hasExtra("extra_datas"));
        }
    }

    /** A pushed notification (to the short-video home): tapping it opens home and reports the click. */
    @Test
    public void notificationOpensHomeAndReportsTheClick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> extra = new HashMap<String, String>();
        // type 110 and msgid 7001 must come back in the click report as p2 and p1.
        extra.put("type", "110");
        extra.put("msgid", "7001");
        MiPushMessage message = message("mi-1", "新视频", "看看今天的校园", extra);
        // The receiver posts a notification; its content intent is what a tap would send.
        new MessageReceiver().onNotificationMessageArrived(app, message);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent saved inside the first notification's PendingIntent.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // Passing MainFrameActivity makes open return as soon as the splash starts the main frame.
        Intent main = open(tap, MainFrameActivity.class);
        MainFrameActivity home = Robolectric.buildActivity(MainFrameActivity.class, main).setup().get();
        // Waits until a fragment is attached and the view R.id.uc is shown.
        waitFor(() -> !home.getSupportFragmentManager().getFragments().isEmpty() && home.findViewById(R.id.uc).isShown());
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof HomePageFragment);
        // The click report reaches the server asynchronously, so its stored reports are polled
        // until the event shows up.
        waitFor(() -> report("fx_shortvideo_push_click") != null);
        JsonObject click = report("fx_shortvideo_push_click");
        assertEquals("7001", click.get("p1").getAsString());
        assertEquals("110", click.get("p2").getAsString());
    }

    @After
    public void signOut() {
        // Clears the session so a sign-in does not carry into the next test.
        UserSession.clear();
    }

    private static void signIn() {
        // The server's store issues the token for user 1001; both the login and the user id are
        // set on the session.
        UserSession.login(1001L, StandIn.get().store().signIn(1001L));
        UserSession.setUserId(1001L);
    }

    /** Waits while the stand-in's answers come back, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // At most 50 settle rounds; the final assertion fails if the condition still does not
        // hold.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            ScreenText.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /** The activity the host starts for an intent, as the manifest resolves it. */
    private static Intent launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the link activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An intent without a component is resolved as the system would, through the manifest's
        // filters, and pinned to that activity.
        if (intent.getComponent() == null) {
            intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        assertEquals(FxCoreLiveActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FxCoreLiveActivity> link = Robolectric.buildActivity(FxCoreLiveActivity.class, intent).setup();
        // The link activity must finish itself once it has handed the link on.
        assertTrue(link.get().isFinishing());
        // the host ends a finished activity (it leaves the event bus, where an app restart ends the process)
        link.pause().stop().destroy();
        // The next started activity must be the splash; its intent is returned so open can run it.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** The page that a link opens: the splash opens the main frame, which opens the page. */
    private static Intent open(Intent link, Class<? extends Activity> page) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class, launch(link)).setup();
        // Running queued main-thread work lets the splash start the main frame.
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), main.getComponent().getClassName());
        if (page == MainFrameActivity.class) {
            return main;
        }
        // Building the main frame is what starts the linked page; settling lets its posted work
        // and starts run.
        Robolectric.buildActivity(MainFrameActivity.class, main).setup();
        ScreenText.settle();
        // a first start also shows the guide over the main frame
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Other started activities, such as the guide, are skipped until the requested page
            // appears.
            if (started.getComponent().getClassName().equals(page.getName())) {
                return started;
            }
        }
        throw new AssertionError("not started: " + page.getName());
    }

    /** The dialog on screen asks the question. */
    private static boolean asks(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only when the latest dialog is showing and holds a view with the question text.
        return dialog != null && dialog.isShowing() && !ScreenText.find(dialog.getWindow().getDecorView(), question).isEmpty();
    }

    private static JsonObject report(String event) {
        // Scans the server's stored reports for the first row whose action_id equals the event;
        // returns null when none matches.
        for (JsonElement row : StandIn.get().store().list("reports")) {
            if (event.equals(row.getAsJsonObject().get("action_id").getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** A message as the push SDK hands it to the app's receiver. */
    private static MiPushMessage message(String id, String title, String description, Map<String, String> extra) throws Exception {
        MiPushMessage message = new MiPushMessage();
        // Field name and value pairs; each field is set by reflection, so the names must match
        // MiPushMessage's declared fields or getDeclaredField throws.
        Object[] values = {"messageId", id, "title", title, "description", description, "extra", extra};
        for (int i = 0; i < values.length; i += 2) {
            Field field = MiPushMessage.class.getDeclaredField((String) values[i]);
            field.setAccessible(true);
            field.set(message, values[i + 1]);
        }
        return message;
    }
}
