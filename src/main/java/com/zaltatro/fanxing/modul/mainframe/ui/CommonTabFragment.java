/*
 * Base for tab pages: it reads the tab index from the "KEY_PAGE_INDEX" argument and records focus
 * changes. Each change also keeps the state from before it, so subclasses can compare the two.
 */
package com.zaltatro.fanxing.modul.mainframe.ui;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.modul.mainframe.listener.TabFragmentListener;

public abstract class CommonTabFragment extends BaseFragment implements TabFragmentListener {

    protected int tabIndex;
    protected boolean focused;
    protected boolean previouslyFocused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent. Without arguments, tabIndex stays 0.
            tabIndex = bundle.getInt("KEY_PAGE_INDEX");
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // Must run before focused is overwritten, or previouslyFocused would just copy the new
        // value.
        previouslyFocused = focused;
        focused = hasFocus;
    }

    public boolean isFocused() {
        return focused;
    }
}
