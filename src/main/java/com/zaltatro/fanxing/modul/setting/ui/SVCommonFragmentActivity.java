/*
 * Generic host activity that builds the fragment class named in KEY_EXTRA_CLASS and gives it the
 * whole intent extras bundle as arguments. newIntent builds that intent. A KEY_EXTRA_THEME of 1
 * switches to a transparent style, overrides the transition and turns off the automatic sliding
 * view.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;

/**
 * 通用的activity
 */
public class SVCommonFragmentActivity extends BaseUIActivity {
    /**
     * Read from the intent in onCreate, before isEnableAutoAttachSlidingView consults it; 0 keeps
     * the default behavior.
     */
    private int theme = 0;
    /**
     * Raw title extra kept for getPageName; unlike the on-screen title, it is not replaced with ""
     * and may be null.
     */
    private String title;

    public static Intent newIntent(Context context, String fragmentCLass, String title) {
        Intent intent = new Intent(context, SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", fragmentCLass);
        intent.putExtra("KEY_EXTRA_TITLE", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("KEY_EXTRA_TITLE");
        theme = getIntent().getIntExtra("KEY_EXTRA_THEME", 0);
        // Must run before setContentView, since setTheme only affects views inflated afterward.
        applyTheme(theme);
        setContentView(R.layout.nx);

        String title = getIntent().getStringExtra("KEY_EXTRA_TITLE");
        if (TextUtils.isEmpty(title)){
            title = "";
        }
        setTitle(title);
        setDisplayHomeAsUpEnabled(true);
        String clazz = getIntent().getStringExtra("KEY_EXTRA_CLASS");
        // Added only when there is no saved state, because on recreation the fragment manager
        // restores the fragment. A failed instantiation or cast to BaseFragment is printed and
        // leaves the container empty.
        if (savedInstanceState == null && isClassExists(clazz)) {
            try {
                BaseFragment fragment = (BaseFragment) Class.forName(clazz).newInstance();
                Bundle bundle = getIntent().getExtras();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.avp, fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isEnableAutoAttachSlidingView() {
        //主题：透明
        if (theme == 1) {
            return false;
        }
        return super.isEnableAutoAttachSlidingView();
    }

    public void applyTheme(int theme) {
        //主题：透明
        if (theme == 1) {
            setTheme(R.style.cg);
            overridePendingTransition(R.anim.x, R.anim.y);
        }
    }

    private boolean isClassExists(String className) {
        boolean isExists = false;
        try {
            Class.forName(className);
            isExists = true;
        } catch (Exception e) {
        }
        return isExists;
    }

    @Override
    protected String getPageName() {
        return this.title;
    }
}
