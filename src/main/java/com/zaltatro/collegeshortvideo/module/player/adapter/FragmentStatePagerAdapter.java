/*
 * A PagerAdapter that makes each page a Fragment and drives one shared FragmentTransaction:
 * instantiateItem and destroyItem queue adds and removes, and finishUpdate commits them in one go,
 * allowing state loss. Two lists indexed by position hold the live fragments and the saved state
 * of removed pages, so a page rebuilt by createFragment starts from its old state. setPrimaryItem
 * commits any pending work and then flags the current page visible. saveState and restoreState
 * carry both lists across recreation in a Bundle.
 */
package com.zaltatro.collegeshortvideo.module.player.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A pager of fragments that keeps only the pages near the current one alive and saves the state
 * of the others, like the support library's FragmentStatePagerAdapter. Pages come from
 * createFragment, which may give null for a position it cannot fill; the live page at a position
 * can be asked for with getFragmentAt.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Opened by the first add or remove of an update and cleared after commit; null means nothing
     * is pending.
     */
    private FragmentTransaction curTransaction = null;

    /**
     * Saved states by position; a null entry means nothing was saved, and the list is padded with
     * nulls as needed.
     */
    private final ArrayList<Fragment.SavedState> savedState = new ArrayList<>();
    /**
     * Live fragments by position, with null where no page is alive.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * The page last marked visible, kept so that the next change can hide it.
     */
    private Fragment currentPrimaryItem = null;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * The fragment for position, or null when there is none.
     */
    public abstract Fragment createFragment(int position);

    /**
     * The fragment shown at position now, or null when that page is not alive.
     */
    public Fragment getFragmentAt(int position) {
        if (position >= 0 && position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The transaction adds fragments into the container by its id, so a container without an
        // id is refused at the start of each update.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page still alive at this position is returned as is, without touching the transaction.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        Fragment fragment = createFragment(position);
        // A position that createFragment cannot fill yields null; destroyItem and isViewFromObject
        // both accept null for this case.
        if (fragment == null) {
            return null;
        }
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Restores the state saved when this position was last destroyed; setInitialSavedState
        // must come before the fragment is added.
        if (savedState.size() > position) {
            Fragment.SavedState fss = savedState.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // Pads the list so that set works: with size 2 and position 4, three nulls are added, for
        // indexes 2, 3 and 4.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // Every new page starts hidden; setPrimaryItem shows the current one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        curTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == null) return;
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        while (savedState.size() <= position) {
            savedState.add(null);
        }
        // Only an added fragment has state to save. One whose add is still pending stores null, so
        // it starts fresh the next time.
        savedState.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        if (position < fragments.size()) {
            fragments.set(position, null);
        }
        // Queued with the other changes until finishUpdate commits them.
        curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The same page is often passed again; this check turns the repeat call into a no-op.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                // A page is added before it is told it shows: PlayerFragment reads its activity then.
                finishUpdate(container);
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // commitNow runs the adds and removes before returning, so pages are attached by the
            // time setPrimaryItem marks them. Allowing state loss keeps a commit made after the
            // activity saved its state from throwing.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A null page owns no view.
        return object != null && ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Stays null when nothing is saved or alive, and null is then returned.
        Bundle state = null;
        if (savedState.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedState.size()];
            savedState.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // The key is "f" plus the position, for example "f3"; restoreState parses the
                // number back out.
                fragmentManager.putFragment(state, "f" + i, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The class loader is set before the array is read, so the saved states can be
            // unparcelled.
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedState.clear();
            fragments.clear();
            if (fss != null) {
                for (Parcelable fs : fss) {
                    savedState.add((Fragment.SavedState) fs);
                }
            }
            for (String key : bundle.keySet()) {
                // Any key starting with "f" is taken as a page; the "states" key does not match.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored pages start with their menu hidden; the next setPrimaryItem
                        // shows the current page.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    }
                }
            }
        }
    }
}
