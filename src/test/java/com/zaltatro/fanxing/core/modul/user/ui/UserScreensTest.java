/*
 * Reaches three account flows (password retrieval, phone binding and the student check) from the
 * login and profile pages, and checks each against the StandIn server's store. open builds an
 * activity from its Intent, advances the main looper one second and asserts the page did not close
 * during start-up. findWeb finds the page's WebView, whose last loaded URL is the server page's
 * address. The host has no web engine, so fetch plays the browser, doing a GET on a page or a POST
 * of a form to the same address, and the tests check the text each answer contains. UserSession
 * carries the signed-in user, and logout clears it after every test.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import static com.zaltatro.collegeshortvideo.Screens.started;
import static com.zaltatro.collegeshortvideo.Screens.waitUntil;
import static com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.login.SVMainLoginActivity;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideoapp.module.flexowebview.KGFlexoWebActivity;
import com.zaltatro.shortvideoapp.module.flexowebview.jsbridge.JSBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import server.StandIn;

/**
 * The account pages the login and profile open, on the server stand-in: password retrieval,
 * phone binding and the student check.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    /**
     * Signs out after every test, since the tests sign in directly or through the login page.
     */
    @After
    public void logout() {
        UserHelper.logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Also asserts that the activity is not finishing after start-up, so a page that closes itself
     * at once fails here rather than at a later view lookup.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void retrievePasswordSetsANewPasswordWithACode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the login page is built, because open runs its whole start-up at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppNavigator.openLoginPage(app);
        // AppNavigator.openLoginPage only starts an Intent; the shadow hands that Intent back and
        // open builds the page from it.
        SVMainLoginActivity login = open(SVMainLoginActivity.class, shadowOf(app).getNextStartedActivity());
        ((ViewPager) login.findViewById(R.id.ax1)).setCurrentItem(1);
        // setCurrentItem(1) selects the pager's second page; one second of idling lets it settle
        // before the click that opens password retrieval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.ava).performClick();
        RetrievepwdActivity retrieve = open(RetrievepwdActivity.class, shadowOf(login).getNextStartedActivity());
        // The WebView's last loaded URL is the retrieval page's address on the server; fetch then
        // loads that page as a browser would.
        URL page = new URL(shadowOf(findWeb(retrieve.getWindow().getDecorView())).getLastLoadedUrl());

        // the account service's page, as the phone's web view shows it (the host has no web engine):
        // a code to the phone, then the code and the new password go to the form's address
        assertTrue(fetch(page, null).contains("获取验证码"));
        // The absolute path "/forget.php" is resolved against the page's URL, so the form goes to
        // the same host and port.
        URL form = new URL(page, "/forget.php");
        // The send step stores a code for the mobile in verify_codes, and the next line reads it
        // so the reset uses the code that was actually issued.
        assertTrue(fetch(form, "act=send&mobile=13800000002").contains("验证码已发送"));
        String code = StandIn.get().store().find("verify_codes", "mobile", "13800000002").get("code").getAsString();
        // One urlencoded form carries the mobile, the code and the new password; the answer must
        // confirm the reset.
        assertTrue(fetch(form, "act=reset&mobile=13800000002&code=" + code + "&password=abc654321").contains("密码已重置"));

        // the new password signs in
        ((FXInputEditText) login.findViewById(R.id.auz)).setText("13800000002");
        ((EditText) login.findViewById(R.id.av4)).setText("abc654321");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The mobile and the new password are filled in and the looper has idled, so the click
        // signs in with them.
        login.findViewById(R.id.av_).performClick();
        // Up to 100 rounds of a 50 ms sleep and a 100 ms idle, about 5 s of real time, until the
        // session reports a login; if none comes, the id check below fails.
        for (int i = 0; i < 100 && !UserSession.isLoggedIn(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Mobile 13800000002 belongs to user 1002, so the new password signs that account in.
        assertEquals(1002L, UserSession.getUserId());
    }

    @Test
    public void bindPhoneBindsThePhoneToTheSignedInAccount() throws Exception {
        // signIn returns the server's token for user 1003, and login puts it into the session
        // together with the id before the page opens.
        UserSession.login(1003L, StandIn.get().store().signIn(1003L));
        UserSession.setUserId(1003L);
        // as the identity check's flow opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        intent.putExtra("is_from_zmauth_source", true);
        BindPhoneActivity bind = open(BindPhoneActivity.class, intent);
        // The title confirms that the Intent opened the binding page and not another screen.
        assertEquals("绑定手机号", bind.getTopBar().getTitleTextView().getText().toString());
        ((FXInputEditText) bind.findViewById(R.id.x5)).setText("13900000004");
        bind.findViewById(R.id.x9).performClick();
        // Waits, at most about 5 s, for the code the send click asked for; each round sleeps 50 ms
        // and then runs the looper's pending work.
        for (int i = 0; i < 100 && StandIn.get().store().find("verify_codes", "mobile", "13900000004") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((FXInputEditText) bind.findViewById(R.id.x7)).setText(
                StandIn.get().store().find("verify_codes", "mobile", "13900000004").get("code").getAsString());
        ((FXInputEditText) bind.findViewById(R.id.x_)).setText("123456");
        // Two seconds of idling run any main-looper tasks due in that time, so the work posted by
        // the three text changes is done before the submit click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        bind.findViewById(R.id.xe).performClick();
        // Waits for a user row carrying the new mobile; it must belong to 1003, the signed-in
        // account.
        for (int i = 0; i < 100 && StandIn.get().store().find("users", "mobile", "13900000004") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1003L, StandIn.get().store().find("users", "mobile", "13900000004").get("userid").getAsLong());
    }

    @Test
    public void studentCheckPageSendsItsFormWithTheCardPicture() throws Exception {
        UserSession.login(1003L, StandIn.get().store().signIn(1003L));
        UserSession.setUserId(1003L);
        // The home page is started from a plain activity built only to have a context that can
        // start it; started then returns the SVFragContainerActivity Intent it launched.
        AppNavigator.openMineHome(Robolectric.buildActivity(Activity.class).setup().get(), 1003L, "test");
        SVFragContainerActivity home = open(SVFragContainerActivity.class, started(SVFragContainerActivity.class));
        // The edit control shows only once the home page has loaded its user, so the tap waits for
        // it.
        waitUntil(() -> home.findViewById(R.id.ayk).isShown());
        tap(home.findViewById(R.id.ayk));
        UpdateUserInfoActivity editor = open(UpdateUserInfoActivity.class, started(UpdateUserInfoActivity.class));
        // The profile editor's control starts KGFlexoWebActivity, which is built from the Intent
        // it started.
        tap(editor.findViewById(R.id.apo));
        KGFlexoWebActivity check = open(KGFlexoWebActivity.class, started(KGFlexoWebActivity.class));
        WebView web = findWeb(check.getWindow().getDecorView());
        // the web page's fragment loads its address from a worker thread of its own
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page address the fragment finally loaded; fetch checks that it is the check form
        // with its submit button.
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(page, null).contains("提交认证"));

        // the page's script takes the user from the app's bridge; the web view sends the form
        JSONObject user = new JSONObject(((JSBridge.JSBridgeExternal) shadowOf(web).getJavascriptInterface("external")).superCall(101));
        // A blank 60×40 RGB image, encoded as PNG, is the card picture; its exact bytes are
        // checked twice, in the file the chooser receives and in what the server kept.
        ByteArrayOutputStream card = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", card);
        // the card's picture field: the page hands its chooser to the app, which takes the picture with the camera
        Application app = RuntimeEnvironment.getApplication();
        // With both the permission and the camera feature present, the chooser request goes to the
        // image-capture intent asserted below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // A one-slot array lets the lambda store the URIs the chooser callback receives, since
        // Java lambdas can only capture effectively final locals.
        Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        ShadowActivity.IntentForResult camera = shadowOf(check).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test plays the camera: it writes the PNG to the EXTRA_OUTPUT URI the app supplied,
        // then returns RESULT_OK with no data Intent.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(card.toByteArray());
        }
        shadowOf(check).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The URI handed back to the page is a file path whose content is exactly those bytes.
        assertArrayEquals(card.toByteArray(), Files.readAllBytes(new File(chosen[0][0].getPath()).toPath()));
        StringBuilder form = new StringBuilder();
        // Names and values alternate in one array: an even index holds a field name and the next
        // index its value; kugouID and token come from the JSON the bridge call returned.
        String[] fields = {"kugouID", user.getString("kugouID"), "token", user.getString("token"), "realName", "莫莫", "studentNum", "2021001"};
        // Steps by 2 so each pass writes one name with its value.
        for (int i = 0; i < fields.length; i += 2) {
            // Each part is the boundary line "--form", a Content-Disposition header naming the
            // field, a blank line, then the value and CRLF.
            form.append("--form\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        }
        // The file part's headers are written last; its PNG bytes follow separately, and
        // "--form--" closes the body.
        form.append("--form\r\nContent-Disposition: form-data; name=\"card\"; filename=\"card.png\"\r\nContent-Type: image/png\r\n\r\n");
        HttpURLConnection connection = (HttpURLConnection) page.openConnection();
        connection.setDoOutput(true);
        // The boundary declared here must match the "--form" lines written into the body, or the
        // server cannot split the parts.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=form");
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        connection.getOutputStream().write(card.toByteArray());
        connection.getOutputStream().write("\r\n--form--\r\n".getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the request; the answer must contain "已提交".
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("已提交"));
        }
        // The server kept a student check for 1003 with the number and a key to the uploaded card,
        // and the uploaded bytes must equal the PNG written above.
        JsonObject kept = StandIn.get().store().find("identity_checks", "userid", 1003);
        assertEquals("student", kept.get("kind").getAsString());
        assertEquals("2021001", kept.get("studentNum").getAsString());
        assertArrayEquals(card.toByteArray(), StandIn.get().store().uploaded(kept.get("cardPhoto").getAsString()));
    }

    /** The page at the address, or what it answers to the form, as a browser would fetch it. */
    private static String fetch(URL address, String form) throws Exception {
        // With a form, setDoOutput makes HttpURLConnection send a POST with the form bytes as its
        // body, with the urlencoded content type it sets by default; without one it sends a plain
        // GET.
        HttpURLConnection connection = (HttpURLConnection) address.openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole body as UTF-8; a status of 400 or more makes getInputStream throw, which
        // fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Searches the view tree depth first and returns the first WebView in child order, or null;
     * for a view that is not a ViewGroup the loop condition stops before its first pass.
     */
    private static WebView findWeb(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWeb(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
