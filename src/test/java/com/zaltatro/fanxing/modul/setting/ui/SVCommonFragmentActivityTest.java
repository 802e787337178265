/*
 * Opens account pages through AppNavigator and checks which fragment lands in the common fragment
 * screen. Each test lets AppNavigator start an activity, takes that intent from the application's
 * shadow, builds the named activity from it, and idles the main looper for a second before reading
 * the fragment in container avp. The helpers read the hints of the empty input fields, and the
 * change-password test compares the drawn text before and after the show toggle is tapped.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.method.TransformationMethod;
import android.widget.EditText;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.widget.FXInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The common fragment screen with the account pages the app opens in it: bind phone, change
 * password and set password; the bind and change pages' fields say which is which.
 */
@RunWith(RobolectricTestRunner.class)
public class SVCommonFragmentActivityTest {

    /**
     * Builds SVCommonFragmentActivity from the next activity the app started, so it must follow an
     * AppNavigator call. It fails unless the container holds a fragment of exactly the expected
     * class with its view already created.
     */
    private static Fragment open(Class<? extends Fragment> expected) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        SVCommonFragmentActivity activity = Robolectric.buildActivity(SVCommonFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.avp);
        assertNotNull(fragment);
        assertEquals(expected, fragment.getClass());
        assertNotNull(fragment.getView());
        return fragment;
    }

    /** The hint that the empty field shows. */
    private static String hint(Fragment page, int id) {
        // Asserts first that the field is empty, since a hint is drawn only over empty text.
        EditText field = ((FXInputEditText) page.getView().findViewById(id)).getEditText();
        assertEquals("", field.getText().toString());
        return field.getHint().toString();
    }

    @Test
    public void bindPhonePageOpens() {
        AppNavigator.openBindPhone(RuntimeEnvironment.getApplication(), "绑定手机", 1, "");
        Fragment page = open(SVBindPhoneFragment.class);
        assertEquals("手机号", hint(page, R.id.avd));
        assertEquals("验证码", hint(page, R.id.ave));
    }

    @Test
    public void bindPhoneOpensOnTheDragScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppNavigator.openBindPhoneDrag(app, "绑定手机", 1, "");
        // This route starts SVCommonDragFragmentActivity instead, so the open helper, which always
        // builds SVCommonFragmentActivity, can't be used here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        SVCommonDragFragmentActivity activity = Robolectric.buildActivity(SVCommonDragFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.avp);
        assertEquals(SVBindPhoneFragment.class, fragment.getClass());
        assertNotNull(fragment.getView());
    }

    @Test
    public void changePasswordPageOpens() {
        AppNavigator.openChangePassword(RuntimeEnvironment.getApplication());
        Fragment page = open(SVUpdatePwdFragment.class);
        assertEquals("原密码", hint(page, R.id.b2g));
        assertEquals("新密码", hint(page, R.id.aza));
        assertEquals("确认新密码", hint(page, R.id.aze));
        // a typed password shows masked until its 显示 is checked
        EditText old = ((FXInputEditText) page.getView().findViewById(R.id.b2g)).getEditText();
        old.setText("abc123");
        // Six masking dots for the six typed characters, which is what the password transformation
        // draws.
        assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022", shown(old));
        ScreenText.tap(page.getView().findViewById(R.id.b2i));
        assertEquals("abc123", shown(old));
    }

    /** The field's text as it draws it. */
    private static String shown(EditText field) {
        // With no transformation method the text is drawn as stored; otherwise the transformed
        // form is what appears, for example dots for a password.
        TransformationMethod method = field.getTransformationMethod();
        return method == null ? field.getText().toString() : method.getTransformation(field.getText(), field).toString();
    }

    @Test
    public void setPasswordPageOpens() {
        AppNavigator.openSetPassword(RuntimeEnvironment.getApplication());
        // The asserts inside open are the whole check here: a SVModifyPwdFragment with a created
        // view.
        open(SVModifyPwdFragment.class);
    }
}
