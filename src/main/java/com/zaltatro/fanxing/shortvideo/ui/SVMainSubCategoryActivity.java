/*
 * Hosts MainSubCategoryContainerFragment, created from this activity's intent extras, and passes
 * focus signals down to it. The first onResume tells it it has focus. Each window focus change is
 * forwarded when it is a BaseFragment. A TagEntity event with non-empty text becomes the activity
 * title.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.modul.mainframe.listener.TabFragmentListener;
import com.zaltatro.fanxing.shortvideo.entity.TagEntity;

public class SVMainSubCategoryActivity extends BaseUIActivity {

    /**
     * Guards onResume so onFocusChanged(true) reaches the fragment only on the first resume, not
     * after each return to the foreground.
     */
    private boolean firstResume = false;
    private Fragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hi);
        Bundle args = null;
        if (getIntent() != null) {
            args = getIntent().getExtras();
        }
        enableHomeUp();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // args is null when there is no intent, and the fragment is then created without
        // arguments.
        contentFragment = Fragment.instantiate(this, MainSubCategoryContainerFragment.class.getName(), args);
        fragmentTransaction.add(R.id.a95, contentFragment);
        fragmentTransaction.show(contentFragment);
        fragmentTransaction.commit();
    }

    private void enableHomeUp() {
        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!firstResume) {
            firstResume = true;
            // The instanceof check is false for null, so the null test and the cast are safe
            // together. A detached fragment is skipped.
            if (contentFragment != null && !contentFragment.isDetached() && contentFragment instanceof TabFragmentListener) {
                ((TabFragmentListener) contentFragment).onFocusChanged(true);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The content fragment selects its first page once the window has focus.
        if (contentFragment instanceof BaseFragment) {
            ((BaseFragment) contentFragment).onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onEventMainThread(TagEntity tagEntity) {
        // Events with null or empty text leave the current title unchanged.
        if (tagEntity != null && !TextUtils.isEmpty(tagEntity.text)) {
            setTitle(tagEntity.text);
        }
    }
}
