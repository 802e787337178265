/*
 * Shows a popup-sized activity that hosts a slider verification page in a WebView and returns the
 * result to its caller. onCreate reads the "jsurl" extra and sizes the window from screen width.
 * It obtains the WebView with verifyListener and keeps it hidden behind a loading view and a
 * non-cancelable loading dialog. A 20-second check finishes the activity unless a listener
 * callback has marked the page loaded. onDestroy tears down the WebView, dismisses the dialog and
 * drops pending handler callbacks.
 */
package com.zaltatro.fanxing.modul.verifycode.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.a;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;
import com.nineoldandroids.animation.ValueAnimator;

public class KgVerifyPopupActivity extends BaseActivity {

    private View loadingView;
    private RelativeLayout container;
    private Handler handler;

    private Dialog loadingDialog;
    private boolean pageLoaded;

    /**
     * Window width as a fraction of screen width, before the 582 dp cap.
     */
    private float widthRatio = 0.7f;
    private final float baseHeight = 291.2f;
    private final int stateInit = 2;
    private final int stateReady = 4;
    private final int stateLoading = 6;
    private final int stateFailed = 7;

    private String jsUrl;
    private WebView webView;
    /**
     * Kept so the listener's resize callback can turn dp sizes into pixels.
     */
    private float density;

    /**
     * Its callbacks return the result, reload the page content, reveal the WebView or resize the
     * window; each touches the fields set in onCreate.
     */
    private a.a_2 verifyListener = new a.a_2() {

        // Packs ticket and randstr into a ThirdVerifyInfo under the "result" extra with RESULT_OK
        // and finishes; every other exit leaves the default canceled result.
        @Override
        public void a(String ticket, String randstr) {
            ThirdVerifyInfo result = new ThirdVerifyInfo();
            result.randstr = randstr;
            result.ticket = ticket;

            Intent data = new Intent();
            data.putExtra("result", result);
            setResult(RESULT_OK, data);
            finish();
        }

        // Replaces the WebView content with the HTML text obtained for jsUrl, loaded with no base
        // URL as UTF-8 text/html.
        @Override
        public void a() {
            webView.loadDataWithBaseURL(null, a.a().b(jsUrl), "text/html", "UTF-8", null);
        }

        // Ignores state and info. It dismisses the dialog, swaps the loading view for the WebView
        // and sets pageLoaded so the 20-second timeout no longer finishes the activity.
        @Override
        public void a(int state, String info) {
            loadingDialog.dismiss();
            loadingView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            pageLoaded = true;
        }

        // Sizes arrive in dp and adds 32 dp of height as onCreate does; at density 3, width 300
        // and height 200 give 900 by 696 pixels.
        @Override
        public void a(float width, float height) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = (int) (density * width);
            params.height = (int) (density * height) + (int) (32 * density);
            getWindow().setAttributes(params);
        }

    };

    /**
     * Every lookup resets the Resources configuration to defaults, font scale 1 among them, before
     * returning it, so a changed system font size doesn't alter the layout.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * The title feature is requested before content is set, as Android requires. A missing jsurl
     * extra finishes at once, before the WebView, dialog or timeout exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        handler = new Handler(Looper.getMainLooper());

        Intent intent = getIntent();
        jsUrl = intent.getStringExtra("jsurl");

        if (jsUrl == null) {
            finish();
            return;
        }

        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        int widthPx = metrics.widthPixels;
        // With 1080 px at density 3 this gives 756 px and 252 dp. With 2560 px at density 2 it
        // gives 896 dp, which is capped to 582 dp, or 1164 px.
        int width = (int) (widthPx * widthRatio);
        int dpWidth = (int) (width / density);
        if (dpWidth >= 582) {
            dpWidth = 582;
            width = (int) (dpWidth * density);
        }
        int dpHeight = a.a(dpWidth, 7);
        // The dp height is converted with the same density factor as the width.
        int height = (int) (dpHeight * density);
        a verifyCoder = a.a();
        // The page is told the same dp width that the window uses.
        verifyCoder.a("themeColor:'ff0000',type:'popup',fwidth:" + dpWidth);
        webView = verifyCoder.a(getApplicationContext(), jsUrl, verifyListener);
        webView.requestFocus();
        webView.forceLayout();

        setContentView(R.layout.dz);

        container = (RelativeLayout) findViewById(R.id.w2);
        loadingView = findView(R.id.w3);

        loadingView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the WebView laid out while the loading view covers it.
        webView.setVisibility(View.INVISIBLE);

        container.addView(webView);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        // 32 dp is added to the height here and in the resize callback alike.
        params.height = height + (int) (32 * density);
        this.getWindow().setAttributes(params);

        loadingDialog = createLoadingDialog(this, "加载中", false, false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // After 20000 ms, finishes without a result if no load callback has arrived; onDestroy
        // removes this runnable if the activity ends sooner.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!pageLoaded) {
                    finish();
                }
            }
        }, 20000);
    }

    @Override
    protected void attachSlidingView() {
        super.attachSlidingView();
        setSlidingEnabled(false);
    }

    private Dialog createLoadingDialog(Context context, CharSequence message, boolean cancelable, boolean isSetDimBehind) {
        // first we create the dialog
        final Dialog dialog = new Dialog(context, R.style.d5);
        // next we load up our xml for our layout for the dialog
        dialog.setContentView(R.layout.fq);
        //set if this is a cancelable dialog
        dialog.setCancelable(cancelable);
        //set if our dialog is cancelable when we touch outside of it
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        //set the isSetDimBehind value now so that if we want the background of the main activity to be dim or not.
        if (!isSetDimBehind) {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        //get our TextView based on our dialog.
        TextView titleTxtv = (TextView) dialog.findViewById(R.id.a3a);
        //Grab the message that was passed in and set our TextView to it.
        if (TextUtils.isEmpty(message)) {
            titleTxtv.setText(R.string.gf);
        } else {
            titleTxtv.setText(message);
        }
        final View loadingView = dialog.findViewById(R.id.ll);
        // One linear full turn of the loading view per 1000 ms, repeated without end until the
        // dialog is dismissed.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 360).setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotation = (float) animation.getAnimatedValue();
                loadingView.setRotation(rotation);
            }
        });
        valueAnimator.start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                valueAnimator.cancel();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each show restarts the spin from 0 degrees.
                if (valueAnimator.isRunning()) {
                    valueAnimator.cancel();
                }
                valueAnimator.start();
            }
        });
        //return the dialog.
        return dialog;
    }

    /**
     * The empty body makes the back key do nothing, so the activity ends only via a result, the
     * timeout or a missing jsurl.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * webView is null-checked because onCreate can return before creating it. It is detached from
     * its parent before destroy().
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        a.a().b();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected String getPageName() {
        return "登录滑块验证码";
    }
}
