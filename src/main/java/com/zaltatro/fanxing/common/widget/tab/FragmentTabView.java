/*
 * Hosts a TabBar above a fragment container and shows one fragment per tab. A tab click reaches
 * switchTab through tabBarListener, and the click's checkId is used directly as an index into the
 * item list. switchTab hides every added fragment, then adds the chosen one on first use or shows
 * it again, commits, and reports the index to the OnTabSelectListener. setTabItems has to be
 * called with the FragmentManager and the items before any click, since switchTab reads both.
 */
package com.zaltatro.fanxing.common.widget.tab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.widget.TabBar;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabView extends RelativeLayout {

    /**
     * Set by setTabItems; switchTab opens every transaction on it.
     */
    private FragmentManager fragmentManager;
    /**
     * Indexed by the tab id that switchTab receives, so the list order has to match the tab order
     * in the bar.
     */
    private List<TabItem> tabItems = new ArrayList<TabItem>();
    private TabBar tabBar;
    /**
     * Assigned before the transaction starts, so it changes even when the switch then fails.
     */
    private int currentIndex = 0;

    private TabBar.OnTabBarItemClickListener tabBarListener = new TabBar.OnTabBarItemClickListener() {
        @Override
        public void onTabBarItemClick(int checkId, String tag) {
            switchTab(checkId);
        }
    };
    private OnTabSelectListener callBack;

    public interface OnTabSelectListener {
        void onTabSelected(int currentID);
    }

    public FragmentTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates straight into this view (attachToRoot true) so the bar and container ids can be
        // found right after.
        LayoutInflater.from(getContext()).inflate(R.layout.l6, this, true);
        tabBar = (TabBar) findViewById(R.id.amv);
        tabBar.setOnTabBarItemClickListener(tabBarListener);

    }

    public void setCallBackLisener(OnTabSelectListener callBack) {
        this.callBack = callBack;
    }

    public void setTabItems(FragmentManager fragmentManager, List<TabItem> tabItems) {
        this.fragmentManager = fragmentManager;
        this.tabItems = tabItems;
    }

    /**
     * An exception is caught and logged, for example an id out of range or no manager set yet; one
     * thrown before commit leaves the previous fragment showing.
     */
    private void switchTab(int id) {
        try {
            currentIndex = id;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            hideOtherFragments(ft);
            Fragment fragment = tabItems.get(id).fragment;
            // Adding only on first selection and showing afterwards keeps each fragment instance
            // and its state across switches.
            if (!fragment.isAdded()) {
                ft.add(R.id.amw, fragment);
            } else {
                ft.show(fragment);
            }

            ft.setCustomAnimations(R.anim.l, R.anim.m);

            ft.commit();
            // commit only schedules the transaction, so the listener can run before the fragment
            // is actually visible.
            callBack.onTabSelected(id);
        } catch (Exception e) {
            FxLogger.error("FragmentTabView", "fail to add fragment " + e.getMessage());
        }
    }

    /**
     * Hides every added fragment, including the one about to be shown; the same transaction shows
     * that one again, so only it is visible after commit.
     */
    private void hideOtherFragments(FragmentTransaction ft) {
        for (TabItem tabItem : tabItems) {
            if (tabItem.fragment != null && tabItem.fragment.isAdded())
                ft.hide(tabItem.fragment);
        }
    }

    public int getCurrentTabIndex() {
        return currentIndex;
    }

    /**
     * One tab's fragment; hideOtherFragments skips items whose fragment is null.
     */
    public static final class TabItem {
        public Fragment fragment;
    }
}
