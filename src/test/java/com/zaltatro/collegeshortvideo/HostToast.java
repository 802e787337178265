package com.zaltatro.collegeshortvideo;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast as a phone shows it to an app that targets SDK 28: with the platform's view, a
 * layout whose first child is the message, which ToastUtils restyles. Robolectric's own toast has
 * no view.
 */
@Implements(Toast.class)
public class HostToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout view = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        view.addView(message);
        toast.setView(view);
        return toast;
    }
}
